/*
 * Receives WeChat SDK callbacks and routes them by response type. onCreate builds the WeChat API
 * handle from the app id that XDCore supplies, and onNewIntent reuses that handle, so both launch
 * and repeat intents reach onResp. Share results go to the package's MYWXEntryActivity when it
 * resolves. Login results are handled only while no formal account is logged in: a success code
 * goes to XDCore.wxLogin, and cancel or denial closes the progress bar. With a formal account
 * logged in, the activity is left open.
 */
package com.zenlelix.RODevelop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xd.sdklib.helper.XDUser;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

/**
 * 微信回调
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned instance is discarded, and the call runs before the static getWXAppId
        // lookup.
        XDCore.getInstance();
        api = WXAPIFactory.createWXAPI(this, XDCore.getWXAppId(), false);
        // handleIntent parses the SDK payload from the intent and calls back onReq or onResp on
        // this instance.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Without setIntent, getIntent() in onResp would still return the launch intent and
        // forward stale extras.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendMessageToWX.Resp) {
            String className = this.getPackageName()+".wxapi.MYWXEntryActivity";
            Intent myIntent = new Intent();
            myIntent.setClassName(this.getPackageName(), className);
            // If the package declares no such activity, the share result is dropped, but the
            // activity still finishes.
            if(myIntent.resolveActivity(this.getPackageManager()) != null){
                // Copies the current intent's extras, which carry the SDK response, into the
                // forwarded intent.
                myIntent.putExtras(getIntent());
                startActivity(myIntent);
            }
            finish();
            return;
        }else if((resp instanceof  SendAuth.Resp)){
            //微信登录回调
            if(!XDPlatform.isLoggedIn() || XDUser.getUser().isGuester()){
                XDPlatform.isIn3rdActivity = false;
                // Error codes other than these three only reach finish() below.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        SendAuth.Resp res = (SendAuth.Resp) resp;
                        String codeString = res.code;
                        Log.d("微信code",codeString);
                        XDCore.getInstance().wxLogin(codeString, "app");
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        XDPlatform.dismissProgressBar();
                        Log.d("微信登录","ERR_USER_CANCEL");
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        XDPlatform.dismissProgressBar();
                        Log.d("微信登录","ERR_AUTH_DENIED");
                        break;
                }
            } else {
                // 已用正式账号登录时不处理，也不关闭页面
                return;
            }
        }
        // Reached by auth results while logged out or as a guest, and by response types other than
        // share.
        finish();
    }

}
