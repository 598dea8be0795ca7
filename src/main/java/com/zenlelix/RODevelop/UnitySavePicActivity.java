/*
 * Bridges a Unity game to Android services. onCreate fills the static fields (context, storage,
 * speech recognizer, package name, handler) that the static methods called from Unity rely on, so
 * those methods work only after the activity is created. Image picking runs as a chain of activity
 * results: the camera or album result goes to CropImage, and the crop result comes back as Base64
 * JPEG text to the Unity object ImageCrop. An IP lookup runs on a worker thread and is posted
 * through mHandler to the main thread, which forwards it to Unity. Battery state is cached by a
 * receiver, while the storage, brightness and config readers answer directly.
 */
package com.zenlelix.RODevelop;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aliyun.security.yunceng.android.sdk.YunCeng;
import com.aliyun.security.yunceng.android.sdk.exception.YunCengException;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zenlelix.XDApkTool;
import com.zenlelix.tyrantdb.TyrantdbGameTracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class UnitySavePicActivity extends UnityPlayerActivity {
    static ExternalStorage mStorage;
    BatteryReceiver batteryReceiver = null;
    static UnitySpeechRecognizer mSpeechRecognizer;
    /**
     * Static so that static methods such as savePictureFileToDCIM can reach a context; it is set
     * in onCreate.
     */
    static Context mContext;
    static String packageName;
    static int MsgType_GetIp = 1000;
    /**
     * Target object for the IP reply; each getNextIpByGroupName call overwrites it, so overlapping
     * requests all reply to the latest name.
     */
    static String gameObjectName;
    /**
     * Written by BatteryReceiver on each battery broadcast and read by the static getters; both
     * keep their defaults until the first broadcast.
     */
    static private boolean isBatteryCharge = false;
    static private int batteryPct;
    private static Handler mHandler;
    /**
     * Crop output size in pixels, set by OpenAlbum and read by CropImage; the camera path uses
     * whatever was last set, which is 128 by default.
     */
    private int _Width = 128;
    private int _Height = 128;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext        = this;
        mStorage        = new ExternalStorage(this);
        mSpeechRecognizer = new UnitySpeechRecognizer(this);
        packageName = this.getPackageName();
        batteryReceiver = new BatteryReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so registering also delivers the current battery state
        // right away.
        this.registerReceiver(batteryReceiver, filter);

        initAliYunSdk();

    }

    private void initAliYunSdk() {
        // A Handler built without a looper binds to the thread running onCreate, the main thread,
        // so handleMessage runs there whichever thread sends.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MsgType_GetIp) {
                    // A null IP from the SDK fails this check, and Unity then gets no reply.
                    if (msg.obj instanceof String) {
                        UnityPlayer.UnitySendMessage(gameObjectName, "handleAndroidAliGetIp", (String) msg.obj);
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Uri uri = null;
        // Album and crop results need data; the camera may return none because it writes to
        // EXTRA_OUTPUT, so only the camera result goes on without data.
        if (data == null && requestCode != CAMERA) {
            return;
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA) {
                uri = data == null ? null : data.getData();
                if (uri == null) {
                    // With EXTRA_OUTPUT set, the camera writes the photo there and often returns
                    // no URI.
                    uri = cameraPhotoUri();
                }
                CropImage(uri);
            }
            if (requestCode == ALBUM) {
                uri = data.getData();
                if (uri != null) {
                    CropImage(uri);
                }
            }
            if (requestCode == CROP) {
                // The return-data extra set in CropImage makes the cropped bitmap come back in the
                // "data" extra rather than as a file.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap bitmap = extras.getParcelable("data");
                    UnityPlayer.UnitySendMessage("ImageCrop", "ChooseComplete", getBitmapStrBase64(bitmap));
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    //
    // Saves photo to external storage
    //
    public static boolean savePictureFileToDCIM(String inPath) {
        // The millisecond clock both names the copy and fills DATE_TAKEN; a clock of 123 gives
        // RO-123.jpg.
        long startTime = System.currentTimeMillis();
        String newTitle = "RO-" + Long.toString(startTime);
        String mediaPath = mStorage.getMediaPath();

        String outPathFolder = mediaPath + "/" + "RO";
        String outPathName = outPathFolder + "/" + newTitle + ".jpg";

        File folder = new File(outPathFolder);
        if (!folder.exists()) {
            // mkdir creates only the last folder, so the media path itself must already exist.
            folder.mkdir();
        }

        // The copy is registered only if it reports success; otherwise the method returns false.
        boolean copied = FileHelper.copyFile(new File(inPath), outPathName);

        if (copied) {
            ContentValues values = new ContentValues(7);
            values.put(MediaStore.Images.Media.TITLE, newTitle);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, newTitle + ".jpg");
            values.put(MediaStore.Images.Media.DATE_TAKEN, startTime);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.ORIENTATION, 0);
            // DATA points the media row at the copy's absolute path.
            values.put(MediaStore.Images.ImageColumns.DATA, outPathName);
            // The copy's size in bytes.
            values.put(MediaStore.Images.ImageColumns.SIZE, new File(outPathName).length());

            // Adds the copy to the shared images collection so media queries can find it.
            mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            return true;
        } else {
            return false;
        }
    }

    public static void getNextIpByGroupName(final String groupName, final String currentGameObjectName) {
        gameObjectName = currentGameObjectName;
        // The SDK lookup runs off the caller's thread, and its reply comes back through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String currentIp = "";
                try {
                    currentIp = YunCeng.getNextIpByGroupName(groupName);
                } catch (YunCengException e) {
                    e.printStackTrace();
                } finally {
                    Message msg = new Message();
                    msg.what = MsgType_GetIp;
                    msg.obj = currentIp;
                    mHandler.sendMessage(msg);
                }

            }
        }).start();
    }

    //---------------------------------------------------------------------
    // Speech recognition
    //---------------------------------------------------------------------
    public void InitSpeechRecognizer(String filePath) {
        // These three methods delegate to the single recognizer built in onCreate.
        mSpeechRecognizer.InitSpeechRecognizer(filePath);
    }

    public void startRecognizerHandler() {
        mSpeechRecognizer.startRecognizerHandler();
    }

    public void stopRecognizerHandler() {
        mSpeechRecognizer.stopRecognizerHandler();
    }

    //---------------------------------------------------------------------
    // Get Sys Battery Pct
    //---------------------------------------------------------------------
    public static int GetSysBatteryPct() {
        // Returns the value cached by BatteryReceiver, not a fresh reading.
        return batteryPct;
    }

    //---------------------------------------------------------------------
    // Get Sys Battery Is Charge
    //---------------------------------------------------------------------
    public static boolean GetSysBatteryIsCharge() {
        return isBatteryCharge;
    }


    public static String GetPackageName() {
        return packageName;
    }


    /**
     * 设置当前Activity的亮度
     */
    public void SetCurrentBrightness(final float f) {
        // Window attributes are changed on the UI thread; runOnUiThread posts the change there, so
        // any thread can call this. Values run from 0 to 1, and a negative value falls back to the
        // system brightness.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 获取屏幕的亮度
     */
    public float GetSysScreenBrightness() {
        int screenBrightness = 100; //亮度值默认100
        try {
            // The setting runs from 0 to 255; any failure keeps the default.
            screenBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {

        }
        // Scales to the 0 to 1 range that SetCurrentBrightness takes: 255 gives 1.0, and the
        // default 100 gives about 0.39.
        return screenBrightness / 255f;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recognizer and unregisters the receiver that onCreate set up.
        mSpeechRecognizer.Destroy();
        this.unregisterReceiver(batteryReceiver);
    }

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Level is multiplied by 100 before dividing by scale so integer division keeps
            // precision: level 45 on scale 50 gives 4500 / 50 = 90.
            batteryPct = (intent.getExtras().getInt(BatteryManager.EXTRA_LEVEL, -1) * 100 / intent.getExtras().getInt(BatteryManager.EXTRA_SCALE, -1));
            // Only the CHARGING status counts; FULL and other statuses read as not charging.
            isBatteryCharge = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING;
        }
    }

    public long totalDataMemory() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        // The cast makes the product a long; 4096-byte blocks times 1,000,000 blocks is
        // 4,096,000,000, past the int range.
        return (long) stat.getBlockCount() * stat.getBlockSize();
    }

    public long freeDataMemory() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        // Free blocks include those reserved for the system, while the available variant counts
        // only blocks an app may use, so it can be smaller.
        return (long) stat.getFreeBlocks() * stat.getBlockSize();
    }

    public long availableDataMemory() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    public long busyDataMemory() {
        // Busy space is total minus free, so reserved blocks count as free: 1,000 total and 300
        // free blocks give 700 busy.
        return totalDataMemory() - freeDataMemory();
    }

    public long totalInternalMemory() {
        // The root directory is the system partition, so these methods measure it rather than app
        // data.
        StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        return (long) stat.getBlockCount() * stat.getBlockSize();
    }

    public long freeInternalMemory() {
        StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        return (long) stat.getFreeBlocks() * stat.getBlockSize();
    }

    public long availableInternalMemory() {
        StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    public long busyInternalMemory() {
        return totalInternalMemory() - freeInternalMemory();
    }

    public long totalExternalMemory() {
        // The external methods measure primary shared storage.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        return (long) stat.getBlockCount() * stat.getBlockSize();
    }

    public long freeExternalMemory() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        return (long) stat.getFreeBlocks() * stat.getBlockSize();
    }

    public long availableExternalMemory() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    public long busyExternalMemory() {
        return totalExternalMemory() - freeExternalMemory();
    }

    public void externalStorageState() {
        // Only logs the state under the tag AndroidNative; callers get nothing back.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            Log.i ("AndroidNative","read and write");
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            Log.i ("AndroidNative","read");
        } else if (Environment.MEDIA_REMOVED.equals(state)) {
            Log.i ("AndroidNative","removed");
        } else if (Environment.MEDIA_UNMOUNTED.equals(state)) {
            Log.i ("AndroidNative","unmounted");
        } else {
            Log.i ("AndroidNative","no external storage");
        }
    }

    //---------------------------------------------------------------------
    // 权限申请结果回调（同时转发给统计SDK）
    //---------------------------------------------------------------------
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Android calls it with the answer to requestPermissions. The tracker sees every result
        // before the album check.
        TyrantdbGameTracker.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSIONS_REQUEST_ALBUM) {
            // Reads index 0 because OpenAlbum asks for one permission only. A cancelled request
            // gives no results and counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A grant resumes the album opening that OpenAlbum deferred, with the size it
                // already stored.
                _OpenAlbum();
            }else{
                Toast.makeText(this, "已拒绝相册权限申请！", Toast.LENGTH_SHORT).show();
            }
        }
    }




    //---------------------------------------------------------------------
    // 读取Apk中写入的全部键值对（键在偶数位，值在奇数位）
    //---------------------------------------------------------------------
    public String[] GetAllKeyValueFromApkToolWriting(){
        Map<String,String> map = XDApkTool.getMap(this, "config.properties");
        // A null map from the config reader gives a null array.
        if(map != null) {
            // Keys go at even indices and values at odd ones, so {a=1, b=2} becomes [a, 1, b, 2];
            // the pairing depends on keySet and values walking the map in the same order.
            String[] result = new String[map.size()*2];
            int index = 0;
            Set<String> set = map.keySet();
            for (String key : set) {
                if(index >= result.length){
                    break;
                }
                result[index] = key;
                index += 2;
            }

            // The second pass fills the odd slots 1, 3, 5 and so on with values.
            index = 1;
            Collection<String> valueMap = map.values();
            for (String value : valueMap) {
                if(index >= result.length){
                    break;
                }
                result[index] = value;
                index += 2;
            }

            return result;
        }
        return null;
    }



    //---------------------------------------------------------------------
    // 打开相机
    //---------------------------------------------------------------------
    public void OpenCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full photo to temp.jpg on external storage, and onActivityResult
        // falls back to this same URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri());
        startActivityForResult(intent, CAMERA);
    }

    private static Uri cameraPhotoUri() {
        // The name is fixed, so each capture overwrites the last one.
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
    }

    //---------------------------------------------------------------------
    // 打开相册
    //---------------------------------------------------------------------
    public void OpenAlbum(int width,int height) {
        _Width = width;
        _Height = height;

        //检查权限(NEED_PERMISSION)是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Opening the album waits for onRequestPermissionsResult with
            // PERMISSIONS_REQUEST_ALBUM.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_ALBUM);
        }else {
            //已经有权限
            _OpenAlbum();
        }
    }

    private void _OpenAlbum(){
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // Picks from the shared images collection, allowing any image MIME type.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_TYPE);
        startActivityForResult(intent, ALBUM);
    }

    //---------------------------------------------------------------------
    // 裁剪
    //---------------------------------------------------------------------
    public void CropImage(Uri uri) {
        // Uses the camera app's crop action; the 1:1 aspect and the stored output size shape the
        // result, so OpenAlbum(256, 256) yields a 256 by 256 square.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_TYPE);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", _Width);
        intent.putExtra("outputY", _Height);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP);
    }

    public String getBitmapStrBase64(Bitmap bitmap) {
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail at the cost of size, and DEFAULT Base64 output
        // includes line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
        return Base64.encodeToString(bStream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Request codes must stay distinct, because onActivityResult and onRequestPermissionsResult
     * branch on them.
     */
    public static final int CAMERA = 1;
    public static final int ALBUM = 2;
    public static final int CROP = 3;
    public static final int PERMISSIONS_REQUEST_ALBUM = 10;


    private static final String IMAGE_TYPE = "image/*";


}
