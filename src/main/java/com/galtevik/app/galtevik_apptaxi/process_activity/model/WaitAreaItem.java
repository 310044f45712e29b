/*
 * Immutable record of one wait area as read from the server reply: a name, a number and an extra
 * value, all set once in the constructor.
 */
package com.galtevik.app.galtevik_apptaxi.process_activity.model;

public class WaitAreaItem {
    private final String name;
    private final int number;
    private final int extra;

    public WaitAreaItem(String name, int number, int extra) {
        this.name = name;
        this.number = number;
        this.extra = extra;
    }

    public String getName() { return name; }
    public int getNumber() { return number; }
    public int getExtra() { return extra; }
}
