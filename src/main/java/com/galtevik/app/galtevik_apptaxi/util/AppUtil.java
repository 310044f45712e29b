/*
 * Static helpers for screens: a two-button alert that reports its action through a Handler, and
 * small queries or actions on system services for running services, location providers and task
 * order.
 */
package com.galtevik.app.galtevik_apptaxi.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

public class AppUtil {

    /**
     * The action button sends Message(what, arg1, 0) to handler; the cancel button only closes.
     */
    public static void showMessageBox(Context context, final Handler handler, final int what, final int arg1,
                                      String message, String actionButton, String cancelButton) {
        // setCancelable(false) keeps the back key from closing the box, so only its two buttons
        // close it.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(actionButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A fresh Message is sent on each click; AlertDialog closes itself after
                        // either button, so no dismiss call is needed.
                        handler.sendMessage(Message.obtain(handler, what, arg1, 0));
                    }
                })
                .setNegativeButton(cancelButton, null)
                .show();
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares full class names. On recent Android versions getRunningServices lists only the
        // caller's own services, so only this app's services can match.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(info.service.getClassName())) return true;
        }
        return false;
    }

    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when GPS or network location is on; both off gives false.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void moveTaskToFront(Context context, int taskId) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The 0 passes no extra flags, so the task is only brought to the front.
        manager.moveTaskToFront(taskId, 0);
    }
}
