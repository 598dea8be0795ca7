/*
 * Robolectric tests of WeChat sharing and of WXEntryActivity, which receives WeChat's answers.
 * shared() calls XDWXShare.share, waits for the activity start aimed at WeChat's package, and
 * rebuilds the SendMessageToWX.Req from its extras so each field can be checked. answer() goes the
 * other way: it packs a BaseResp as WeChat would, sends it through MMessageActV2 and builds
 * WXEntryActivity from the intent that starts.
 */
package com.zenlelix.RODevelop;

import static com.zenlelix.RODevelop.UnitySavePicActivityTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.xd.sdklib.helper.XDUser;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;
import com.xd.xdsdk.share.XDWXShare;
import com.xd.xdsdk.share.XDWXShareObject;
import com.zenlelix.RODevelop.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        XDUser.login(null);
    }

    /**
     * Sharing may finish on another thread, so this polls every 10 ms, idling the main looper, for
     * up to 500 rounds. If nothing starts, sent stays null and the next line throws
     * NullPointerException.
     */
    SendMessageToWX.Req shared(XDWXShareObject content) throws InterruptedException {
        XDWXShare.share(content);
        Intent sent = null;
        for (int i = 0; i < 500 && sent == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            sent = shadowOf(app).getNextStartedActivity();
        }
        // The start must target WeChat's package, com.tencent.mm.
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // Req's Bundle constructor reads back what the SDK wrote into the extras.
        return new SendMessageToWX.Req(sent.getExtras());
    }

    /**
     * Each kind gets a title and description tagged with its type, such as 标题3 for video, so a
     * wrong mapping shows up.
     */
    static XDWXShareObject content(int type, int scene) {
        XDWXShareObject content = new XDWXShareObject();
        content.setType(type);
        content.setScene(scene);
        content.setTitle("标题" + type);
        content.setDescription("描述" + type);
        return content;
    }

    @Test
    public void shareEachKind() throws Exception {
        start();
        // XDCore's static instance is cleared by reflection; a share with no instance must start
        // nothing, which is checked after a 200 ms wait.
        Field core = XDCore.class.getDeclaredField("instance");
        core.setAccessible(true);
        core.set(null, null);
        XDWXShare.share(content(0, 0));
        Thread.sleep(200);
        assertNull(shadowOf(app).getNextStartedActivity());

        // A new instance lets the shares below go through.
        XDCore.getInstance();
        Bitmap thumb = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The same thumbnail as a PNG file, for the thumbPath route.
        File thumbFile = new File(app.getCacheDir(), "thumb.png");
        try (FileOutputStream out = new FileOutputStream(thumbFile)) {
            thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        XDWXShareObject text = content(0, SendMessageToWX.Req.WXSceneTimeline);
        text.setText("一起来玩");
        SendMessageToWX.Req req = shared(text);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("标题0", req.message.title);
        assertEquals("描述0", req.message.description);
        // Type 0 becomes a WXTextObject carrying the text.
        assertEquals("一起来玩", ((WXTextObject) req.message.mediaObject).text);

        XDWXShareObject image = content(1, SendMessageToWX.Req.WXSceneSession);
        image.setImageData(new byte[]{1, 2, 3});
        image.setThumbData(thumb);
        req = shared(image);
        assertEquals("标题1", req.message.title);
        assertArrayEquals(new byte[]{1, 2, 3}, ((WXImageObject) req.message.mediaObject).imageData);
        // The Bitmap thumbnail arrives as bytes starting with 0x89, the first byte of a PNG.
        assertEquals((byte) 0x89, req.message.thumbData[0]);

        XDWXShareObject music = content(2, SendMessageToWX.Req.WXSceneFavorite);
        music.setMusicUrl("http://localhost/song.mp3");
        music.setThumbPath(thumbFile.getPath());
        req = shared(music);
        assertEquals(SendMessageToWX.Req.WXSceneFavorite, req.scene);
        assertEquals("http://localhost/song.mp3", ((WXMusicObject) req.message.mediaObject).musicUrl);
        // A thumbPath thumbnail is read from the file and attached as well.
        assertNotNull(req.message.thumbData);

        XDWXShareObject video = content(3, 0);
        video.setVideoUrl("http://localhost/video.mp4");
        req = shared(video);
        assertEquals("描述3", req.message.description);
        assertEquals("http://localhost/video.mp4", ((WXVideoObject) req.message.mediaObject).videoUrl);

        XDWXShareObject web = content(4, 0);
        web.setWebPageUrl("http://localhost/event");
        web.setThumbData(thumb);
        req = shared(web);
        assertEquals("http://localhost/event", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertNotNull(req.message.thumbData);
    }

    /**
     * NATIVE graphics makes BitmapFactory really decode, so a file that isn't an image fails
     * instead of giving a placeholder bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unreadableThumbFailsTheShare() throws Exception {
        start();
        XDCore.getInstance();
        final String[] failure = new String[1];
        // The latch sits in an array so the anonymous callback sees the new latch made for the
        // second share.
        final CountDownLatch[] done = {new CountDownLatch(1)};
        XDWXShare.setWXShareCallBack(new XDWXShare.XDWXShareCallback() {
            @Override public void onWXShareSucceed() {}
            // Failures report through this callback with a message naming the exception.
            @Override public void onWXShareFailed(String fmsg) {
                failure[0] = fmsg;
                done[0].countDown();
            }
        });
        XDWXShareObject music = content(2, 0);
        // A missing thumbnail file fails the share with FileNotFoundException in the message.
        music.setThumbPath(new File(app.getCacheDir(), "none.png").getPath());
        XDWXShare.share(music);
        assertTrue(done[0].await(5, TimeUnit.SECONDS));
        assertTrue(failure[0].contains("FileNotFoundException"));

        File notImage = new File(app.getCacheDir(), "notes.png");
        // A file that exists but isn't an image fails with IOException in the message instead.
        Files.write(notImage.toPath(), "not a picture".getBytes());
        music.setThumbPath(notImage.getPath());
        // A new latch is needed because the first one has already reached zero.
        done[0] = new CountDownLatch(1);
        XDWXShare.share(music);
        assertTrue(done[0].await(5, TimeUnit.SECONDS));
        assertTrue(failure[0].contains("IOException"));
    }

    /** WXEntryActivity started by the intent that WeChat sends with its answer. */
    WXEntryActivity answer(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // The answer is packed the way WeChat sends one: the response fields, the token key, this
        // app's WXEntryActivity as target, and a content uri carrying the app id.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.content = "weixin://sendresp?appid=" + XDCore.getWXAppId();
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // MMessageActV2.send starts an activity; its intent is taken from the shadow and used to
        // build WXEntryActivity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    /**
     * A login answer whose code includes the error code, such as code-0 for ERR_OK.
     */
    static SendAuth.Resp login(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "code-" + errCode;
        return resp;
    }

    @Test
    public void loginAnswers() {
        // With a third-party screen marked open, a cancel or a denial each logs one XDPlatform
        // line, clears the mark and leaves the user logged out; the activity finishes either way.
        XDPlatform.isIn3rdActivity = true;
        assertTrue(answer(login(BaseResp.ErrCode.ERR_USER_CANCEL)).isFinishing());
        assertTrue(answer(login(BaseResp.ErrCode.ERR_AUTH_DENIED)).isFinishing());
        assertEquals(2, ShadowLog.getLogsForTag("XDPlatform").size());
        assertFalse(XDPlatform.isIn3rdActivity);
        assertFalse(XDPlatform.isLoggedIn());

        // An OK answer logs the code under XDCore and logs the user in.
        assertTrue(answer(login(BaseResp.ErrCode.ERR_OK)).isFinishing());
        assertEquals("wxLogin code-0 app", ShadowLog.getLogsForTag("XDCore").get(0).msg);
        assertTrue(XDPlatform.isLoggedIn());

        // A second OK while logged in isn't passed to XDCore again, and the activity stays open.
        assertFalse(answer(login(BaseResp.ErrCode.ERR_OK)).isFinishing());
        assertEquals(1, ShadowLog.getLogsForTag("XDCore").size());
    }

    @Test
    public void shareAnswerFinishes() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // A share answer finishes the entry activity and starts MYWXEntryActivity.
        WXEntryActivity activity = answer(resp);
        assertTrue(activity.isFinishing());
        Intent handedOn = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zenlelix.RODevelop.wxapi.MYWXEntryActivity", handedOn.getComponent().getClassName());
    }
}
