/*
 * Walks through the app instead of asserting: it starts the launcher activity, calls the entry
 * points Unity scripts use, prints each call with its result, and at the end prints every message
 * logged for Unity. Calls that answer through Unity print a placeholder, and their replies appear
 * in the final dump.
 */
package com.zenlelix.RODevelop;

import static com.zenlelix.RODevelop.UnitySavePicActivityTest.start;
import static com.zenlelix.RODevelop.UnitySavePicActivityTest.waitForUnity;

import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.share.XDWXShare;
import com.xd.xdsdk.share.XDWXShareObject;

import org.dalvedor.snow.push.SnowPushHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (mvn -Pstart test): Android starts the launcher activity, then this plays Unity's
 * scripts, calling a few entry points and printing what they returned and what reached Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    /**
     * One output line per call, in the form call -> result.
     */
    static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }

    @Test
    public void playUnity() throws Exception {
        UnitySavePicActivity activity = start();
        print("GetPackageName()", UnitySavePicActivity.GetPackageName());
        print("Clipboard.CopyToClipBoard(\"RO-42\")", Clipboard.CopyToClipBoard("RO-42"));

        // A real 64x48 JPEG in the cache directory gives savePictureFileToDCIM a file to copy.
        File picture = new File(activity.getCacheDir(), "screenshot.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registering MediaRows under MediaStore's authority records the inserted row so it can be
        // printed.
        UnitySavePicActivityTest.MediaRows media = new UnitySavePicActivityTest.MediaRows();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        print("savePictureFileToDCIM(\"" + picture + "\")", UnitySavePicActivity.savePictureFileToDCIM(picture.getPath()));
        print("  MediaStore row", media.rows);
        print("GetSysScreenBrightness()", activity.GetSysScreenBrightness());

        // Address groups are given through this system property before the call, in name=ip,ip
        // form.
        System.setProperty("yunceng.groups", "game=127.0.0.1,127.0.0.2");
        UnitySavePicActivity.getNextIpByGroupName("game", "NetManager");
        print("getNextIpByGroupName(\"game\", \"NetManager\")", "(answers through Unity)");

        // An XDCore instance must exist before sharing; WeChatTest shows that a share without one
        // starts nothing.
        XDCore.getInstance();
        XDWXShareObject text = new XDWXShareObject();
        text.setText("一起来玩");
        XDWXShare.share(text);
        print("XDWXShare.share(text)", "(sent to WeChat)");

        SnowPushHelper.fetchFcmToken("PushManager");
        print("SnowPushHelper.fetchFcmToken(\"PushManager\")", "(answers through Unity)");

        System.out.println("Messages that reached Unity:");
        // Waits up to about five seconds for the NetManager reply to be logged, then prints all
        // Unity lines.
        System.out.print(waitForUnity("NetManager."));
    }
}
