package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Google Mobile Ads SDK's MobileAds (the ad service can't run here). Initialising
 * only logs the app id; no ad is ever served.
 */
public class MobileAds {

    static final String TAG = "Ads";

    public static void initialize(Context context, String applicationCode) {
        Log.i(TAG, "initialize " + applicationCode + " (stand-in: no ads are served)");
    }
}
