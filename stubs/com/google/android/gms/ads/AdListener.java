/*
 * Stand-in for the Google Mobile Ads AdListener, which no registry here serves.
 */
package com.google.android.gms.ads;

/**
 * The library class has more callbacks.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
