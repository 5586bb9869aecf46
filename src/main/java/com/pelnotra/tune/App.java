package com.pelnotra.tune;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class App extends Application {

    /**
     * The application context, set in onCreate.
     */
    public static Context context;

    /**
     * Set by MainActivity; while true no ads are shown.
     */
    public static boolean adFreeSession;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
