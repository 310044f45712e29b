/*
 * Turns an incoming broadcast into a controller event: it reads three string extras, logs them,
 * and posts an event to the shared TaxiServiceController chosen by the "kind" extra.
 */
package com.galtevik.app.galtevik_apptaxi.process_service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevik.app.galtevik_apptaxi.util.AppLogger;
import com.galtevik.app.galtevik_apptaxi.process_service.TaxiServiceController;

public class PushMessageReceiver extends BroadcastReceiver {
    public PushMessageReceiver() { }

    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = intent.getStringExtra("msg");
        String title = intent.getStringExtra("title");
        String kind = intent.getStringExtra("kind");

        AppLogger.log( "onReceive msg[%s] title[%s] kind[%s]", msg, title, kind);
        // Without a kind only the log line runs, and a kind matching none of the branches below
        // also posts nothing.
        if (null == kind) return;

        // Kind "9006" posts (10000, 20, 0) and "1000" posts (10000, 23, 0); "9007" is matched
        // explicitly but does nothing.
        if (true == kind.equals("9006")) {
            TaxiServiceController.getInstance().postEvent(10000, 20, 0);
        } else if (true == kind.equals("9007")) {
            // no action for this kind
        } else if (true == kind.equals("1000")) {
            TaxiServiceController.getInstance().postEvent(10000, 23, 0);
        }
    }
}
