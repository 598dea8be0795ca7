package com.aliyun.security.yunceng.android.sdk.exception;

/** Stand-in for the game shield's error: the group asked for is not known. */
public class YunCengException extends Exception {
    public YunCengException(String message) {
        super(message);
    }
}
