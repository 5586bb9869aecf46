package com.pelnotra.tune.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * Base activity that can tell whether it is still usable, e.g. when a background load finishes.
 */
public class AppBaseActivity extends AppCompatActivity {

    private boolean destroyed;

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    /**
     * True while the activity is neither finishing nor destroyed.
     */
    public boolean isActivityAlive() {
        return !isFinishing() && !destroyed;
    }
}
