package com.xd.sdklib.helper.api;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.xd.xdsdk.XDCore;

/** Stand-in for XD's holder of WeChat's API: the real IWXAPI, made once for XD's app id. */
public class WXAPIHelper {
    private static IWXAPI wxApi;

    public static synchronized IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, XDCore.getWXAppId(), false);
        }
        return wxApi;
    }
}
