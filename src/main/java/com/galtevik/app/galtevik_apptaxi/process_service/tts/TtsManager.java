/*
 * Holds one process-wide TextToSpeech engine. init creates it once, and its asynchronous callback
 * sets Korean speech at normal pitch and rate and records success. speak plays text only after
 * that success, and shutdown stops and releases the engine.
 */
package com.galtevik.app.galtevik_apptaxi.process_service.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;

public class TtsManager {
    public static TtsManager instance;
    private TextToSpeech 	tts = null;
    /**
     * Stays -1 until onInit reports SUCCESS, so speak calls made before the callback arrives are
     * dropped silently.
     */
    private int 			initStatus = -1;

    public static TtsManager getInstance() {
        synchronized (TtsManager.class) {
            if (instance == null) instance = new TtsManager();
        }
        return instance;
    }
    public void init(Context context) {
        if (null == this.tts ) {
            // Initialize text-to-speech. This is an asynchronous operation.
            // The OnInitListener (second argument) is called after initialization completes.
            tts = new TextToSpeech(context,
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {
                            tts.setLanguage(Locale.KOREA);
                            tts.setPitch(1.0f);
                            tts.setSpeechRate(1.0f);
                            // Recorded only after language, pitch and rate are applied, so speak
                            // never uses a half-configured engine.
                            initStatus = status;
                        }
                    }
                }
            );
        }
    }
    public void speak(String text) {
        if (initStatus!=TextToSpeech.SUCCESS) return;

        HashMap<String, String> params = new HashMap<>();
        // The text doubles as the utterance id; QUEUE_FLUSH below drops anything still queued or
        // playing.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);
        if(null!=tts) tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);

    }

    public void shutdown() {
        if (null != this.tts) {
            this.tts.stop();
            this.tts.shutdown();
            // Clearing the reference lets a later init build a fresh engine.
            this.tts = null;
        }
    }
}
