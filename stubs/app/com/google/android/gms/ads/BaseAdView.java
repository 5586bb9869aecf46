package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads SDK's base of the ad views: a plain View that takes ad
 * requests and serves no ad, so its listener's onAdLoaded is never called.
 */
public class BaseAdView extends View {

    private AdListener adListener;

    public BaseAdView(Context context) {
        super(context);
    }

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        Log.i(MobileAds.TAG, getClass().getSimpleName() + ": no ad served (stand-in), test devices "
                + adRequest.testDevices);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
