package com.iflytek.cloud;

/** Stand-in for iFlytek's result codes. */
public class ErrorCode {
    public static final int SUCCESS = 0;
}
