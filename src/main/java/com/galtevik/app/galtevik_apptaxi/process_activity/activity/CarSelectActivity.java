/*
 * A car picker built on the list screen. Its rows are the car numbers from the last successful
 * login reply in DriverInfo, and tapping a row makes that car the current one and closes the
 * screen.
 */
package com.galtevik.app.galtevik_apptaxi.process_activity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.galtevik.app.galtevik_apptaxi.preference.AppPreference;
import com.galtevik.app.galtevik_apptaxi.process_activity.server.DriverInfo;
import com.galtevik.app.galtevik_apptaxi.setting.CarSetting;

import java.util.ArrayList;

/**
 * The driver's cars; the chosen one is stored and the screen closes.
 */
public class CarSelectActivity extends CallNoticeActivity {
    @Override
    protected ArrayList<String> loadItems() {
        return DriverInfo.getInstance().getCars();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String carNo = (String) parent.getItemAtPosition(position);
                // Both stores are written so the choice holds now and after a restart, when
                // CarSetting.init reads it back from preferences.
                CarSetting.getInstance().setCarNo(carNo);
                AppPreference.setCarNo(CarSelectActivity.this, carNo);
                finish();
            }
        });
    }
}
