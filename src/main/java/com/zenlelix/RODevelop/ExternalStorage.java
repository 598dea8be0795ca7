/*
 * Finds the shared DCIM directory of external storage, creating it on the way, and returns its
 * absolute path.
 */
package com.zenlelix.RODevelop;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Where saved pictures go on external storage. */
public class ExternalStorage {
    public ExternalStorage(Context context) {
    }

    // The DCIM folder of external storage, made when missing.
    public String getMediaPath() {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The mkdirs result isn't checked, so the path is returned whether or not the folder could
        // be made.
        dcim.mkdirs();
        return dcim.getAbsolutePath();
    }
}
