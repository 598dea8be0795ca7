package org.dalvedor.snow.firebaseapp;

/* Automatically generated file. DO NOT MODIFY */
public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int gcm_defaultSenderId = 0x7f0a001e;
        public static final int google_api_key = 0x7f0a001f;
        public static final int google_app_id = 0x7f0a0020;
        public static final int google_crash_reporting_api_key = 0x7f0a0021;
        public static final int google_storage_bucket = 0x7f0a0022;
        public static final int project_id = 0x7f0a0023;
    }
}
