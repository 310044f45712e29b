/*
 * An Android service whose binder answers IGalteVikService calls by fetching the
 * TaxiServiceController singleton afresh on each call. onCreate initialises the TTS engine with
 * this service as context before starting the controller, and onDestroy stops the controller
 * before shutting the TTS down. Events are therefore handled only while the service exists, and
 * never after speech has been shut down.
 */
package com.galtevik.app.galtevik_apptaxi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galtevik.app.galtevik_apptaxi.process_service.TaxiServiceController;
import com.galtevik.app.galtevik_apptaxi.process_service.tts.TtsManager;

/**
 * The on-duty service; its binder hands every call to TaxiServiceController.
 */
public class GalteVikService extends Service {
    private final IGalteVikService.Stub binder = new IGalteVikService.Stub() {
        @Override
        public void registerCallback(GalteVikListener listener) { controller().registerCallback(listener); }
        @Override
        public void unregisterCallback(GalteVikListener listener) { controller().unregisterCallback(listener); }
        @Override
        public boolean isDriving() { return controller().isDriving(); }
        @Override
        public boolean isActive() { return controller().isActive(); }
        @Override
        public boolean isOnBoard() { return controller().isOnBoard(); }
        @Override
        public int getWaitCount() { return controller().getWaitCount(); }
        @Override
        public boolean isWaitAreaEntered() { return controller().isWaitAreaEntered(); }
        @Override
        public String getWaitAreaName() { return controller().getWaitAreaName(); }
        @Override
        public int getWaitOrder() { return controller().getWaitOrder(); }
        // Client messages are queued through postEvent onto the controller's event thread, so the
        // binder call returns at once and messages are handled in arrival order; they are dropped
        // while the controller is stopped.
        @Override
        public void sendMessage(int what, int arg1, int arg2) { controller().postEvent(what, arg1, arg2); }
    };

    private static TaxiServiceController controller() { return TaxiServiceController.getInstance(); }

    @Override
    public void onCreate() {
        super.onCreate();
        TtsManager.getInstance().init(this);
        controller().start();
    }

    @Override
    public IBinder onBind(Intent intent) { return binder; }

    @Override
    public void onDestroy() {
        controller().stop();
        TtsManager.getInstance().shutdown();
        super.onDestroy();
    }
}
