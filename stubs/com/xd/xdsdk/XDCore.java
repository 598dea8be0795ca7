package com.xd.xdsdk;

import android.util.Log;

import com.xd.sdklib.helper.XDUser;

/**
 * Stand-in for XD's SDK core, a sign-in service that can't be had here. The WeChat app id comes
 * from the system property xd.wx.appid; wxLogin signs in a WeChat user that is no guest.
 */
public class XDCore {
    private static XDCore instance;

    public static synchronized XDCore getInstance() {
        if (instance == null) {
            instance = new XDCore();
        }
        return instance;
    }

    public static boolean isInited() {
        return instance != null;
    }

    public static String getWXAppId() {
        return System.getProperty("xd.wx.appid", "wx0000000000000000");
    }

    public void wxLogin(String code, String type) {
        Log.i("XDCore", "wxLogin " + code + " " + type);
        XDUser.login(new XDUser(false));
    }
}
