/*
 * Joins the first candidate word, "w", of each "ws" entry into one string, and returns "" whenever
 * the JSON lacks that shape.
 */
package com.zenlelix.RODevelop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reads the text out of the speech recognizer's JSON results. */
public class JsonParser {
    // The first candidate word of each "ws" entry, in order; "" for text that isn't such JSON.
    public static String parseIatResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // Only cw[0] is taken, so cw [明天, 今天] yields 明天; an empty ws array gives "".
                ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            // One bad entry discards the words already read, not just that entry.
            return "";
        }
        return ret.toString();
    }
}
