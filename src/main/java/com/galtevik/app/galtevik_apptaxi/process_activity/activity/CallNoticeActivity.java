/*
 * A base list screen: onCreate inflates the list layout, loads rows on a new thread through the
 * overridable loadItems, and hands them to the ListView on the UI thread. Subclasses replace only
 * loadItems. They may use listView after calling super.onCreate, because it is assigned before the
 * load starts.
 */
package com.galtevik.app.galtevik_apptaxi.process_activity.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galtevik.app.chungjucall_apptaxi.R;
import com.galtevik.app.galtevik_apptaxi.process_activity.server.ServerRequest;

import java.util.ArrayList;

/**
 * The server's notices as a list. The other list screens extend this one with their own items.
 */
public class CallNoticeActivity extends AppCompatActivity {
    protected ListView listView;

    /**
     * Runs off the main thread.
     */
    protected ArrayList<String> loadItems() {
        return ServerRequest.requestNotices();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        listView = findViewById(R.id.lvList);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // ServerRequest.items always builds a new list, so a failed request gives an empty
                // list rather than null, and the adapter below receives an empty list.
                final ArrayList<String> items = loadItems();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(new ArrayAdapter<>(CallNoticeActivity.this, R.layout.cn_list_item_1, items));
                    }
                });
            }
        }).start();
    }
}
