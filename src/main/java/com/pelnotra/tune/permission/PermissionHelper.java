package com.pelnotra.tune.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.pelnotra.tune.App;

/**
 * Runtime permission checks and requests. Each request gets its own request code, and the
 * activity's onRequestPermissionsResult hands the result back through handleRequestResult.
 */
public class PermissionHelper {

    /**
     * Listeners waiting for a result, by request code.
     */
    private static final SparseArray<PermissionListener> listeners = new SparseArray<>();
    /**
     * FragmentActivity accepts only the lower 16 bits of a request code.
     */
    private static int nextRequestCode = 1;

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(App.context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void requestPermission(Activity activity, String permission, PermissionListener listener) {
        int requestCode = nextRequestCode;
        nextRequestCode = (nextRequestCode % 0xffff) + 1;
        listeners.put(requestCode, listener);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Calls back the listener of that request once: onGranted when every permission asked for
     * was granted, else onDenied (an interrupted request has no results and counts as denied).
     */
    public static void handleRequestResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionListener listener = listeners.get(requestCode);
        if (listener == null) {
            return;
        }
        listeners.remove(requestCode);

        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            listener.onGranted();
        } else {
            listener.onDenied();
        }
    }
}
