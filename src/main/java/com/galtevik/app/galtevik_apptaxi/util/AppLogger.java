/*
 * Formats the message with String.format and writes it at debug level under one fixed tag.
 */
package com.galtevik.app.galtevik_apptaxi.util;

import android.util.Log;

public class AppLogger {
    private static final String TAG = "GalteVik";

    public static void log(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
