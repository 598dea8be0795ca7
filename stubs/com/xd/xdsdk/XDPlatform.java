package com.xd.xdsdk;

import android.util.Log;

import com.xd.sdklib.helper.XDUser;

/** Stand-in for XD's platform state: who is logged in, and its progress bar as a log line. */
public class XDPlatform {
    public static boolean isIn3rdActivity = false;

    public static boolean isLoggedIn() {
        return XDUser.getUser() != null;
    }

    public static void dismissProgressBar() {
        Log.i("XDPlatform", "dismissProgressBar");
    }
}
