/*
 * Keeps the on-duty flags, call info and wait order in volatile fields, and the wait areas in
 * WaitAreaManager. They change only on the HandlerThread that start creates, apart from stop
 * resetting them. Binder calls from GalteVikService read the state directly, while postEvent
 * queues events that handleEvent turns into blocking server requests. stop quits the thread and
 * clears every field, so a later start begins afresh and loads the wait areas again.
 */
package com.galtevik.app.galtevik_apptaxi.process_service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;

import com.galtevik.app.galtevik_apptaxi.GalteVikListener;
import com.galtevik.app.galtevik_apptaxi.process_activity.model.WaitAreaItem;
import com.galtevik.app.galtevik_apptaxi.process_activity.server.ServerRequest;
import com.galtevik.app.galtevik_apptaxi.process_service.tts.TtsManager;
import com.galtevik.app.galtevik_apptaxi.process_service.waitarea.WaitAreaManager;
import com.galtevik.app.galtevik_apptaxi.util.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The on-duty state that GalteVikService serves. Events are handled one at a time on the
 * controller's own thread; after each change the registered listener is told to redraw (9999/0),
 * or to come to the front (9999/3) when a call is dispatched.
 */
public class TaxiServiceController {
    private static TaxiServiceController instance;
    private HandlerThread thread = null;
    private Handler handler = null;
    /**
     * Written under the lock by binder threads but read without it by tell on the event thread,
     * hence volatile.
     */
    private volatile GalteVikListener listener = null;
    /**
     * These flags are written on the event thread and by stop and read from binder threads;
     * volatile makes each write visible at once.
     */
    private volatile boolean active = false;
    private volatile boolean driving = false;
    private volatile boolean onBoard = false;
    private volatile String callInfo = "";
    private volatile int waitOrder = 0;

    public static TaxiServiceController getInstance() {
        synchronized (TaxiServiceController.class) {
            if (instance == null) instance = new TaxiServiceController();
        }
        return instance;
    }

    /**
     * Starts the event thread and loads the wait areas.
     */
    public synchronized void start() {
        // A second start while running does nothing, so only one thread and one handler exist per
        // start and stop cycle.
        if (null != thread) return;
        thread = new HandlerThread("TaxiServiceController");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleEvent(msg.what, msg.arg1, msg.arg2);
            }
        };
        // Posted as the first job, so the wait areas load on the event thread before any event
        // queued later.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadWaitAreas();
            }
        });
    }

    public synchronized void stop() {
        // quit discards the messages still queued, so pending events are dropped instead of
        // handled after stop.
        if (null != thread) thread.quit();
        thread = null;
        handler = null;
        listener = null;
        active = driving = onBoard = false;
        callInfo = "";
        waitOrder = 0;
        WaitAreaManager.getInstance().reset();
    }

    /**
     * Events that come while the service is not running are dropped.
     */
    public synchronized void postEvent(int what, int arg1, int arg2) {
        AppLogger.log("postEvent[%d,%d,%d]", what, arg1, arg2);
        if (null != handler) handler.sendMessage(Message.obtain(handler, what, arg1, arg2));
    }

    public synchronized void registerCallback(GalteVikListener listener) { this.listener = listener; }

    /** Drops the listener only if it is still the given one, so a newer screen's stays. */
    public synchronized void unregisterCallback(GalteVikListener listener) {
        // The binders are compared rather than the interface objects, because each incoming call
        // can wrap the same client binder in a new proxy.
        if (null != this.listener && this.listener.asBinder() == listener.asBinder()) this.listener = null;
    }

    public boolean isActive() { return active; }
    public boolean isDriving() { return driving; }
    public boolean isOnBoard() { return onBoard; }
    public int getWaitCount() { return WaitAreaManager.getInstance().getItemCount(); }
    public boolean isWaitAreaEntered() { return WaitAreaManager.getInstance().getFlag(); }
    public String getWaitAreaName() { return WaitAreaManager.getInstance().getName(); }
    public int getWaitOrder() { return waitOrder; }

    private void handleEvent(int what, int arg1, int arg2) {
        // Only what 10000 and 10002 are handled; other codes, and other arg1 values under 10000,
        // are ignored.
        if (10000 == what) {
            if (4 == arg1) {
                // Repeats the last loaded call info without asking the server again.
                TtsManager.getInstance().speak(callInfo);
            } else if (15 == arg1) {
                requestWaitOrder();
            } else if (20 == arg1) {
                // 20 reloads the call and asks for a redraw; 23 also speaks the new info and asks
                // the screen to come to the front.
                loadCall();
                tell(0);
            } else if (23 == arg1) {
                loadCall();
                TtsManager.getInstance().speak(callInfo);
                tell(3);
            }
        } else if (10002 == what) {
            // arg1 is sent as the board value and arg2 as the kind.
            JSONObject reply = ServerRequest.requestBoard(arg1, arg2);
            // A missing result field counts as -1, so only an explicit 0 changes state; on failure
            // the listener is not told.
            if (null != reply && 0 == reply.optInt("result", -1)) {
                // 2 takes the passenger on; 1 lets them off, which ends the trip.
                onBoard = (2 == arg1);
                if (1 == arg1) {
                    active = driving = false;
                    callInfo = "";
                }
                tell(0);
            }
        }
    }

    private void loadWaitAreas() {
        JSONObject reply = ServerRequest.requestWaitArea();
        // With no reply the manager keeps its previous items and no redraw is sent.
        if (null == reply) return;
        ArrayList<WaitAreaItem> items = new ArrayList<>();
        JSONArray areas = reply.optJSONArray("areas");
        for (int i = 0; null != areas && i < areas.length(); i++) {
            JSONObject area = areas.optJSONObject(i);
            items.add(new WaitAreaItem(area.optString("name"), area.optInt("number"), area.optInt("extra")));
        }
        WaitAreaManager manager = WaitAreaManager.getInstance();
        manager.setItems(items);
        // The code is cast to short and the type to byte, so larger values wrap; for example a
        // code of 70000 is stored as 4464.
        manager.setWaitArea((short) reply.optInt("code"), reply.optBoolean("entered"),
                (byte) reply.optInt("type"), reply.optString("name"));
        waitOrder = reply.optInt("order");
        tell(0);
    }

    private void requestWaitOrder() {
        WaitAreaManager manager = WaitAreaManager.getInstance();
        JSONObject reply = ServerRequest.requestWaitOrder(manager.getCode());
        if (null != reply && 0 == reply.optInt("result", -1)) {
            // Marks the current area as entered and keeps its code, type and name.
            manager.setWaitArea(manager.getCode(), true, manager.getType(), manager.getName());
            waitOrder = reply.optInt("order");
            tell(0);
        }
    }

    /**
     * The driver's current call: state 0 none, 1 active, 2 driving.
     */
    private void loadCall() {
        JSONObject reply = ServerRequest.requestCall();
        if (null == reply) return;
        int state = reply.optInt("state");
        // Any state other than 1 or 2 clears both flags, and a missing state reads as 0.
        active = (1 == state);
        driving = (2 == state);
        callInfo = reply.optString("info");
    }

    private void tell(int arg1) {
        // Read once into a local so that an unregister on another thread cannot null it between
        // the check and the call.
        GalteVikListener target = listener;
        try {
            // A listener whose isAlive is false is skipped, and a RemoteException is only logged;
            // neither case unregisters the listener.
            if (null != target && target.isAlive()) target.onMessage(9999, arg1, 0);
        } catch (RemoteException e) {
            AppLogger.log("TaxiServiceController RemoteException[%s]", e.toString());
        }
    }
}
