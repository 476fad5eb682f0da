/*
 * Stand-in for the Google Mobile Ads AdView, which no registry here serves: a plain empty view
 * that loads no ad, so the banner stays hidden.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No ad ever loads, so the listener is never called.
     */
    public void setAdListener(AdListener listener) {
    }

    /**
     * The library's loadAd requests an ad over the network.
     */
    public void loadAd(AdRequest request) {
    }
}
