/*
 * Runs a one-screen web browser: a WebView driven by an address bar, a toolbar menu and a
 * navigation drawer, with settings kept in the "MyData" shared preferences. onCreate wires the
 * WebView clients, the go button and the download listener, and applies the stored search prefix
 * and cookie choice. The download menu item reads the page's HTML through evaluateJavascript, and
 * MyJavascriptInterface.processHTML collects video addresses from it. showVideoChoices then lets
 * the user pick one to hand to DownloadManager, and it may show a rating prompt. The go button,
 * the drawer dialogs and the rating prompts share the searchengine and stars fields and the
 * RateLater, Cookies and Search Engine preferences.
 */
package com.bravevan.xxbrowser;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.json.JSONException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also serves as the drawer's item listener, so onNavigationItemSelected receives drawer taps once
 * onCreate registers it.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {



    EditText inputurl;
    Button gobutton;
    /**
     * isVideo matches these as substrings anywhere in an address, not only at its end, so a query
     * string after the extension still counts.
     */
    private static final String[] VIDEO_SUFFIXES = {".mp4", ".flv", ".rm", ".rmvb", ".wmv", ".avi", ".mkv", ".webm"};
    ProgressBar progressbar;
    SharedPreferences sharedpreference;
    /**
     * Kept in a field because the single-choice listener, created before the dialog exists, must
     * dismiss it. It is assigned before the dialog is shown, so it is set by the time any item can
     * be tapped.
     */
    AlertDialog searchEngineDialog;
    /**
     * searchengine is a prefix to which the encoded query is appended, and it mirrors the Search
     * Engine preference.
     */
    String sturl, searchengine;
    private DownloadManager downloadmanager;
    WebView webview;
    private AdView mAdView;
    /**
     * Holds the last rating set in any rating dialog. Opening a dialog does not reset it, so an
     * untouched bar keeps the earlier value, 0 at first, which takes the below-4 branch.
     */
    float stars;


    /**
     * Every listener is set here before the user can interact, and the first page shown is the
     * welcome page from the app's assets.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        webview = (WebView) findViewById(R.id.lwebview);
        inputurl = (EditText) findViewById(R.id.linput);
        gobutton = (Button) findViewById(R.id.lbutton);
        webview.loadUrl("file:///android_asset/welcome.html");
        progressbar = (ProgressBar) findViewById(R.id.lprogress);
        progressbar.setMax(100);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setJavaScriptEnabled(true);
        sharedpreference = getSharedPreferences("MyData", Context.MODE_PRIVATE);
        // This default prefix is used until the user picks another in the drawer's search engine
        // dialog.
        searchengine = sharedpreference.getString("Search Engine", "https://www.google.com/search?&q=");
        // Cookie acceptance is held by the CookieManager singleton, so the stored choice is
        // applied here at start and again whenever the settings switch changes.
        CookieManager.getInstance().setAcceptCookie(sharedpreference.getBoolean("Cookies", true));
        webview.setWebViewClient(new WebViewClient() {
                                     public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                         // Each page start, including redirects and followed
                                         // links, is written into the address bar, so the bar
                                         // tracks the page being loaded.
                                         inputurl.setText(url);
                                     }

                                     // This loads the URL in the same view, so links never leave
                                     // the app for an external browser. Returning true stops the
                                     // WebView from loading it a second time.
                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                         view.loadUrl(url);
                                         return true;
                                     }
                                 }
        );

        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                progressbar.setProgress(newProgress);
                // Loading counts as finished only at 100. Any lower value, such as a small one
                // when a new page starts, makes the bar visible again.
                if (newProgress == 100) {
                    progressbar.setVisibility(View.GONE);
                } else {
                    progressbar.setVisibility(View.VISIBLE);
                }
            }
        });
        gobutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String urlinput = inputurl.getText().toString();
                if (!urlinput.startsWith("http://") && !urlinput.startsWith("https://") && !urlinput.startsWith("https://www.") && !urlinput.startsWith("http://www.")) {
                    webview.loadUrl(searchengine + Uri.encode(urlinput));
                } else if (urlinput.contains(" ")) {
                    webview.loadUrl(searchengine + Uri.encode(urlinput));
                } else {
                    webview.loadUrl(urlinput);
                }
            }
        });
        webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Only http and https addresses pass. Others, such as data: or blob: addresses,
                // get a toast and nothing is queued.
                if (!URLUtil.isNetworkUrl(url)) {
                    Toast.makeText(MainActivity.this, "This download is not supported", Toast.LENGTH_SHORT).show();
                    return;
                }
                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(url));

                // Lets the media scanner index the finished file so other apps can find it.
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Notify client once download is completed!
                // The file name comes from the Content-Disposition if the server sends one, else
                // from the URL and the MIME type.
                String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
                // Files go into a subfolder of the public Downloads directory, the same one the
                // video path in showVideoChoices uses.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "XV Browser/" + filename);
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                // enqueue returns at once. DownloadManager fetches the file in the background and
                // posts the completion notification.
                dm.enqueue(request);
                Toast.makeText(MainActivity.this, "Download Started", Toast.LENGTH_SHORT).show();
            }
        });
        // Loads a banner ad into the layout's ad view with a default request.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState draws the toolbar's drawer icon to match the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Shows the found addresses as a tappable list. A tap queues that address with DownloadManager
     * and then shows the rating dialog while RateLater is true. processHTML calls this only with a
     * non-empty array.
     */
    private void showVideoChoices(final String[] vids) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(vids, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                downloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(vids[id]);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.allowScanningByMediaScanner();
                // The file name is guessed from the URL alone, as no Content-Disposition or MIME
                // type is known here.
                String filename = URLUtil.guessFileName(vids[id], null, MimeTypeMap.getFileExtensionFromUrl(vids[id]));
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "XV Browser/" + filename);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                downloadmanager.enqueue(request);
                Toast.makeText(MainActivity.this, "Download Started", Toast.LENGTH_SHORT).show();
                sharedpreference = getSharedPreferences("MyData", Context.MODE_PRIVATE);
                // RateLater defaults to true, and the later button writes true again. The prompt
                // therefore follows each chosen download until the OK button stores false.
                boolean rateLater = sharedpreference.getBoolean("RateLater", true);
                if (rateLater) {
                android.support.v7.app.AlertDialog.Builder mbuilder = new android.support.v7.app.AlertDialog.Builder(MainActivity.this);
                View dialogview = getLayoutInflater().inflate(R.layout.rating_dialog, null);
                mbuilder.setView(dialogview);
                final android.support.v7.app.AlertDialog ratingDialog = mbuilder.create();
                ratingDialog.show();
                // The rating listener only records the value. Nothing acts on it until the OK
                // button is tapped.
                final RatingBar ratingbar = (RatingBar) dialogview.findViewById(R.id.ratingstar);
                ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    public void onRatingChanged(RatingBar ratingBar, float rating,
                                                boolean fromUser) {
                        stars = rating;

                    }
                });
                Button later = (Button) dialogview.findViewById(R.id.ratelater);
                later.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sharedpreference = getSharedPreferences("MyData", Context.MODE_PRIVATE);
                        final SharedPreferences.Editor editor = sharedpreference.edit();
                        editor.putBoolean("RateLater", true);
                        // commit writes the preference synchronously before the dialog closes.
                        editor.commit();
                        ratingDialog.dismiss();

                    }

                });
                Button oknow = (Button) dialogview.findViewById(R.id.rateok);
                oknow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sharedpreference = getSharedPreferences("MyData", Context.MODE_PRIVATE);
                        final SharedPreferences.Editor editor = sharedpreference.edit();
                        editor.putBoolean("RateLater", false);
                        editor.commit();
                        // A rating below 4, such as 3.5, opens the contact page in this WebView. A
                        // rating of 4 or more opens the app's store listing through an ACTION_VIEW
                        // intent on a market: address.
                        if (stars < 4) {
                            Toast.makeText(MainActivity.this, "Please email us your issues", Toast.LENGTH_SHORT).show();
                            webview.loadUrl("http://browser-help.example/p/contact-us.html");
                        } else {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bravevan.xxbrowser")));
                        }
                        ratingDialog.dismiss();
                    }

                });

                }


            }
        });
        // Only the list is shown here. The rating dialog appears after an item is tapped.
        builder.show();
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open drawer, then steps back in the WebView's history. Only when
        // neither applies does it fall through to the default behaviour, which finishes the
        // activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Pulls video addresses out of a page's HTML in two regex passes and hands the result to
     * showVideoChoices on the UI thread.
     */
    class MyJavascriptInterface {
        private final String TAG = MyJavascriptInterface.class.getSimpleName();

        /**
         * The match is "http://" or "https://" followed by any run of URL characters.
         */
        private static final String PATTERN = "https?://[0-9A-Za-z:/[-]_#[?][=][.][&][;]%]*";
        /**
         * Captures the src value only of a video tag written with src as its first attribute in
         * double quotes. The lazy group stops at the first closing quote.
         */
        private static final String PATTERN_HTML5_VIDEO = "<video src=\"(.*?)\"";

        @JavascriptInterface
        public void processHTML(final String html) {
            // In the first pass, every absolute http(s) address anywhere in the markup is a
            // candidate, and isVideo keeps those with a listed video extension. Repeats are not
            // removed in this pass.
            Matcher matcher = Pattern.compile(PATTERN).matcher(html);
            // The list keeps insertion order, so first-pass matches are offered before video-tag
            // sources.
            final ArrayList<String> vid = new ArrayList<String>();
            while (matcher.find()) {
                // Markup escapes '&' as "&amp;" inside attributes. It is turned back into '&' so
                // query strings stay valid.
                String url = matcher.group().replace("&amp;", "&");
                if (isVideo(url)) {
                    vid.add(url);
                }
            }
            // Second pass over the HTML: every HTML5 <video src="..."> that gives an http(s) address
            // is taken whatever its extension, and duplicates from the first pass are skipped.
            matcher = Pattern.compile(PATTERN_HTML5_VIDEO).matcher(html);

            while (matcher.find()) {
                String url = matcher.group(1).replace("&amp;", "&");
                try {
                    // A relative source is resolved against the page's address, as a browser does.
                    url = new URL(new URL(webview.getUrl()), url).toString();
                } catch (MalformedURLException e) {
                    continue;
                }
                // DownloadManager takes only http and https addresses.
                if (!vid.contains(url) && URLUtil.isNetworkUrl(url)) {
                    vid.add(url);

                }
            }


            // Posting queues the toast or the dialog on the UI thread, whichever thread called
            // processHTML.
            webview.post(new Runnable() {
                public void run() {
                    // An empty list means neither pass found anything, and the user only gets a
                    // toast.
                    if (vid.size() == 0) {
                        Toast.makeText(MainActivity.this, "Sorry,no video detected, this page may not be supported", Toast.LENGTH_SHORT).show();

                    } else {

                        showVideoChoices(vid.toArray(new String[vid.size()]));
                    }
                }
            });

        }
    }

    private static boolean isVideo(final String url) {
        for (String suffix : VIDEO_SUFFIXES) {
            if (url.contains(suffix)) return true;
        }
        return false;
    }

    /**
     * evaluateJavascript delivers its result as JSON text. Wrapping that text in brackets and
     * parsing a one-element array decodes the string escapes, so the value "\"a\\nb\"" gives a, a
     * newline, b. The text null, a null argument or unparsable input all give null, and a number
     * such as 5 comes back as "5".
     */
    private static String readJsString(final String value) {
        if (value == null) return null;
        try {
            JSONArray array = new JSONArray("[" + value + "]");
            return array.isNull(0) ? null : array.getString(0);
        } catch (JSONException e) {
            return null;
        }
    }


    /**
     * Returning true lets the inflated menu be shown.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    /**
     * Each id is tested by its own if, and at most one matches. Every item, handled or not,
     * returns the superclass's result.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_download) {

            // The script wraps the html element's inner markup in head tags and returns it as one
            // string. The callback runs later on the UI thread with the JSON-encoded result, which
            // readJsString decodes before the two regex passes.
            webview.evaluateJavascript("'<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>'", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    String html = readJsString(value);
                    if (html != null) {
                        new MyJavascriptInterface().processHTML(html);
                    }
                }
            });

        }
        if (id == R.id.goback) {
            webview.goBack();
        }
        if (id == R.id.reload) {
            webview.reload();
        }
        if (id == R.id.stoppage) {
            webview.stopLoading();
        }
        if (id == R.id.forward) {
            webview.goForward();
        }
        if (id == R.id.copylink) {
            // The copied text is the address the WebView currently reports, and the snackbar uses
            // the WebView to find a parent layout.
            final String url = webview.getUrl();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", url);
            clipboard.setPrimaryClip(clip);
            Snackbar.make(webview, "Url:" + url + " copied", Snackbar.LENGTH_SHORT)
                    .show();

        }

        if (id == R.id.quit) {
            // finishAffinity closes this activity and those below it in the task that share its
            // affinity.
            finishAffinity();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Every branch falls through to closing the drawer, and returning true marks the tapped item
     * as selected.
     */
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.nav_home) {
            webview.loadUrl("file:///android_asset/welcome.html");
        } else if (id == R.id.nav_howto) {
            webview.loadUrl("http://browser-help.example/p/how-to-download.html");
        } else if (id == R.id.nav_faq) {
            webview.loadUrl("http://browser-help.example/p/frequently-asked-questions.html");
        } else if (id == R.id.nav_contact) {
            webview.loadUrl("http://browser-help.example/p/contact-us.html");
        } else if (id == R.id.nav_rate) {
            // This builds the same rating dialog as showVideoChoices, opened here on request
            // whatever RateLater holds.
            android.support.v7.app.AlertDialog.Builder mbuilder = new android.support.v7.app.AlertDialog.Builder(MainActivity.this);
            View dialogview = getLayoutInflater().inflate(R.layout.rating_dialog, null);
            mbuilder.setView(dialogview);
            final android.support.v7.app.AlertDialog dialog = mbuilder.create();
            dialog.show();
            final RatingBar ratingbar = (RatingBar) dialogview.findViewById(R.id.ratingstar);
            ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                public void onRatingChanged(RatingBar ratingBar, float rating,
                                            boolean fromUser) {
                    stars = rating;

                }
            });
            Button later = (Button) dialogview.findViewById(R.id.ratelater);
            later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharedpreference = getSharedPreferences("MyData", Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = sharedpreference.edit();
                    editor.putBoolean("RateLater", true);
                    editor.commit();
                    dialog.dismiss();

                }

            });
            Button oknow = (Button) dialogview.findViewById(R.id.rateok);
            oknow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharedpreference = getSharedPreferences("MyData", Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = sharedpreference.edit();
                    editor.putBoolean("RateLater", false);
                    editor.commit();
                    if (stars < 4) {
                        Toast.makeText(MainActivity.this, "Please email us your issues", Toast.LENGTH_SHORT).show();
                        webview.loadUrl("http://browser-help.example/p/contact-us.html");
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bravevan.xxbrowser")));
                    }
                    dialog.dismiss();
                }

            });

        } else if (id == R.id.nav_settings) {
            AlertDialog.Builder builder;
            AlertDialog settingsDialog;
            builder = new AlertDialog.Builder(this);
            View dialogView = View.inflate(this, R.layout.dialog_toggle, null);
            final Switch sw_java = (Switch) dialogView.findViewById(R.id.switch1);
            final Switch sw_pictures = (Switch) dialogView.findViewById(R.id.switch2);
            final Switch sw_cookies = (Switch) dialogView.findViewById(R.id.switch4);
            sharedpreference = getSharedPreferences("MyData", Context.MODE_PRIVATE);
            // The cookie switch starts from the stored preference, which onCreate applies. The
            // JavaScript and image switches start from the WebView's live settings, which are not
            // stored, so they reset when the activity is recreated.
            final boolean acceptCookies = sharedpreference.getBoolean("Cookies", true);
            if (webview.getSettings().getJavaScriptEnabled()) sw_java.setChecked(true);
            else sw_java.setChecked(false);
            if (webview.getSettings().getLoadsImagesAutomatically()) sw_pictures.setChecked(true);
            else sw_pictures.setChecked(false);
            if (acceptCookies) sw_cookies.setChecked(true);
            else sw_cookies.setChecked(false);
            // Each switch acts on the live WebView settings or the cookie manager as soon as it
            // flips.
            sw_java.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) webview.getSettings().setJavaScriptEnabled(true);
                    else {
                        webview.getSettings().setJavaScriptEnabled(false);
                        Toast.makeText(MainActivity.this, "Not recommended, app and website may not work properly", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            // Flipping either way sets the cookie manager and commits the same value under
            // Cookies, which onCreate reads back on the next start.
            sw_cookies.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        CookieManager cookiemanager = CookieManager.getInstance();
                        cookiemanager.setAcceptCookie(true);
                        sharedpreference = getSharedPreferences("MyData", Context.MODE_PRIVATE);
                        final SharedPreferences.Editor editor = sharedpreference.edit();
                        editor.putBoolean("Cookies", true);
                        editor.commit();
                    } else {
                        CookieManager cookiemanager = CookieManager.getInstance();
                        cookiemanager.setAcceptCookie(false);
                        sharedpreference = getSharedPreferences("MyData", Context.MODE_PRIVATE);
                        final SharedPreferences.Editor editor = sharedpreference.edit();
                        editor.putBoolean("Cookies", false);
                        editor.commit();
                    }


                }
            });
            sw_pictures.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) webview.getSettings().setLoadsImagesAutomatically(true);
                    else {
                        webview.getSettings().setLoadsImagesAutomatically(false);

                    }

                }
            });

            builder.setView(dialogView);
            builder.setTitle(R.string.menu_toggle_title);
            // The positive button reloads, so the page is fetched again under the new settings.
            builder.setPositiveButton(R.string.toast_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    webview.reload();
                }
            });
            settingsDialog = builder.create();
            settingsDialog.show();

        } else if (id == R.id.search_engine) {
            // Item positions 0 to 4 map, in the order listed, to the switch cases below.
            final CharSequence[] items = {" Bing ", " DuckDuckGo ", " Google ", " Startpage ", " Yahoo! "};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select default search engine");
            // -1 leaves no item checked when the dialog opens, whatever prefix is current.
            builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0:
                            // The value is stored as a prefix. The search text is URL-encoded and
                            // appended to it.
                            searchengine = "https://www.bing.com/search?q=";
                            // The field changes what the go button uses at once, and the
                            // preference carries the choice into the next onCreate.
                            SharedPreferences.Editor editor = sharedpreference.edit();
                            editor.putString("Search Engine", "https://www.bing.com/search?q=");
                            editor.commit();
                            Toast.makeText(MainActivity.this, "Bing is your search engine", Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            searchengine = "https://duckduckgo.com/?q=";
                            editor = sharedpreference.edit();
                            editor.putString("Search Engine", "https://duckduckgo.com/?q=");
                            editor.commit();
                            Toast.makeText(MainActivity.this, "DuckDuckGo is your search engine", Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            searchengine = "https://www.google.com/search?&q=";
                            editor = sharedpreference.edit();
                            editor.putString("Search Engine", "https://www.google.com/search?&q=");
                            editor.commit();
                            Toast.makeText(MainActivity.this, "Google is your search engine", Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            searchengine = "https://startpage.com/do/search?query=";
                            editor = sharedpreference.edit();
                            editor.putString("Search Engine", "https://startpage.com/do/search?query=");
                            editor.commit();
                            Toast.makeText(MainActivity.this, "Startpage is your search engine", Toast.LENGTH_SHORT).show();
                            break;
                        case 4:
                            searchengine = "https://search.yahoo.com/search?q=";
                            editor = sharedpreference.edit();
                            editor.putString("Search Engine", "https://search.yahoo.com/search?q=");
                            editor.commit();
                            Toast.makeText(MainActivity.this, "Yahoo! is your search engine", Toast.LENGTH_SHORT).show();
                            break;

                    }
                    // Any tap saves and then dismisses, so a choice takes a single tap.
                    searchEngineDialog.dismiss();
                }
            });
            searchEngineDialog = builder.create();
            searchEngineDialog.show();
        } else if (id == R.id.nav_terms) {
            webview.loadUrl("http://browser-help.example/p/terms-and-conditions.html");
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
