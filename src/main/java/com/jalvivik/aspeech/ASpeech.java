/*
 * Sends speech requests to one of two engines chosen when init is called: the Baidu synthesizer
 * wrapper or Android's built-in TextToSpeech. A single shared instance stores the chosen
 * SpeechType. The speak, loopSpeak, stop and release methods each check that type and pass the
 * call to the matching engine. init must run before the other methods, because the system engine
 * is only created there.
 */
package com.jalvivik.aspeech;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.util.Locale;

public class ASpeech {

    /**
     * Created lazily by getInstance under a class lock, so that concurrent first calls still
     * produce one object.
     */
    private static ASpeech instance;

    /**
     * Android engine, created only when init is called with SYSTEM; it stays null otherwise.
     */
    TextToSpeech tts;
    /**
     * Engine picked by the last init call; while it is null, no forwarding branch matches and
     * every call does nothing.
     */
    SpeechType speechType;


    private ASpeech() {

    }

    public static ASpeech getInstance() {
        if (instance == null) {
            synchronized (ASpeech.class) {
                if (instance == null) {
                    instance = new ASpeech();
                }
            }
        }
        return instance;
    }


    public void init(Context context, SpeechType speechType, String appID, String apikey, String secretkey) {
        this.speechType = speechType;
        if (speechType == SpeechType.BAIDU) {
            BaiduTtsSpeakUtil.getInstance().initBaduTTS(context, appID, apikey, secretkey);
        }

        if (speechType == SpeechType.SYSTEM) {
            // Calling init again shuts down the previous engine before building a new one, so two
            // engines are not held at once.
            if (tts != null) {
                tts.shutdown();
            }
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        // The two setLanguage calls run in order, so Chinese, set last, is the
                        // language left active; the US English result is only used for the
                        // availability check.
                        int resultEN = tts.setLanguage(Locale.US);
                        int resultCH = tts.setLanguage(Locale.CHINESE);
                        if (resultEN == TextToSpeech.LANG_MISSING_DATA
                                || resultEN == TextToSpeech.LANG_NOT_SUPPORTED || resultCH == TextToSpeech.LANG_MISSING_DATA
                                || resultCH == TextToSpeech.LANG_NOT_SUPPORTED) {
                            // A missing or unsupported language only shows a short toast; pitch
                            // and rate are still applied below.
                            Toast.makeText(context, "数据丢失或不支持", Toast.LENGTH_SHORT).show();
                        }
                        tts.setPitch(0.1f);    // 参数为浮点数，控制声音的音调
                        tts.setSpeechRate(0.8f);  // 参数为浮点数，控制语速，1.0为普通速度
                    }
                }
            });
        }
    }

    public void speak(String msg) {
        if (msg != null && !msg.equals("")) {
            if (speechType == SpeechType.BAIDU) {
                BaiduTtsSpeakUtil.getInstance().speak(msg);
            }
            if (speechType == SpeechType.SYSTEM) {
                // QUEUE_FLUSH drops any utterance still queued or playing, so a new message
                // interrupts the current one.
                tts.speak(msg, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }

    public void loopSpeak(String msg) {
        if (msg != null && !msg.equals("")) {
            if (speechType == SpeechType.BAIDU) {
                BaiduTtsSpeakUtil.getInstance().loopSpeak(msg);
            }
            // The system engine does not repeat: the message is spoken once, exactly as in speak.
            if (speechType == SpeechType.SYSTEM) {
                tts.speak(msg, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }

    public void release() {
        if (speechType == SpeechType.BAIDU) {
            BaiduTtsSpeakUtil.getInstance().release();
        }

        if (speechType == SpeechType.SYSTEM) {
            tts.shutdown();
        }
    }

    public void stop() {
        if (speechType == SpeechType.BAIDU) {
            BaiduTtsSpeakUtil.getInstance().stop();
        }
        if (speechType == SpeechType.SYSTEM) {
            tts.stop();
        }
    }
}
