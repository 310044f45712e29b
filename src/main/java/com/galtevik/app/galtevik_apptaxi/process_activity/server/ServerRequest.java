/*
 * Builds GET URLs from the configured server address plus a path, sends them with short timeouts
 * and parses the whole body as one JSON object. Every network or parse failure is logged and
 * becomes a null reply, which each caller turns into its own failure value. The threaded requests
 * post 9999/1 before waiting and 9999/2 after it, and only then post their result message.
 */
package com.galtevik.app.galtevik_apptaxi.process_activity.server;

import com.galtevik.app.galtevik_apptaxi.AppConfig;
import com.galtevik.app.galtevik_apptaxi.util.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Requests to the dispatch server: GET with query parameters, a JSON object in reply. The
 * screen's requests run on a thread of their own and answer through DriverInfo's handler; the
 * others block and are called off the main thread.
 */
public class ServerRequest {

    /**
     * params are name, value pairs. Returns null when no reply came.
     */
    private static JSONObject send(String path, String... params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder url = new StringBuilder(AppConfig.getInstance().getServerAddress()).append(path);
            // Names are appended as given and only values are URL-encoded; with an odd number of
            // arguments the last name is ignored. Example: ("carNo", "a b") appends "?carNo=a+b".
            for (int i = 0; i + 1 < params.length; i += 2) {
                url.append(0 == i ? '?' : '&').append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            // Connecting gives up after 3 s and any single read after 5 s without data; either
            // failure ends in the IOException branch and a null reply.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(5000);

            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            // Lines are joined without their line breaks, which the JSON parser does not need.
            for (String line; null != (line = reader.readLine()); ) body.append(line);
            reader.close();
            return new JSONObject(body.toString());
        } catch (IOException | JSONException e) {
            AppLogger.log("ServerRequest %s [%s]", path, e.toString());
            return null;
        } finally {
            // Runs on success and on failure, so every connection is released.
            if (null != connection) connection.disconnect();
        }
    }

    /**
     * Read on each request, so a phone number set later is used by the next request.
     */
    private static String phone() { return AppConfig.getInstance().getPhoneNumber(); }

    /**
     * Answers 9998/1 with the result: 0 logged in, 1 not registered, 2 no reply.
     */
    public static void requestLogin() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DriverInfo info = DriverInfo.getInstance();
                info.sendMessage(9999, 1, 0);
                int result = info.setLogin(send("/login", "phone", phone()));
                info.sendMessage(9999, 2, 0);
                // The result comes from setLogin, so DriverInfo already holds the new profile or
                // message when the handler receives it.
                info.sendMessage(9998, 1, result);
            }
        }).start();
    }

    /**
     * Answers 9999/41 when the server has a newer version code than versionCode, else 9999/43.
     */
    public static void requestVersionCheck(final String packageName, final String versionCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = send("/version", "package", packageName, "versionCode", versionCode);
                // A reply without versionCode counts as 0, so, like no reply, it is not newer.
                // Example: server 12 against local "11" posts 41.
                boolean newer = null != reply && reply.optInt("versionCode") > Integer.parseInt(versionCode);
                DriverInfo.getInstance().sendMessage(9999, newer ? 41 : 43, 0);
            }
        }).start();
    }

    /**
     * Answers 9998/3 with the result, 0 when duty may start; the server's message goes to
     * DriverInfo.
     */
    public static void requestCallStart(final String carNo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DriverInfo info = DriverInfo.getInstance();
                info.sendMessage(9999, 1, 0);
                JSONObject reply = send("/callstart", "phone", phone(), "carNo", carNo);
                // The message is stored before the answer is posted so the handler reads the new
                // one; with no reply the message is cleared to empty.
                info.setResultMessage(null == reply ? "" : reply.optString("message"));
                info.sendMessage(9999, 2, 0);
                // As in login, no reply or a missing result field gives 2.
                info.sendMessage(9998, 3, null == reply ? 2 : reply.optInt("result", 2));
            }
        }).start();
    }

    public static JSONObject requestWaitArea() { return send("/waitarea", "phone", phone()); }

    public static JSONObject requestWaitOrder(int code) {
        // The int is turned into text because send takes only string pairs.
        return send("/waitorder", "phone", phone(), "code", "" + code);
    }

    public static JSONObject requestCall() { return send("/call", "phone", phone()); }

    /**
     * board 2 takes the passenger on, 1 lets them off and ends the trip.
     */
    public static JSONObject requestBoard(int board, int kind) {
        return send("/board", "phone", phone(), "board", "" + board, "kind", "" + kind);
    }

    public static ArrayList<String> requestNotices() { return items(send("/notice"), "items"); }

    public static ArrayList<String> requestHistory() { return items(send("/history", "phone", phone()), "items"); }

    /**
     * The strings in reply's array called name; none when there was no reply.
     */
    static ArrayList<String> items(JSONObject reply, String name) {
        ArrayList<String> items = new ArrayList<>();
        JSONArray array = null == reply ? null : reply.optJSONArray(name);
        // Elements that are not strings are converted to text by optString; a missing field, or
        // one that is not an array, gives an empty list.
        for (int i = 0; null != array && i < array.length(); i++) items.add(array.optString(i));
        return items;
    }
}
