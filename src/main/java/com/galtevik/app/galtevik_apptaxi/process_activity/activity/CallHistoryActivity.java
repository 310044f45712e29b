/*
 * Reuses the notice list screen and changes only its source: loadItems fetches this phone number's
 * trip history on the loader thread.
 */
package com.galtevik.app.galtevik_apptaxi.process_activity.activity;

import com.galtevik.app.galtevik_apptaxi.process_activity.server.ServerRequest;

import java.util.ArrayList;

/**
 * This driver's trips, from the server.
 */
public class CallHistoryActivity extends CallNoticeActivity {
    @Override
    protected ArrayList<String> loadItems() {
        return ServerRequest.requestHistory();
    }
}
