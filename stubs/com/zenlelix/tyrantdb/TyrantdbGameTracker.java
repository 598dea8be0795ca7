package com.zenlelix.tyrantdb;

import android.util.Log;

import java.util.Arrays;

/** Stand-in for the TyrantDB analytics and ad-conversion tracker: it logs what it is handed. */
public class TyrantdbGameTracker {
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("TyrantdbGameTracker", requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }
}
