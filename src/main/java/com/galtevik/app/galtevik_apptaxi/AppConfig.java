/*
 * Holds two kinds of settings: values fixed when the code is compiled (brand, name, call-center
 * number, region and map codes) and a lazily created singleton with per-run values (phone number,
 * version, server address, region code and map type). The static brand tests compare the fixed
 * BRAND against the brand constants, so in this build isPartnerBrand is true and the three region
 * tests are false. The per-run values start empty, at a local server address and at map type -1,
 * and keep those values until their setters run. The region and map predicates are therefore false
 * until a matching code is set.
 */
package com.galtevik.app.galtevik_apptaxi;

import com.galtevik.app.galtevik_apptaxi.util.AppLogger;

/**
 * This build's brand, and the settings the app shares: the phone number, the version, the
 * dispatch server's address, and the region and map that ConfigActivity chooses.
 */
public class AppConfig {
    // The brands this code serves; the region brands are partner brands too.
    private static final int BRAND_GALTEVIK = 0;
    private static final int BRAND_PARTNER = 1;
    private static final int BRAND_FIRST_REGION = 2;
    private static final int BRAND_SECOND_REGION = 3;
    private static final int BRAND_THIRD_REGION = 4;

    // This build: the partner brand that is none of the three region brands.
    private static final int BRAND = BRAND_PARTNER;
    private static final String BRAND_NAME = "큰강택시";
    private static final String CALL_CENTER_NUMBER = "043-842-0000";

    public static final String REGION_SEOUL = "00001";
    public static final String REGION_DAEGU = "00003";
    public static final String REGION_CHEONGJU = "00007";
    public static final String REGION_CHUNGJU = "00008";
    public static final int MAP_TMAP = 1;
    public static final int MAP_GENI = 2;

    private static AppConfig instance;
    private String phoneNumber = "";
    private String version = "";
    private String serverAddress = "http://localhost:18080";
    private String regionCode = "";
    /**
     * -1 matches neither MAP_TMAP nor MAP_GENI, so both map tests are false until setMapType runs;
     * AppPreference.getMapType returns the same -1 when nothing was saved.
     */
    private int mapType = -1;

    /**
     * The null check and creation happen under the class lock, so threads racing on the first call
     * still share one instance.
     */
    public static AppConfig getInstance() {
        synchronized (AppConfig.class) {
            if (instance == null) instance = new AppConfig();
        }
        return instance;
    }

    public static String getBrandName() { return BRAND_NAME; }
    public static String getCallCenterNumber() { return CALL_CENTER_NUMBER; }
    public static boolean isPartnerBrand() { return BRAND_GALTEVIK != BRAND; }
    public static boolean isFirstRegionBrand() { return BRAND_FIRST_REGION == BRAND; }
    public static boolean isSecondRegionBrand() { return BRAND_SECOND_REGION == BRAND; }
    public static boolean isThirdRegionBrand() { return BRAND_THIRD_REGION == BRAND; }

    /**
     * from names who read the number, for the log.
     */
    public synchronized void setPhoneNumber(String phoneNumber, String from) {
        AppLogger.log("setPhoneNumber[%s] from[%s]", phoneNumber, from);
        this.phoneNumber = phoneNumber;
    }
    public synchronized String getPhoneNumber() { return phoneNumber; }
    public void setVersion(String version) { this.version = version; }
    public String getVersion() { return version; }

    /**
     * The dispatch server, "http://host:port" without a trailing slash.
     */
    public synchronized void setServerAddress(String serverAddress) { this.serverAddress = serverAddress; }
    public synchronized String getServerAddress() { return serverAddress; }

    public void setRegionCode(String regionCode) { this.regionCode = regionCode; }
    /**
     * equals is called on the constant, so an unset or null regionCode gives false instead of
     * throwing.
     */
    public boolean isSeoul() { return REGION_SEOUL.equals(regionCode); }
    public boolean isDaegu() { return REGION_DAEGU.equals(regionCode); }
    public boolean isCheongju() { return REGION_CHEONGJU.equals(regionCode); }
    public boolean isChungju() { return REGION_CHUNGJU.equals(regionCode); }
    public void setMapType(int mapType) { this.mapType = mapType; }
    public boolean isGeniMap() { return MAP_GENI == mapType; }
    public boolean isTMap() { return MAP_TMAP == mapType; }
}
