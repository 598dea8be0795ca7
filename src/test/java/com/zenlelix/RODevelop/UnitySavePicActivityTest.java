/*
 * Robolectric tests of UnitySavePicActivity, the launcher activity Unity talks to, together with
 * helpers other test classes import: start, unity, waitForUnity, MediaRows and
 * assertCroppedToUnity. Messages to Unity are seen as log lines under tag "Unity", so every check
 * on what Unity got reads ShadowLog after idling the main looper. Picture and crop flows are
 * driven by answering the activity's started intents with receiveResult. Storage figures come from
 * ShadowStatFs and battery figures from broadcasts.
 */
package com.zenlelix.RODevelop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UnitySavePicActivityTest {
    Application app;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so app is read again before every test.
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity that the manifest names, as Android does. */
    static UnitySavePicActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the package manager, as the home screen would get it, so
        // the test follows whatever activity the manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded by name from the intent; the cast below throws ClassCastException if
        // the manifest names anything but UnitySavePicActivity.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and visible in order, so the activity is fully
        // running when returned.
        return (UnitySavePicActivity) Robolectric.buildActivity(type, launch).setup().get();
    }

    /** What reached Unity, one "object.method(text)" line a message. */
    static String unity() {
        // Idling first runs messages already posted to the main thread, so their Unity lines are
        // in the log before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder sent = new StringBuilder();
        // Lines keep logging order and each ends with a newline, so tests can match consecutive
        // messages as one substring.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            sent.append(item.msg).append('\n');
        }
        return sent.toString();
    }

    /**
     * Polls unity() every 10 ms, at most 500 times (about five seconds), until part shows up, then
     * returns the whole log either way; a timeout doesn't fail, so callers must check the result.
     */
    static String waitForUnity(String part) throws InterruptedException {
        for (int i = 0; i < 500 && !unity().contains(part); i++) {
            Thread.sleep(10);
        }
        return unity();
    }

    /** MediaStore as a device with legacy storage keeps it, where rows may name their _data path. */
    public static class MediaRows extends ContentProvider {
        /**
         * Every inserted ContentValues in order, so rows.get(0) is the first insert.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Queries answer null; only inserts are checked.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Returns uri with the new row count appended, so the first row gets id 1 and the second
         * id 2.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { rows.add(values); return ContentUris.withAppendedId(uri, rows.size()); }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void savePictureFileToDCIM() throws Exception {
        start();
        MediaRows media = new MediaRows();
        // Once registered, this provider takes MediaStore inserts for the rest of the test.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        File picture = new File(app.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 6x4 JPEG keeps the file tiny but real, so the byte comparison and SIZE check mean
            // something.
            Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        assertTrue(UnitySavePicActivity.savePictureFileToDCIM(picture.getPath()));

        // The copy should be the only file in DCIM/RO, named RO-<digits>.jpg.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "RO").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("RO-\\d+\\.jpg"));
        // Equal bytes show the file is copied, not re-encoded.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(saved[0].toPath()));
        // The row gives the copy's full path as _data, the display name with .jpg, the title
        // without it, image/jpeg, and the source file's length as size.
        ContentValues row = media.rows.get(0);
        assertEquals(saved[0].getPath(), row.getAsString(MediaStore.Images.ImageColumns.DATA));
        assertEquals(saved[0].getName(), row.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals(saved[0].getName().replace(".jpg", ""), row.getAsString(MediaStore.Images.Media.TITLE));
        assertEquals("image/jpeg", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals(picture.length(), (long) row.getAsLong(MediaStore.Images.ImageColumns.SIZE));

        // A missing source file gives false rather than an exception.
        assertFalse(UnitySavePicActivity.savePictureFileToDCIM(new File(app.getCacheDir(), "none.jpg").getPath()));
    }

    @Test
    public void getNextIpByGroupNameRepliesToTheLastObject() throws Exception {
        start();
        System.setProperty("yunceng.groups", "login=127.0.0.1,127.0.0.2");
        UnitySavePicActivity.getNextIpByGroupName("login", "Net");
        waitForUnity("Net.handleAndroidAliGetIp(127.0.0.1)");
        // The second call names another object, and the reply goes to Net2 with the next address;
        // waiting above keeps the two replies in order.
        UnitySavePicActivity.getNextIpByGroupName("login", "Net2");
        assertTrue(waitForUnity("Net2.").contains("Net2.handleAndroidAliGetIp(127.0.0.2)"));

        // An unknown group still answers, with empty parentheses for no address.
        UnitySavePicActivity.getNextIpByGroupName("nowhere", "Net3");
        assertTrue(waitForUnity("Net3.").contains("Net3.handleAndroidAliGetIp()"));
    }

    @Test
    public void speechRecognition() throws Exception {
        UnitySavePicActivity activity = start();
        File wav = new File(app.getCacheDir(), "speech.wav");
        // The recognizer records to this WAV path, and the MP3 is expected beside it as
        // speech.mp3.
        activity.InitSpeechRecognizer(wav.getPath());
        activity.startRecognizerHandler();

        // The recognizer the activity set up is fetched so the test can read its parameters and
        // drive its listener by hand.
        SpeechRecognizer cloud = SpeechRecognizer.getRecognizer();
        // A real WAV is written where ASR_AUDIO_PATH points, because the MP3 checked after the
        // final result is made from it.
        writeWav(new File(cloud.getParameter(SpeechConstant.ASR_AUDIO_PATH)));
        RecognizerListener listener = cloud.getListener();
        // Volume 7 should reach Unity as SpeechRecognizer.VolumeChanged(7).
        listener.onVolumeChanged(7, new byte[0]);
        // Results with the same sn replace each other, so 明天 replaces 今天, and sn 2 adds 天气. The
        // last result carries true, and the joined 明天天气 goes out as SetResult; because the
        // asserted lines are adjacent, no SetResult goes out for the partial results.
        listener.onResult(new RecognizerResult("{\"sn\":1,\"ws\":[{\"cw\":[{\"w\":\"今天\"}]}]}"), false);
        listener.onResult(new RecognizerResult("{\"sn\":1,\"ws\":[{\"cw\":[{\"w\":\"明天\"},{\"w\":\"今天\"}]}]}"), false);
        listener.onResult(new RecognizerResult("{\"sn\":2,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"天\"}]},{\"cw\":[{\"w\":\"气\"}]}]}"), true);

        assertTrue(unity().contains("SpeechRecognizer.VolumeChanged(7)\nSpeechRecognizer.SetResult(明天天气)\n"));
        byte[] mp3 = Files.readAllBytes(new File(app.getCacheDir(), "speech.mp3").toPath());
        // A first byte of 0xff matches an MP3 frame sync, so the file starts with encoded audio.
        assertEquals((byte) 0xff, mp3[0]);

        activity.stopRecognizerHandler();
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("UnitySpeechRecognizer");
        // The stop is checked by the line just before the last one under that tag, which is the
        // Chinese end-of-speech text.
        assertEquals("结束说话", logged.get(logged.size() - 2).msg);
    }

    /** A tenth of a second of a 16 kHz mono 16-bit tone. */
    static void writeWav(File file) throws Exception {
        // 1600 samples at 16000 Hz last 0.1 s; at 2 bytes each, the data chunk is 3200 bytes and
        // the RIFF size is 36 + 3200 = 3236.
        int samples = 1600;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // WAV is little-endian and DataOutputStream writes big-endian, hence every
            // reverseBytes.
            out.writeInt(Integer.reverseBytes(36 + samples * 2));
            out.writeBytes("WAVEfmt ");
            // fmt chunk: size 16, PCM format 1, one channel, 16000 Hz, byte rate 16000 × 2 =
            // 32000, block align 2, 16 bits per sample.
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(16000));
            out.writeInt(Integer.reverseBytes(32000));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples * 2));
            for (int i = 0; i < samples; i++) {
                // Amplitude 8000 stays well inside the 16-bit range, and a step of 1/8 radian per
                // sample gives a tone of 16000 / (2π × 8) ≈ 318 Hz.
                out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(i / 8.0))));
            }
        }
    }

    @Test
    public void battery() throws Exception {
        // The broadcast is sticky and sent before start, so the level is already there when the
        // activity registers; 57 of 100 gives 57.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 57).putExtra("scale", 100).putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
        start();
        assertEquals(57, UnitySavePicActivity.GetSysBatteryPct());
        assertTrue(UnitySavePicActivity.GetSysBatteryIsCharge());

        // A later plain broadcast updates the figures once the looper delivers it: 30 of 200 is 15
        // percent, discharging.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 30).putExtra("scale", 200).putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15, UnitySavePicActivity.GetSysBatteryPct());
        assertFalse(UnitySavePicActivity.GetSysBatteryIsCharge());
    }

    @Test
    public void getPackageName() throws Exception {
        start();
        assertEquals("com.zenlelix.RODevelop", UnitySavePicActivity.GetPackageName());
    }

    @Test
    public void brightness() throws Exception {
        UnitySavePicActivity activity = start();
        // The starting system brightness reads as 100, returned as 100/255; writing 51 gives
        // 51/255 = 0.2.
        assertEquals(100 / 255f, activity.GetSysScreenBrightness(), 1e-6);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        assertEquals(0.2f, activity.GetSysScreenBrightness(), 1e-6);

        // SetCurrentBrightness changes only this window's attributes, and only after the main
        // looper runs.
        activity.SetCurrentBrightness(0.3f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 1e-6);
    }

    @Test
    public void storageFigures() throws Exception {
        UnitySavePicActivity activity = start();
        // registerStats takes total, free and available blocks per volume, and ShadowStatFs
        // reports 4096-byte blocks. Busy is total minus free, so 1,000,000 − 300,000 = 700,000
        // blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 300_000, 200_000);
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 2_000, 500, 400);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 3_000_000, 1_000_000, 900_000);
        long block = 4096;

        assertEquals(1_000_000 * block, activity.totalDataMemory());
        assertEquals(300_000 * block, activity.freeDataMemory());
        assertEquals(200_000 * block, activity.availableDataMemory());
        assertEquals(700_000 * block, activity.busyDataMemory());
        // Internal figures come from the root directory's stats, data figures from the data
        // directory and external figures from external storage.
        assertEquals(2_000 * block, activity.totalInternalMemory());
        assertEquals(500 * block, activity.freeInternalMemory());
        assertEquals(400 * block, activity.availableInternalMemory());
        assertEquals(1_500 * block, activity.busyInternalMemory());
        assertEquals(3_000_000 * block, activity.totalExternalMemory());
        assertEquals(1_000_000 * block, activity.freeExternalMemory());
        assertEquals(900_000 * block, activity.availableExternalMemory());
        assertEquals(2_000_000 * block, activity.busyExternalMemory());
    }

    /**
     * Answers the picker or camera with the given intent, checks that the picture is cropped to
     * width x height, answers the crop, and checks that the bitmap reached Unity as Base64 JPEG.
     */
    static void assertCroppedToUnity(UnitySavePicActivity activity, Intent source, Intent answer, Uri picture, int width, int height) {
        // Hands the picker or camera an OK result; the activity should then start a crop for
        // result.
        shadowOf(activity).receiveResult(source, Activity.RESULT_OK, answer);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The crop uses the camera crop action on the chosen picture, with outputX and outputY
        // taken from the requested size.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picture, crop.getData());
        assertEquals(width, crop.getIntExtra("outputX", 0));
        assertEquals(height, crop.getIntExtra("outputY", 0));
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The crop answer carries the bitmap in the data extra.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        String sent = unity();
        // 25 is the length of "ImageCrop.ChooseComplete(", so the substring is the Base64 argument
        // up to the final parenthesis.
        String base64 = sent.substring(sent.indexOf("ImageCrop.ChooseComplete(") + 25, sent.lastIndexOf(')'));
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        // 0xff 0xd8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xff, jpeg[0]);
        assertEquals((byte) 0xd8, jpeg[1]);
    }

    @Test
    public void albumAsksForPermissionThenCrops() throws Exception {
        UnitySavePicActivity activity = start();
        // Without storage permission, OpenAlbum asks for WRITE_EXTERNAL_STORAGE under
        // PERMISSIONS_REQUEST_ALBUM instead of opening the picker.
        activity.OpenAlbum(300, 200);
        assertEquals(UnitySavePicActivity.PERMISSIONS_REQUEST_ALBUM, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);

        // A grant result (0 is PERMISSION_GRANTED) opens the picker and is also the first line
        // logged under TyrantdbGameTracker.
        activity.onRequestPermissionsResult(UnitySavePicActivity.PERMISSIONS_REQUEST_ALBUM, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("10 [android.permission.WRITE_EXTERNAL_STORAGE] [0]", ShadowLog.getLogsForTag("TyrantdbGameTracker").get(0).msg);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        Uri picked = Uri.parse("content://media/external/images/media/5");
        // The crop must work on the picked uri at the 300x200 size passed to OpenAlbum.
        assertCroppedToUnity(activity, pick, new Intent().setData(picked), picked, 300, 200);
    }

    @Test
    public void albumRefusedOrAlreadyAllowed() throws Exception {
        UnitySavePicActivity activity = start();
        // A refusal shows the Chinese toast and starts nothing.
        activity.onRequestPermissionsResult(UnitySavePicActivity.PERMISSIONS_REQUEST_ALBUM,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("已拒绝相册权限申请！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once the permission is held, OpenAlbum goes straight to the picker without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.OpenAlbum(64, 64);
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void cameraPhotoIsCropped() throws Exception {
        UnitySavePicActivity activity = start();
        // The camera needs no permission step and writes to temp.jpg at the root of external
        // storage.
        activity.OpenCamera();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "temp.jpg").getPath(), photo.getPath());

        // The camera writes to EXTRA_OUTPUT and answers with no intent.
        assertCroppedToUnity(activity, camera, null, photo, 128, 128);
    }

    @Test
    public void keyValuesWrittenIntoTheApk() throws Exception {
        UnitySavePicActivity activity = start();
        // Until sourceDir points at an APK holding META-INF/config.properties, the call gives
        // null.
        assertNull(activity.GetAllKeyValueFromApkToolWriting());

        File apk = new File(app.getCacheDir(), "tool.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/config.properties"));
            zip.write("channel=taptap\nversion=3\n".getBytes("UTF-8"));
        }
        // Pointing sourceDir at the hand-made zip changes which archive the next call reads.
        app.getApplicationInfo().sourceDir = apk.getPath();
        String[] pairs = activity.GetAllKeyValueFromApkToolWriting();
        Map<String, String> read = new HashMap<>();
        // Pairs come flattened as key, value, key, value, so two properties give 4 entries;
        // comparing as a map makes key order irrelevant.
        for (int i = 0; i < pairs.length; i += 2) {
            read.put(pairs[i], pairs[i + 1]);
        }
        assertEquals(4, pairs.length);
        assertEquals(Map.of("channel", "taptap", "version", "3"), read);
    }
}
