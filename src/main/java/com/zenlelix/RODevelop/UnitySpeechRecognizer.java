/*
 * Wraps a cloud dictation recognizer for Unity. The constructor registers the app id and creates
 * the recognizer, and setParam configures it only once the SDK reports a successful init.
 * InitSpeechRecognizer sets where the audio is saved, and startRecognizerHandler clears earlier
 * text and starts listening. Partial results collect in mIatResults, keyed by their sn field. On
 * the last result the saved audio is converted to MP3 and the joined text goes to the Unity object
 * SpeechRecognizer, which also receives volume levels as they change.
 */
package com.zenlelix.RODevelop;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.unity3d.player.UnityPlayer;
import com.zenlelix.androidlame.Encode;

import java.io.BufferedOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitySpeechRecognizer {
    static Context mContext;
    private static String TAG = UnitySpeechRecognizer.class.getSimpleName();
    private String app_id = "YOUR_APP_ID";
    private SpeechRecognizer mIat;
    private String mPath;
    private String mAudioFormat = "wav";
    /**
     * LinkedHashMap keeps insertion order, so the joined text follows arrival order; a repeated sn
     * replaces its text in place.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    BufferedOutputStream outputStream;
    private static final int OUTPUT_STREAM_BUFFER = 8 * 1024;

    public UnitySpeechRecognizer(Context con) {
        SpeechUtility.createUtility(con, SpeechConstant.APPID + "=" + app_id);
        // Init finishes asynchronously in mInitListener, which is where the parameters get
        // applied.
        mIat = SpeechRecognizer.createRecognizer(con, mInitListener);
    }

    public void InitSpeechRecognizer(String filePath) {
        Log.d(TAG, "音频保存路径：" + filePath);
        mPath = filePath;
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, filePath);
    }

    public void startRecognizerHandler() {
        mIatResults.clear();
        // Returns a code at once; the text arrives later through mRecognizerListener.
        int ret = mIat.startListening(mRecognizerListener);
        if (ret != ErrorCode.SUCCESS) {
            Log.e(TAG, "听写失败,错误码：" + ret);
        } else {
            Log.d(TAG, "听写成功");
        }
    }

    public void stopRecognizerHandler()
    {
        mIat.stopListening();
        Log.d(TAG,"停止听写");
    }

    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                Log.e(TAG, "初始化失败，错误码：" + code);
            } else {
                // setParam runs only after a successful init; a failed init leaves it unrun.
                setParam();
            }
        }
    };

    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
            Log.d(TAG, "开始说话");
        }

        @Override
        public void onError(SpeechError error) {
            Log.e(TAG, error.getPlainDescription(true));
        }

        @Override
        public void onEndOfSpeech() {
            Log.e(TAG, "结束说话");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.d(TAG, results.getResultString());
            saveResult(results);
            if (isLast) {

                // Replaces only a trailing .wav, so /a/rec.wav becomes /a/rec.mp3.
                String destPath = mPath.replaceAll("\\.wav$",".mp3");

                Encode.convertomp3(mPath,destPath);


                StringBuffer resultBuffer = new StringBuffer();
                // Joins the pieces in arrival order.
                for (String key : mIatResults.keySet()) {
                    resultBuffer.append(mIatResults.get(key));
                }
                UnityPlayer.UnitySendMessage("SpeechRecognizer", "SetResult", resultBuffer.toString());
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // The volume is sent as text because UnitySendMessage carries only strings.
            UnityPlayer.UnitySendMessage("SpeechRecognizer", "VolumeChanged", String.valueOf(volume));
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };


    private void saveResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());
        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // optString gives an empty string when sn is absent; a parse failure leaves sn null,
            // which the map stores as its single null key.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mIatResults.put(sn, text);
    }

    public void setParam() {
        mIat.setParameter(SpeechConstant.PARAMS, null);
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
        mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
        mIat.setParameter(SpeechConstant.VAD_BOS, "3000");
        mIat.setParameter(SpeechConstant.VAD_EOS, "3000");
        mIat.setParameter(SpeechConstant.ASR_PTT, "1");
        mIat.setParameter(SpeechConstant.AUDIO_FORMAT, mAudioFormat);
        mIat.setParameter(SpeechConstant.SAMPLE_RATE, "16000");
    }

    public void Destroy() {
        // Cancelling stops any running session before destroy frees the recognizer.
        mIat.cancel();
        mIat.destroy();
    }
}
