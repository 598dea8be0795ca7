/*
 * Runs the jump3r command-line encoder in-process with --silent and reports a zero exit code as
 * true.
 */
package com.zenlelix.androidlame;

import android.util.Log;

import de.sciss.jump3r.Main;

import java.io.IOException;

/** Turns the speech recogniser's WAV recordings into MP3. */
public class Encode {
    // True when the MP3 was written.
    public static boolean convertomp3(String wavPath, String mp3Path) {
        try {
            return new Main().run(new String[]{"--silent", wavPath, mp3Path}) == 0;
        } catch (IOException e) {
            Log.e("Encode", "convertomp3 failed", e);
            return false;
        }
    }
}
