/*
 * Three static startup hooks for context, item list and JSON config; each body is empty, so calls
 * have no effect.
 */
package com.bririlix.animalsound;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartupHelper {

    public static void setupContext(Context context) {
    }

    public static void setupItems(Context context, JSONArray list) {
    }

    public static void setupConfig(JSONObject config) {
    }
}
