package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for iFlytek's dictation, a cloud service with the microphone. A run or a test plays both
 * through getRecognizer(): getListener() takes volume, result JSON and errors, and the recording
 * goes where getParameter(ASR_AUDIO_PATH) says.
 */
public class SpeechRecognizer {
    private static SpeechRecognizer recognizer;
    private final Map<String, String> parameters = new HashMap<>();
    private RecognizerListener listener;

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        recognizer = new SpeechRecognizer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initListener.onInit(ErrorCode.SUCCESS);
            }
        });
        return recognizer;
    }

    public static SpeechRecognizer getRecognizer() {
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            parameters.clear();
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public RecognizerListener getListener() {
        return listener;
    }

    /**
     * Calls onBeginOfSpeech at once, before returning; iFlytek calls it later, when recording
     * starts.
     */
    public int startListening(RecognizerListener recognizerListener) {
        listener = recognizerListener;
        listener.onBeginOfSpeech();
        return ErrorCode.SUCCESS;
    }

    /**
     * No result follows here, unlike iFlytek, unless one is sent through getListener().
     */
    public void stopListening() {
        if (listener != null) {
            listener.onEndOfSpeech();
        }
    }

    public void cancel() {
        listener = null;
    }

    public boolean destroy() {
        listener = null;
        recognizer = null;
        return true;
    }
}
