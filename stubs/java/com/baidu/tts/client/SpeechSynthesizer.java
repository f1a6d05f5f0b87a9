// Stand-in for Baidu TTS's SpeechSynthesizer (com.baidu.tts.client, a cloud speech service not reachable here): logs each text it is asked to speak (tag "SpeechSynthesizer") and plays it out in time on the main thread, reporting start and finish to its listener.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_VOLUME = "vol";

    private static final String TAG = "SpeechSynthesizer";
    /** How long an utterance takes: a pause before it, then a time per character. */
    private static final long START_DELAY_MS = 100;
    private static final long MS_PER_CHAR = 150;
    private static final long MIN_SPEECH_MS = 500;
    private static final int ERROR_NOT_INITIALIZED = -1;

    private static SpeechSynthesizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private Context context;
    private SpeechSynthesizerListener listener;
    private String appId;
    private TtsMode mode;
    private int nextUtterance;
    /** Utterances queue up: each starts when the one before has finished. */
    private long busyUntil;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public int initTts(TtsMode mode) {
        this.mode = mode;
        Log.i(TAG, "initTts mode=" + mode + " appId=" + appId + " params=" + params);
        return 0;
    }

    public int loadModel(String textModelPath, String speechModelPath) {
        params.put(PARAM_TTS_TEXT_MODEL_FILE, textModelPath);
        params.put(PARAM_TTS_SPEECH_MODEL_FILE, speechModelPath);
        return 0;
    }

    /** Queues the text; returns 0, or a negative code (also sent to onError) when not initialised. */
    public synchronized int speak(final String text) {
        final String utteranceId = String.valueOf(nextUtterance++);
        if (mode == null) {
            final SpeechError error = new SpeechError(ERROR_NOT_INITIALIZED, "initTts has not been called");
            Log.i(TAG, "speak refused (" + error.description + "): " + text);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(utteranceId, error);
                    }
                }
            });
            return ERROR_NOT_INITIALIZED;
        }
        Log.i(TAG, "speak: " + text);
        long start = Math.max(SystemClock.uptimeMillis(), busyUntil) + START_DELAY_MS;
        long length = Math.max(MIN_SPEECH_MS, MS_PER_CHAR * (text == null ? 0 : text.length()));
        busyUntil = start + length;
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSpeechStart(utteranceId);
                }
            }
        }, start);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSpeechFinish(utteranceId);
                }
            }
        }, busyUntil);
        return 0;
    }

    /** Drops what is being spoken and everything queued. */
    public synchronized int stop() {
        Log.i(TAG, "stop");
        handler.removeCallbacksAndMessages(null);
        busyUntil = 0;
        return 0;
    }

    public synchronized void release() {
        stop();
        mode = null;
        listener = null;
        context = null;
        Log.i(TAG, "release");
    }
}
