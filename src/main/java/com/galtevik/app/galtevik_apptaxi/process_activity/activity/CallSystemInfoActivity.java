/*
 * Shows four labelled rows, read from the shared settings at load time: app version, phone number,
 * current car number and call-center number. A value that is not yet set appears as an empty text
 * after its label.
 */
package com.galtevik.app.galtevik_apptaxi.process_activity.activity;

import com.galtevik.app.galtevik_apptaxi.AppConfig;
import com.galtevik.app.galtevik_apptaxi.setting.CarSetting;

import java.util.ArrayList;
import java.util.Arrays;

public class CallSystemInfoActivity extends CallNoticeActivity {
    @Override
    protected ArrayList<String> loadItems() {
        return new ArrayList<>(Arrays.asList(
                "버전 " + AppConfig.getInstance().getVersion(),
                "전화번호 " + AppConfig.getInstance().getPhoneNumber(),
                "차량번호 " + CarSetting.getInstance().getCarNo(),
                "콜센터 " + AppConfig.getCallCenterNumber()));
    }
}
