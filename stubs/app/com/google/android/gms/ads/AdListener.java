package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener. The stand-in ad views serve no ad, so
 * onAdLoaded is never called.
 */
public abstract class AdListener {

    /**
     * Called when an ad has been received. Does nothing unless overridden.
     */
    public void onAdLoaded() {
    }
}
