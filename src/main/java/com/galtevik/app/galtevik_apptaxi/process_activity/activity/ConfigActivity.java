/*
 * Lets the user pick a call region and a map type from two spinners, then stores the picks both in
 * the AppConfig singleton and in AppPreference. onCreate fills the spinners and preselects any
 * saved values. Selection listeners write the regionCode and mapType fields, and onClick reads
 * those fields when the confirm button is pressed. If both settings were already saved before that
 * click, the process ends. Otherwise MainActivity is brought forward and this screen closes.
 */
package com.galtevik.app.galtevik_apptaxi.process_activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.galtevik.app.chungjucall_apptaxi.R;
import com.galtevik.app.galtevik_apptaxi.AppConfig;
import com.galtevik.app.galtevik_apptaxi.MainActivity;
import com.galtevik.app.galtevik_apptaxi.util.AppLogger;
import com.galtevik.app.galtevik_apptaxi.preference.AppPreference;

public class ConfigActivity extends AppCompatActivity {
    /**
     * An empty regionCode and a mapType of -1 mean no choice was made here, so onClick leaves the
     * stored value unchanged.
     */
    private String regionCode = "";
    private int mapType = -1;

    private Spinner callRegionSpinner;
    private Spinner mapSpinner;

    public void runMainActivity() {
        AppLogger.log("runMainActivity");
        Intent tmpIntent = new Intent(this, MainActivity.class);
        // If a MainActivity is already in the task, this moves it to the front instead of stacking
        // a new copy.
        tmpIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  //FLAG 설정
        startActivity(tmpIntent);
    }

    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnCOK:
                // The flag is computed before the saves below, so it reflects whether both
                // settings existed before this click. For example, a first run with no saved
                // region gives 0.
                int runActivityFlag = 1;
                if(0 == AppPreference.getRegionCode(this).length()) {
                    runActivityFlag = 0;
                } else if(-1 == AppPreference.getMapType(this)) {
                    runActivityFlag = 0;
                }

                if(0 < regionCode.length()) {
                    AppConfig.getInstance().setRegionCode(regionCode);
                    AppPreference.saveRegionCode(this, regionCode);
                }

                if(-1 != mapType) {
                    AppConfig.getInstance().setMapType(mapType);
                    AppPreference.saveMapType(this, mapType);
                }

                // When both settings were already stored, the app goes to the background, this
                // activity finishes and the process is killed; return skips the cancel case.
                if(1 == runActivityFlag) {
                    moveTaskToBack(true);
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return;
                } else {
                    // There is no break after this branch, so execution continues into the cancel
                    // case and this activity also finishes.
                    runMainActivity();
                }
            case R.id.btnCCancel:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        // Array order fixes the spinner indices that the restore code uses: 0 Seoul, 1 Daegu, 2
        // Cheongju, 3 Chungju.
        final String strCallRegionList[] = {"서울", "대구", "청주", "충주"};
        final String strMapList[] = {"지니", "T맵"};

        callRegionSpinner = findViewById(R.id.spinnerCallRegion);
        mapSpinner = findViewById(R.id.spinnerMap);

        ArrayAdapter callRegionAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, strCallRegionList);
        callRegionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        callRegionSpinner.setAdapter(callRegionAdapter);
        callRegionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Matches the label at the chosen position against each literal; a label with no
                // match would leave regionCode as it was.
                if(true == strCallRegionList[position].equals("서울")) {
                    regionCode = AppConfig.REGION_SEOUL;
                } else if(true == strCallRegionList[position].equals("대구")) {
                    regionCode = AppConfig.REGION_DAEGU;
                } else if(true == strCallRegionList[position].equals("청주")) {
                    regionCode = AppConfig.REGION_CHEONGJU;
                } else if(true == strCallRegionList[position].equals("충주")) {
                    regionCode = AppConfig.REGION_CHUNGJU;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // EMPTY
            }
        });

        ArrayAdapter mapAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, strMapList);
        mapAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mapSpinner.setAdapter(mapAdapter);
        // Index 0 is the Genie map and index 1 is T map, matching the setSelection calls in the
        // restore block.
        mapSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // map type: 2 = Genie map, 1 = T map
                if(true == strMapList[position].equals("지니")) {
                    mapType = AppConfig.MAP_GENI;
                } else if(true == strMapList[position].equals("T맵")) {
                    mapType = AppConfig.MAP_TMAP;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // EMPTY
            }
        });

        // Preference
        if(0 < AppPreference.getRegionCode(this).length()) {
            // The saved code goes into AppConfig first because the isSeoul through isChungju
            // checks read the singleton, not the preference.
            AppConfig.getInstance().setRegionCode(AppPreference.getRegionCode(this));
            if(true == AppConfig.getInstance().isSeoul()) {
                AppLogger.log("Selection CallRegion 0");
                callRegionSpinner.setSelection(0);
            } else if(true == AppConfig.getInstance().isDaegu()) {
                AppLogger.log("Selection CallRegion 1");
                callRegionSpinner.setSelection(1);
            } else if(true == AppConfig.getInstance().isCheongju()) {
                AppLogger.log("Selection CallRegion 2");
                callRegionSpinner.setSelection(2);
            } else if(true == AppConfig.getInstance().isChungju()) {
                AppLogger.log("Selection CallRegion 3");
                callRegionSpinner.setSelection(3);
            }
        }

        if(-1 != AppPreference.getMapType(this)) {
            // Same restore order as for the region: set AppConfig, then query it to choose spinner
            // index 0 or 1.
            AppConfig.getInstance().setMapType(AppPreference.getMapType(this));
            if(true == AppConfig.getInstance().isGeniMap()) {
                AppLogger.log("Selection Map 0");
                mapSpinner.setSelection(0);
            } else if(true == AppConfig.getInstance().isTMap()) {
                AppLogger.log("Selection Map 1");
                mapSpinner.setSelection(1);
            }
        }
    }

    /**
     * The lifecycle overrides only add logging around the default behaviour.
     */
    @Override
    protected void onPause() {
        AppLogger.log("ConfigActivity onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        AppLogger.log("ConfigActivity onResume");
        super.onResume();
    }
}
