/*
 * Lists the wait areas held by WaitAreaManager, one row per item with its name, number and extra
 * value. It makes no request of its own, so the list stays empty until the controller's
 * loadWaitAreas has filled the manager.
 */
package com.galtevik.app.galtevik_apptaxi.process_activity.activity;

import com.galtevik.app.galtevik_apptaxi.process_service.waitarea.WaitAreaManager;

import java.util.ArrayList;

/**
 * The wait areas that the service loaded: name, number and extra of each.
 */
public class CallWaitAreaActivity extends CallNoticeActivity {
    @Override
    protected ArrayList<String> loadItems() {
        WaitAreaManager manager = WaitAreaManager.getInstance();
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < manager.getItemCount(); i++) {
            items.add(manager.getItemName(i) + " (" + manager.getItemNumber(i) + "번, 대기 " + manager.getItemExtra(i) + ")");
        }
        return items;
    }
}
