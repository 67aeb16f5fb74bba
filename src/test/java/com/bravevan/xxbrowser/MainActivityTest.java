/*
 * Robolectric tests that drive MainActivity the way a user or the page engine would, then check
 * what reached the shadow WebView, the DownloadManager, toasts, dialogs, the clipboard and the
 * "MyData" preferences. The activity is reached through its fields (webview, inputurl, gobutton,
 * progressbar), its options menu, its drawer menu, and the WebView clients and listeners the
 * shadow captured. Each test builds a fresh activity with start(), but preferences and the
 * CookieManager singleton outlive it, and the settings and search-engine tests rely on that. The
 * dialog helpers read the most recent dialog, so they only work right after an action that showed
 * one.
 */
package com.bravevan.xxbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.Switch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Asset page loaded at launch; it is also the expected clipboard text and the first history
     * entry.
     */
    private static final String WELCOME = "file:///android_asset/welcome.html";

    /**
     * setup() drives the activity through create, start and resume, so its views and WebView
     * clients exist when this returns.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ShadowWebView web(MainActivity activity) {
        return shadowOf(activity.webview);
    }

    /**
     * Same file and mode as the activity's store; the tests read the keys "RateLater", "Cookies"
     * and "Search Engine".
     */
    private static SharedPreferences prefs(MainActivity activity) {
        return activity.getSharedPreferences("MyData", Context.MODE_PRIVATE);
    }

    /**
     * The text is set before the click, so the go handler reads inputurl at click time.
     */
    private static void go(MainActivity activity, String text) {
        activity.inputurl.setText(text);
        activity.gobutton.performClick();
    }

    /**
     * Fires the item's selection handler directly; the drawer does not have to be open.
     */
    private static void drawerItem(MainActivity activity, int id) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
    }

    /** The drawer slides only while computeScroll runs and the clock moves, as frames would do. */
    private static DrawerLayout settledDrawer(MainActivity activity) {
        // Each of the 100 steps advances the clock 16 ms, 1600 ms in all, so a closing slide can
        // run to its end before isDrawerOpen is read.
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        return drawer;
    }

    /** Presses "download" and hands the page script's JSON result back as the engine would. */
    private static void scan(MainActivity activity, String result) {
        shadowOf(activity).clickMenuItem(R.id.action_download);
        // This returns the callback of the newest evaluateJavascript call, so the menu click must
        // come first or a stale callback would be answered.
        web(activity).getLastEvaluatedJavascriptCallback().onReceiveValue(result);
        // Runs work the callback posted, such as showing the chooser or a toast.
        ShadowLooper.idleMainLooper();
    }

    private static String lastDestination(MainActivity activity, int count) {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // Asserts the total number of requests so far; some callers use this only to prove that
        // nothing new was queued.
        assertEquals(count, downloads.getRequestCount());
        // Index count - 1 is the newest request, for example request 0 when count is 1.
        return shadowOf(downloads.getRequest(count - 1)).getDestination().getPath();
    }

    private static void rate(float stars, int button) {
        // Takes whatever dialog is newest, so this must follow an action that showed the rating
        // prompt.
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((RatingBar) prompt.findViewById(R.id.ratingstar)).setRating(stars);
        prompt.findViewById(button).performClick();
    }

    @Test
    public void startsOnTheWelcomePage() throws Exception {
        MainActivity activity = start();
        assertEquals(WELCOME, web(activity).getLastLoadedUrl());
        // read() gives the first byte, or -1 for an empty asset, so this shows welcome.html exists
        // and holds data.
        assertTrue(activity.getAssets().open("welcome.html").read() > 0);
    }

    @Test
    public void goSearchesTextAndLoadsAddresses() {
        MainActivity activity = start();
        go(activity, "cats");
        // Text with no scheme becomes a Google query.
        assertEquals("https://www.google.com/search?&q=cats", web(activity).getLastLoadedUrl());
        go(activity, "http://two words");
        // Even with a scheme, text containing a space is searched, with "://" percent-encoded and
        // the space sent as %20.
        assertEquals("https://www.google.com/search?&q=http%3A%2F%2Ftwo%20words", web(activity).getLastLoadedUrl());
        go(activity, "https://example.com/a");
        assertEquals("https://example.com/a", web(activity).getLastLoadedUrl());
    }

    @Test
    public void pageFeedbackFillsAddressFollowsLinksAndShowsProgress() {
        MainActivity activity = start();
        WebView webview = activity.webview;
        // The client's callbacks are called directly, standing in for the engine.
        web(activity).getWebViewClient().onPageStarted(webview, "https://example.com/p", null);
        assertEquals("https://example.com/p", activity.inputurl.getText().toString());
        // A followed link is loaded into the same WebView.
        web(activity).getWebViewClient().shouldOverrideUrlLoading(webview, "https://example.com/q");
        assertEquals("https://example.com/q", web(activity).getLastLoadedUrl());
        web(activity).getWebChromeClient().onProgressChanged(webview, 40);
        // Progress below 100 shows the bar with that value, and 100 hides it.
        assertEquals(View.VISIBLE, activity.progressbar.getVisibility());
        assertEquals(40, activity.progressbar.getProgress());
        web(activity).getWebChromeClient().onProgressChanged(webview, 100);
        assertEquals(View.GONE, activity.progressbar.getVisibility());
    }

    @Test
    public void pageDownloadLinkIsEnqueued() {
        MainActivity activity = start();
        // Arguments are url, user agent, no content disposition, mime type and length; the file
        // name comes from the URL's last path segment.
        web(activity).getDownloadListener().onDownloadStart("https://example.com/files/movie.mp4", "agent", null, "video/mp4", 10);
        assertTrue(lastDestination(activity, 1).endsWith("Download/XV Browser/movie.mp4"));
        assertEquals("Download Started", ShadowToast.getTextOfLatestToast());
        web(activity).getDownloadListener().onDownloadStart("blob:https://example.com/5e1f", "agent", null, "video/mp4", 10);
        // A blob: URL adds no request, so the count stays at 1.
        lastDestination(activity, 1);
        assertEquals("This download is not supported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenVideoIsEnqueuedAndAsksForRatingUntilOk() {
        MainActivity activity = start();
        // quote() turns the HTML into a JSON string literal, the form in which evaluateJavascript
        // hands back a string result.
        String page = JSONObject.quote("<a href=\"https://example.com/clip.webm\">clip</a>");
        scan(activity, page);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(lastDestination(activity, 1).endsWith("Download/XV Browser/clip.webm"));
        assertEquals("Download Started", ShadowToast.getTextOfLatestToast());
        // The rating prompt follows the first download; "later" keeps it coming.
        rate(2, R.id.ratelater);

        scan(activity, page);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // After "later" the next download shows the prompt again, a support-library AlertDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        rate(5, R.id.rateok);

        scan(activity, page);
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choices).clickOnItem(0);
        // After rating OK no prompt follows, so the chooser is still the newest dialog; the count
        // of 3 shows the download went ahead.
        assertSame(choices, ShadowDialog.getLatestDialog());
        lastDestination(activity, 3);
    }

    @Test
    public void videoScanRules() {
        MainActivity activity = start();
        // A JSON null and an unterminated string bring neither a chooser nor a toast.
        scan(activity, "null");
        scan(activity, "\"<video src=\\\"a.mp4");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, ShadowToast.shownToastCount());

        // An address ending in .html is not taken for a video, so only the "no video" toast
        // appears.
        scan(activity, JSONObject.quote("<p>https://example.com/page.html</p>"));
        assertEquals("Sorry,no video detected, this page may not be supported", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.webview.loadUrl("https://b.example/watch/");
        scan(activity, JSONObject.quote("<video src=\"http://a.example/v.mp4?x=1&amp;y=2\"></video>"
                + "<video src=\"videos/clip.ogv\"></video> see https://b.example/movie.webm <a href=\"videos/b.mp4\">"));
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        // Expected order is the absolute video src with "&amp;" unescaped to "&", then the address
        // found in plain text, then the resolved relative src; the anchor's relative href is not
        // in the list.
        assertEquals("http://a.example/v.mp4?x=1&y=2 https://b.example/movie.webm https://b.example/watch/videos/clip.ogv",
                String.join(" ", shadowOf(choices).getItems()));
        shadowOf(choices).clickOnItem(2);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // The chosen item's resolved URL is exactly what gets enqueued.
        assertEquals("https://b.example/watch/videos/clip.ogv", shadowOf(downloads.getRequest(0)).getUri().toString());
    }

    @Test
    public void ratingPromptSendsLowRatingsToContactAndHighOnesToTheStore() {
        MainActivity activity = start();
        drawerItem(activity, R.id.nav_rate);
        // Three stars counts as low: a toast and the contact page.
        rate(3, R.id.rateok);
        assertEquals("Please email us your issues", ShadowToast.getTextOfLatestToast());
        assertEquals("http://browser-help.example/p/contact-us.html", web(activity).getLastLoadedUrl());
        // The default here is true, so reading false proves the flag was written.
        assertFalse(prefs(activity).getBoolean("RateLater", true));

        drawerItem(activity, R.id.nav_rate);
        rate(4, R.id.rateok);
        // Four stars sends an intent for the app's store page instead.
        assertEquals("market://details?id=com.bravevan.xxbrowser", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void optionsMenuNavigationReachesTheWebView() {
        MainActivity activity = start();
        final StringBuilder calls = new StringBuilder();
        // The field is swapped for a recording subclass, so the menu handlers must read
        // activity.webview when clicked rather than a reference kept from creation.
        activity.webview = new WebView(activity) {
            @Override
            public void goBack() {
                calls.append("back ");
            }

            @Override
            public void goForward() {
                calls.append("forward ");
            }

            @Override
            public void reload() {
                calls.append("reload ");
            }

            @Override
            public void stopLoading() {
                calls.append("stop");
            }
        };
        // Items are clicked in this order, and the joined record must match it.
        for (int id : new int[] {R.id.goback, R.id.forward, R.id.reload, R.id.stoppage}) {
            shadowOf(activity).clickMenuItem(id);
        }
        assertEquals("back forward reload stop", calls.toString());
    }

    @Test
    public void copyLinkPutsThePageAddressOnTheClipboard() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.copylink);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // No other page has loaded, so the current address is still the welcome page.
        assertEquals(WELCOME, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void quitFinishes() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.quit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesDrawerThenGoesBackThenFinishes() {
        MainActivity activity = start();
        // Two history entries, the current one being example.com/a, so exactly one back step is
        // possible.
        web(activity).pushEntryToHistory(WELCOME);
        web(activity).pushEntryToHistory("https://example.com/a");
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Opened without animation so it is open at once; the back press closes it with a slide,
        // hence settledDrawer.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        assertFalse(settledDrawer(activity).isDrawerOpen(GravityCompat.START));
        // With the drawer open, back only closes it and leaves history alone.
        assertEquals(0, web(activity).getGoBackInvocations());

        activity.onBackPressed();
        assertEquals(WELCOME, activity.webview.getUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // With no history left, back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerPagesLoadAndCloseTheDrawer() {
        MainActivity activity = start();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // items[i] is expected to load pages[i]; the home item returns to the welcome asset.
        int[] items = {R.id.nav_howto, R.id.nav_faq, R.id.nav_contact, R.id.nav_terms, R.id.nav_home};
        String[] pages = {"http://browser-help.example/p/how-to-download.html",
                "http://browser-help.example/p/frequently-asked-questions.html",
                "http://browser-help.example/p/contact-us.html",
                "http://browser-help.example/p/terms-and-conditions.html", WELCOME};
        for (int i = 0; i < items.length; i++) {
            drawer.openDrawer(GravityCompat.START, false);
            drawerItem(activity, items[i]);
            assertFalse(settledDrawer(activity).isDrawerOpen(GravityCompat.START));
            assertEquals(pages[i], web(activity).getLastLoadedUrl());
        }
    }

    @Test
    public void settingsSwitchesChangeTheWebViewAndCookies() {
        // CookieManager is process-wide, so a known state is set before the activity reads it.
        CookieManager.getInstance().setAcceptCookie(true);
        MainActivity activity = start();
        // Forces a known image setting before the dialog reflects it.
        activity.webview.getSettings().setLoadsImagesAutomatically(true);
        drawerItem(activity, R.id.nav_settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // switch1, switch2 and switch4 control JavaScript, images and cookies.
        Switch javascript = dialog.findViewById(R.id.switch1);
        Switch images = dialog.findViewById(R.id.switch2);
        Switch cookies = dialog.findViewById(R.id.switch4);
        assertTrue(javascript.isChecked());
        assertTrue(images.isChecked());
        assertTrue(cookies.isChecked());
        assertTrue(CookieManager.getInstance().acceptCookie());

        // Each click takes effect at once, before the dialog's positive button is pressed.
        javascript.performClick();
        images.performClick();
        cookies.performClick();
        assertFalse(activity.webview.getSettings().getJavaScriptEnabled());
        assertFalse(activity.webview.getSettings().getLoadsImagesAutomatically());
        assertFalse(CookieManager.getInstance().acceptCookie());
        // Cookie choice is also stored, read back with a default of true.
        assertFalse(prefs(activity).getBoolean("Cookies", true));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reload posted by the positive button runs only once the looper idles.
        ShadowLooper.idleMainLooper();
        assertEquals(1, web(activity).getReloadInvocations());
        drawerItem(activity, R.id.nav_settings);
        // Reopening the dialog shows the switch matching the WebView's current setting.
        assertFalse(((Switch) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.switch1)).isChecked());

        CookieManager.getInstance().setAcceptCookie(true);
        activity = start();
        // A new activity applies the stored "Cookies" false on start, undoing the true set just
        // before.
        assertFalse(CookieManager.getInstance().acceptCookie());
        drawerItem(activity, R.id.nav_settings);
        cookies = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.switch4);
        assertFalse(cookies.isChecked());
        cookies.performClick();
        assertTrue(CookieManager.getInstance().acceptCookie());
        // A default of false here means reading true proves the new choice was saved.
        assertTrue(prefs(activity).getBoolean("Cookies", false));
    }

    @Test
    public void searchEngineChoiceIsStoredAndUsed() {
        MainActivity activity = start();
        drawerItem(activity, R.id.search_engine);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is DuckDuckGo; choosing dismisses the dialog and stores its query prefix.
        shadowOf(dialog).clickOnItem(1);
        assertFalse(dialog.isShowing());
        assertEquals("https://duckduckgo.com/?q=", prefs(activity).getString("Search Engine", null));
        go(activity, "cats");
        // The typed text is appended straight to the stored prefix.
        assertEquals("https://duckduckgo.com/?q=cats", web(activity).getLastLoadedUrl());
        // A new activity reads the stored engine, so the choice outlives the first one.
        MainActivity again = start();
        go(again, "dogs");
        assertEquals("https://duckduckgo.com/?q=dogs", web(again).getLastLoadedUrl());
    }
}
