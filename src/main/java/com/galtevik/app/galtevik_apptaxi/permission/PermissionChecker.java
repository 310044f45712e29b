/*
 * Static runtime-permission checks through ContextCompat; each returns true only when every
 * permission it names is granted to the given context's app.
 */
package com.galtevik.app.galtevik_apptaxi.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionChecker {
    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return isGranted(context, Manifest.permission.READ_PHONE_STATE);
    }
    public static boolean hasStoragePermission(Context context) {
        return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    public static boolean hasCallPermission(Context context) {
        return isGranted(context, Manifest.permission.CALL_PHONE);
    }
    /**
     * Fine and coarse location must both be granted; either one alone gives false.
     */
    public static boolean hasLocationPermission(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
