package com.zensatix.fd170.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.util.Locale;

/**
 * Spoken prompts (sport announcements, band events) through the system text-to-speech engine.
 * The engine starts with the first getInstance; a text asked for before it is ready is spoken
 * once it is.
 */
public class SpeechUtils {

    private static final String TAG = "SpeechUtils";
    private static SpeechUtils instance;

    private final TextToSpeech textToSpeech;
    private boolean ready;
    private String pendingText;

    private SpeechUtils(Context context) {
        textToSpeech = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                onEngineReady(status);
            }
        });
    }

    public static synchronized SpeechUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SpeechUtils(context);
        }
        return instance;
    }

    private synchronized void onEngineReady(int status) {
        if (status != TextToSpeech.SUCCESS) {
            LoggerUtil.e(TAG, "text to speech not available: " + status);
            return;
        }
        int result = textToSpeech.setLanguage(Locale.getDefault());
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            LoggerUtil.e(TAG, "language not supported: " + Locale.getDefault());
        }
        ready = true;
        if (pendingText != null) {
            speak(pendingText);
            pendingText = null;
        }
    }

    /**
     * Speaks the text, after what is being spoken; an empty text only starts the engine.
     */
    public synchronized void speakText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (ready) {
            speak(text);
        } else {
            pendingText = text;
        }
    }

    private void speak(String text) {
        textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, String.valueOf(System.currentTimeMillis()));
    }
}
