/*
 * The current car number in memory, held by a lazily created singleton whose accessors share the
 * instance lock. init loads the saved value from AppPreference, while setCarNo changes memory
 * only, so a caller that wants the value kept must also save it.
 */
package com.galtevik.app.galtevik_apptaxi.setting;

import android.content.Context;

import com.galtevik.app.galtevik_apptaxi.preference.AppPreference;

/**
 * The car the driver drives now; AppPreference keeps it across starts.
 */
public class CarSetting {
    private static CarSetting instance;
    private String carNo = "";

    public static CarSetting getInstance() {
        synchronized (CarSetting.class) {
            if (instance == null) instance = new CarSetting();
        }
        return instance;
    }

    public synchronized void init(Context context) { carNo = AppPreference.getCarNo(context); }
    public synchronized String getCarNo() { return carNo; }
    public synchronized void setCarNo(String carNo) { this.carNo = carNo; }
}
