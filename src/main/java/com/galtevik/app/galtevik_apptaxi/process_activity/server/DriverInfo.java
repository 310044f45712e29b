/*
 * A singleton that holds the driver's profile from the last successful login and the Handler that
 * server answers are posted to. ServerRequest's background threads call setLogin, setResultMessage
 * and sendMessage. The screen reads the getters after its handler receives an answer. Every member
 * locks the instance, so these threads never read a half-applied login.
 */
package com.galtevik.app.galtevik_apptaxi.process_activity.server;

import android.os.Handler;
import android.os.Message;

import com.galtevik.app.galtevik_apptaxi.setting.CarSetting;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The logged-in driver, and the handler that the server's answers go to.
 */
public class DriverInfo {
    private static DriverInfo instance;
    private Handler handler = null;
    private String taxiKind = "";
    private String taxiCompanyName = "";
    private String driverName = "";
    private String carKind = "";
    private String resultMessage = "";
    private ArrayList<String> cars = new ArrayList<>();

    public static DriverInfo getInstance() {
        synchronized (DriverInfo.class) {
            if (instance == null) instance = new DriverInfo();
        }
        return instance;
    }

    public synchronized void setHandler(Handler handler) { this.handler = handler; }

    synchronized void sendMessage(int what, int arg1, int arg2) {
        // With no handler the message is dropped silently, so a screen must call setHandler before
        // starting a request if it is to see the answer.
        if (null != handler) handler.sendMessage(Message.obtain(handler, what, arg1, arg2));
    }

    /**
     * Takes the login reply and returns its result, 2 when there was none. A stored car that is
     * not among the driver's cars gives way to the first one.
     */
    synchronized int setLogin(JSONObject reply) {
        // A reply without a result field also yields 2, so it reads the same as no reply at all.
        if (null == reply) return 2;
        int result = reply.optInt("result", 2);
        resultMessage = reply.optString("message");
        // On a non-zero result only the message is updated; the profile fields and the car list
        // keep their previous values.
        if (0 != result) return result;

        taxiKind = reply.optString("taxiKind");
        taxiCompanyName = reply.optString("companyName");
        driverName = reply.optString("driverName");
        carKind = reply.optString("carKind");
        cars = ServerRequest.items(reply, "cars");
        // Example: stored car empty, cars [A, B] selects A; stored B stays B. An empty car list
        // leaves the stored car untouched.
        if (!cars.isEmpty() && !cars.contains(CarSetting.getInstance().getCarNo()))
            CarSetting.getInstance().setCarNo(cars.get(0));
        return result;
    }

    public synchronized String getTaxiKind() { return taxiKind; }
    public synchronized String getTaxiCompanyName() { return taxiCompanyName; }
    public synchronized String getDriverName() { return driverName; }
    public synchronized String getCarKind() { return carKind; }
    /**
     * Returns the list itself, not a copy; setLogin replaces the list instead of changing it.
     */
    public synchronized ArrayList<String> getCars() { return cars; }
    /**
     * Choosing only makes sense with at least two cars.
     */
    public synchronized boolean isCarSelectEnabled() { return cars.size() > 1; }
    public synchronized String getResultMessage() { return resultMessage; }
    synchronized void setResultMessage(String resultMessage) { this.resultMessage = resultMessage; }
}
