/*
 * Opens the installed APK as a zip, reads one properties entry under META-INF and copies its pairs
 * into a HashMap. An unreadable APK, a missing entry or a read error all give null, so callers
 * must tell null apart from an empty map.
 */
package com.zenlelix;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Reads what a packaging tool wrote into the installed APK. */
public class XDApkTool {
    // The pairs of the properties file META-INF/<name> in the APK; null when it can't be read.
    public static Map<String, String> getMap(Context context, String name) {
        // sourceDir is the APK path from ApplicationInfo, and the tests point it at a zip they
        // build. try-with-resources closes the zip on every return, including the null ones.
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            ZipEntry entry = apk.getEntry("META-INF/" + name);
            if (entry == null) {
                return null;
            }
            Properties properties = new Properties();
            // Reading through a UTF-8 Reader keeps non-ASCII values intact, where Properties.load
            // on a raw stream would read ISO-8859-1.
            try (Reader reader = new InputStreamReader(apk.getInputStream(entry), StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
            Map<String, String> map = new HashMap<String, String>();
            // Only keys and values that are Strings are copied; the HashMap keeps no order.
            for (String key : properties.stringPropertyNames()) {
                map.put(key, properties.getProperty(key));
            }
            return map;
        } catch (IOException e) {
            return null;
        }
    }
}
