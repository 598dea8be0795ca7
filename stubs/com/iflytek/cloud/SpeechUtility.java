package com.iflytek.cloud;

import android.content.Context;

/** Stand-in for iFlytek's set-up, which has nothing to set up here. */
public class SpeechUtility {
    public static SpeechUtility createUtility(Context context, String settings) {
        return new SpeechUtility();
    }
}
