package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for the Answers analytics service (it can't run here): writes each event to the
 * Android log under the tag "Answers" and sends nothing.
 */
public class Answers {

    static final String TAG = "Answers";

    private static Answers instance;

    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, "custom " + event);
    }

    public void logShare(ShareEvent event) {
        Log.i(TAG, "share");
    }

    public void logRating(RatingEvent event) {
        Log.i(TAG, "rating");
    }
}
