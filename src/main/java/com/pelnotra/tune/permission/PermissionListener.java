package com.pelnotra.tune.permission;

/**
 * Told the outcome of a runtime permission request made through {@link PermissionHelper}.
 */
public interface PermissionListener {

    void onGranted();

    void onDenied();
}
