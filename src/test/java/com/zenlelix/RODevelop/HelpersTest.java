/*
 * Robolectric tests for the small helpers Unity calls: Clipboard, FileHelper and SnowPushHelper.
 * The clipboard and push checks start the launcher activity first through
 * UnitySavePicActivityTest.start. The push token is read back from what reached Unity, via
 * waitForUnity.
 */
package com.zenlelix.RODevelop;

import static com.zenlelix.RODevelop.UnitySavePicActivityTest.start;
import static com.zenlelix.RODevelop.UnitySavePicActivityTest.waitForUnity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.dalvedor.snow.push.SnowPushHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void copyToClipBoard() throws Exception {
        Activity activity = start();
        // The main looper is idled before the clip is read, so work the helper posted to the main
        // thread has run.
        assertEquals(0, Clipboard.CopyToClipBoard("邀请码 RO-42"));
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 RO-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void fileHelper() throws Exception {
        File dir = Files.createTempDirectory("files").toFile();
        // 2500 bytes from Random(1) give the same payload on every run.
        byte[] bytes = new byte[2500];
        new Random(1).nextBytes(bytes);
        File src = new File(dir, "src.bin");
        Files.write(src.toPath(), bytes);
        File dst = new File(dir, "dst.bin");
        // dst already holds three bytes, so the byte equality below shows copyFile overwrites
        // instead of appending.
        Files.write(dst.toPath(), new byte[]{1, 2, 3});

        assertTrue(FileHelper.copyFile(src, dst.getPath()));
        assertArrayEquals(bytes, Files.readAllBytes(dst.toPath()));
        // A missing source gives false rather than an exception.
        assertFalse(FileHelper.copyFile(new File(dir, "none.bin"), new File(dir, "out.bin").getPath()));

        File nested = new File(dir, "a/b/c");
        assertTrue(nested.mkdirs());
        Files.write(new File(nested, "f.txt").toPath(), bytes);
        // A plain file gives false; a tree three levels deep with a file at the bottom gives true
        // and its top folder is gone afterwards.
        assertFalse(FileHelper.deleteDir(src));
        assertTrue(FileHelper.deleteDir(new File(dir, "a")));
        assertFalse(new File(dir, "a").exists());
    }

    @Test
    public void pushHelper() throws Exception {
        Activity activity = start();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // createChannel returns true, and the channel then carries the given name and description.
        assertTrue(SnowPushHelper.createChannel(activity, "news", "活动", "活动通知"));
        NotificationChannel channel = manager.getNotificationChannel("news");
        assertEquals("活动", channel.getName());
        assertEquals("活动通知", channel.getDescription());

        // The shadow's switch drives notificationsEnabled both ways.
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(SnowPushHelper.notificationsEnabled(activity));
        shadowOf(manager).setNotificationsEnabled(true);
        assertTrue(SnowPushHelper.notificationsEnabled(activity));

        // openSettings starts the app notification settings screen with this package as
        // EXTRA_APP_PACKAGE.
        SnowPushHelper.openSettings(activity);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.zenlelix.RODevelop", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        SnowPushHelper.fetchFcmToken("Push");
        // The token arrives later as the Unity line Push.OnFcmToken(...) holding 36 hex digits and
        // dashes; (?s) lets .* span the newline-separated lines.
        assertTrue(waitForUnity("Push.").matches("(?s).*Push\\.OnFcmToken\\([0-9a-f-]{36}\\).*"));
    }
}
