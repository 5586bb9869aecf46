/*
 * Helpers shared across the UI: image loading through Universal Image Loader with memory and disk
 * caching, toasts that can be requested from any thread, sharing a song file through the system
 * chooser, a null-tolerant list check and platform version tests. The three loaders differ only in
 * the placeholder and an optional listener, and each builds a fresh options object per call.
 */
package com.pelnotra.tune.analytics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelnotra.tune.R;
import com.pelnotra.tune.model.Song;

import java.util.List;

public class AppUtils {

    public static void loadImage(String imageUrl, ImageView iv) {
        // One music placeholder covers the loading, empty-URI and failed states.
        // resetViewBeforeLoading clears whatever the view showed before, so a reused view does not
        // briefly show an older image.
        ImageLoader.getInstance().displayImage(imageUrl, iv, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.ic_empty_music2).showImageForEmptyUri(R.drawable.ic_empty_music2).showImageOnFail(R.drawable.ic_empty_music2).resetViewBeforeLoading(true).build());
    }

    public static void loadImageWithPlaceholder(String imageUrl, ImageView iv, int placeholder) {
        ImageLoader.getInstance().displayImage(imageUrl, iv, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(placeholder).showImageForEmptyUri(placeholder).showImageOnFail(placeholder).resetViewBeforeLoading(true).build());
    }

    public static void loadImageWithListener(String imageUrl, ImageView iv, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(imageUrl, iv, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.ic_empty_music2).showImageForEmptyUri(R.drawable.ic_empty_music2).showImageOnFail(R.drawable.ic_empty_music2).resetViewBeforeLoading(true).build(), listener);
    }

    public static void showToast(Context context, String message) {
        // Posting to the main looper lets callers on any thread show a toast; the toast appears on
        // a later pass of the main loop, not before this method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void shareSong(Context context, Song song) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        // The stream is a file URI built by prefixing the song's stored path, and the chooser lets
        // the user pick the receiving app.
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + song.path));
        context.startActivity(Intent.createChooser(share, "Share"));
        // The share event is logged once the chooser is launched, whether or not the user
        // completes a share.
        AnalyticsEvents.logSongShare();
    }

    public static boolean isEmpty(List<?> list) {
        // Treats null and a list with no elements alike, so callers need no separate null check.
        return list == null || list.size() == 0;
    }

    public static boolean isAtLeastJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
