/*
 * Copies a string to the Android clipboard on the UI thread of Unity's current activity.
 */
package com.zenlelix.RODevelop;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class Clipboard {
	// 拷贝指定文字到剪切板
	public static int CopyToClipBoard(final String contents) {
		try {
			Runnable copyRun = new Runnable() {
                @Override
                public void run() {
                	ClipboardManager cm = (ClipboardManager)
                			UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                	cm.setPrimaryClip(ClipData.newPlainText("Copied Text", contents));
                }
            };
            
            // Returns 0 once the copy is queued, not once it is done; -1 only when scheduling
            // throws, such as when currentActivity is null.
            UnityPlayer.currentActivity.runOnUiThread(copyRun);
            
            return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return -1;
	}
}
