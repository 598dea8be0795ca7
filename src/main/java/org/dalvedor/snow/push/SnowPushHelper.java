/*
 * Static helpers that connect Android notifications and Firebase Cloud Messaging to a Unity game.
 * They keep no state. The channel, permission and settings helpers act at once. fetchFcmToken
 * returns before the token arrives and reports the result later through UnitySendMessage, to
 * OnFcmToken or OnFcmError on the named Unity object.
 */
package org.dalvedor.snow.push;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.player.UnityPlayer;

public class SnowPushHelper {

    /** 建立通知通道 */
    public static boolean createChannel(Context ctx,
                                        String channelId,
                                        String channelName,
                                        String channelDescription) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // A false result means no NotificationManager was available, so no channel was created.
        if (nm == null) return false;

        // NotificationChannel exists only from API level 26. Re-creating an existing id updates
        // its name and description, but the importance given here applies only on first creation.
        NotificationChannel ch = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        ch.setDescription(channelDescription);
        nm.createNotificationChannel(ch);
        return true;
    }

    /** 目前系統通知權限是否開啟 */
    public static boolean notificationsEnabled(Context ctx) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Also false when the service is missing, so callers cannot tell that case from disabled
        // notifications.
        return nm != null && nm.areNotificationsEnabled();
    }

    /** 打開系統通知設定頁 */
    public static void openSettings(Activity act) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, act.getPackageName());
        // NEW_TASK starts the system settings page as its own task, separate from the Unity
        // activity's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivity(intent);
    }

    public static void fetchFcmToken(final String unityObj) {
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override public void onComplete(Task<String> task) {
                            try {
                                // A null or empty token is treated as a failure, not delivered.
                                if (task.isSuccessful() && task.getResult() != null && task.getResult().length() > 0) {
                                    UnityPlayer.UnitySendMessage(unityObj, "OnFcmToken", task.getResult());
                                } else {
                                    Exception e = task.getException();
                                    // String.valueOf turns a null message into "null". A fixed
                                    // text is sent when the task has no exception.
                                    UnityPlayer.UnitySendMessage(unityObj, "OnFcmError",
                                            e != null ? String.valueOf(e.getMessage()) : "沒有 token");
                                }
                            } catch (Throwable t) {}
                        }
                    });
        } catch (Throwable e) {
            try {
                // Covers failures thrown synchronously by getToken or addOnCompleteListener. If
                // this send fails too, it is ignored.
                UnityPlayer.UnitySendMessage(unityObj, "OnFcmError", String.valueOf(e.getMessage()));
            } catch (Throwable ignore) {}
        }
    }

}
