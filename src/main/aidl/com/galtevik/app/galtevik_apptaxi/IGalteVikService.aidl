package com.galtevik.app.galtevik_apptaxi;

import com.galtevik.app.galtevik_apptaxi.GalteVikListener;

// MainActivity's view of the on-duty service.
interface IGalteVikService {
    void registerCallback(GalteVikListener listener);
    void unregisterCallback(GalteVikListener listener);
    boolean isDriving();
    boolean isActive();
    boolean isOnBoard();
    int getWaitCount();
    boolean isWaitAreaEntered();
    String getWaitAreaName();
    int getWaitOrder();
    void sendMessage(int what, int arg1, int arg2);
}
