package com.iflytek.cloud;

/** Stand-in for iFlytek's callback that tells a recognizer is ready. */
public interface InitListener {
    void onInit(int code);
}
