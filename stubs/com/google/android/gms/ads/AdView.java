// Stand-in for the ads SDK, which no registry here serves: a plain view that holds the banner's
// place in the layout and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing in this stub; the real AdView loads and shows an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
