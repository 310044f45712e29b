package com.galtevik.app.galtevik_apptaxi;

// The service tells the bound screen through this what to do (9999/0 redraw, 9999/3 to front).
interface GalteVikListener {
    void onMessage(int what, int arg1, int arg2);
    boolean isAlive();
}
