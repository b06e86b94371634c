package com.bririlix.animalsound.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: one SharedPreferences file ("AppSettings") holding every value as a
 * String, so a number written with putInt can be read back with getInt or getLong. Keys and values
 * are stored as the callers pass them (most arrive already encoded by StringCodec).
 */
public class PrefsStore {

    private static PrefsStore instance;

    private final Context appContext;
    private final SharedPreferences prefs;

    private PrefsStore(Context appContext) {
        this.appContext = appContext;
        this.prefs = appContext.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
    }

    /**
     * Returns the shared instance, bound to the application context (made again if that changes).
     */
    public static synchronized PrefsStore get(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new PrefsStore(app);
        }
        return instance;
    }

    public static PrefsStore getInstance(Context context) {
        return get(context);
    }

    public static PrefsStore from(Context context) {
        return get(context);
    }

    public static PrefsStore of(Context context) {
        return get(context);
    }

    public String get(String key, String def) {
        return prefs.getString(key, def);
    }

    public String getValue(String key, String def) {
        return get(key, def);
    }

    public String getString(String key, String def) {
        return get(key, def);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putValue(String key, String value) {
        put(key, value);
    }

    public void setValue(String key, String value) {
        put(key, value);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, String.valueOf(value));
    }

    /**
     * Returns def when the key is missing or its value is not a number.
     */
    public int getInt(String key, int def) {
        try {
            return Integer.parseInt(get(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Returns def when the key is missing or its value is not a number.
     */
    public long getLong(String key, long def) {
        try {
            return Long.parseLong(get(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
