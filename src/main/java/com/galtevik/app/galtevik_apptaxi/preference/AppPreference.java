/*
 * Reads and writes the app's persisted settings in one private SharedPreferences file: the terms
 * agreement, the chosen car number, the region code and the map type. Writes use apply, which
 * updates the in-memory copy at once and saves to disk in the background, so a read straight after
 * a save already sees the new value.
 */
package com.galtevik.app.galtevik_apptaxi.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreference {
    private static final String NAME = "galtevik";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean isStipulationAgreed(Context context) {
        return prefs(context).getBoolean("stipulationAgreed", false);
    }
    public static void setStipulationAgreed(Context context, boolean agreed) {
        prefs(context).edit().putBoolean("stipulationAgreed", agreed).apply();
    }
    public static String getCarNo(Context context) { return prefs(context).getString("carNo", ""); }
    public static void setCarNo(Context context, String carNo) {
        prefs(context).edit().putString("carNo", carNo).apply();
    }
    public static String getRegionCode(Context context) { return prefs(context).getString("regionCode", ""); }
    public static void saveRegionCode(Context context, String regionCode) {
        prefs(context).edit().putString("regionCode", regionCode).apply();
    }
    /**
     * -1 means nothing was saved, the same unset value AppConfig starts with.
     */
    public static int getMapType(Context context) { return prefs(context).getInt("mapType", -1); }
    public static void saveMapType(Context context, int mapType) {
        prefs(context).edit().putInt("mapType", mapType).apply();
    }
}
