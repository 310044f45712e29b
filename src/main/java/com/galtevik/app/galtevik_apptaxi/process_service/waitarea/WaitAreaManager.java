/*
 * Keeps shared wait-area state: a replaceable list of WaitAreaItem entries read by index, plus the
 * current area's code, flag, type and name. Every method is synchronized on the single instance,
 * so list reads and field updates from different threads do not interleave. reset clears the area
 * fields but leaves the item list in place.
 */
package com.galtevik.app.galtevik_apptaxi.process_service.waitarea;

import com.galtevik.app.galtevik_apptaxi.util.AppLogger;
import com.galtevik.app.galtevik_apptaxi.process_activity.model.WaitAreaItem;

import java.util.ArrayList;

public class WaitAreaManager {
    private static WaitAreaManager instance;
    /**
     * Null until setItems, so the count is 0 and the index getters return "" or 0. setItems stores
     * the caller's list reference as is.
     */
    private ArrayList<WaitAreaItem> items = null;
    private short   code = 0;
    private boolean flag = false;
    private byte    type = 0;
    private String name = "";

    WaitAreaManager() { }

    public static WaitAreaManager getInstance() {
        synchronized (WaitAreaManager.class) {
            if (instance == null) instance = new WaitAreaManager();
        }
        return instance;
    }

    public synchronized int getItemCount() {
        if (null != items) return items.size();
        return 0;
    }
    public synchronized String getItemName(int index) {
        // An index at or past the end returns "" instead of throwing; getItemNumber and
        // getItemExtra return 0 the same way.
        if (null != items && items.size()>index ) {
            return items.get(index).getName();
        }
        return "";
    }
    public synchronized void setItems(ArrayList<WaitAreaItem> itemList) {
        items = itemList;
    }

    public synchronized boolean setWaitArea(short code, boolean flag, byte type, String name) {
        boolean bChange = false;
        // name is not compared. For example, with code 5, flag false and type 1 stored,
        // setWaitArea(5, false, 1, "B") still stores "B" but returns false and logs nothing.
        if (this.code != code || this.flag != flag || this.type != type) {
            bChange = true;
        }
        this.code = code;
        this.flag = flag;
        this.type = type;
        this.name = name;

        if (true == bChange) {
            AppLogger.log("setWaitArea [%s,%d,%s]", this.name, this.type, this.flag);
        }
        return bChange;
    }
    public synchronized int getItemNumber(int index) {
        if( null != items && items.size()>index) {
            return items.get(index).getNumber();
        }
        return 0;
    }

    public synchronized short getCode() { return this.code; }
    public synchronized int getItemExtra(int index) {
        if (null != items && items.size() > index) {
            return items.get(index).getExtra();
        }
        return 0;
    }
    public synchronized boolean getFlag() { return this.flag; }
    public synchronized byte getType() { return this.type; }
    public synchronized String getName() { return this.name; }

    /**
     * Restores the four area fields to their initial values; the item list is untouched.
     */
    public synchronized void reset() {
        this.code = 0;
        this.flag = false;
        this.type = 0;
        this.name = "";
    }
}
