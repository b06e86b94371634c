package com.bririlix.animalsound.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.bririlix.animalsound.AnimalConfig;
import com.bririlix.animalsound.AppHelper;
import com.bririlix.animalsound.util.Logger;
import com.bririlix.animalsound.util.PrefsStore;

import java.nio.charset.StandardCharsets;

/**
 * The settings store's encoding of keys and values (Base64 NO_WRAP of UTF-8), and the settings
 * fetch: GET the settings text file and store each "Key=Value" line encoded.
 */
public class StringCodec extends AsyncTask<String, Void, Boolean> {

    public interface Callback {
        void onFinish();
    }

    private final Context context;
    private final String url;
    private final String postData;
    private final int tries;
    private final Callback callback;

    /**
     * @param url      settings file URL; null reads encoded "SettingUrl" from the store, with
     *                 AnimalConfig.settingsUrl as default.
     * @param postData form body to POST instead of a GET; null for a GET.
     * @param tries    number of attempts.
     * @param callback told on the main thread when the fetch ends, whatever the outcome.
     */
    public StringCodec(Context context, String url, String postData, int tries, Callback callback) {
        this.context = context;
        this.url = url;
        this.postData = postData;
        this.tries = tries;
        this.callback = callback;
    }

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Returns null for null, and the text unchanged when it is not the encoding of any text.
     */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            String plain = new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
            return text.equals(encode(plain)) ? plain : text;
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        PrefsStore store = PrefsStore.get(context);
        String address = url != null ? url
                : decode(store.getValue(encode("SettingUrl"), encode(AnimalConfig.settingsUrl)));
        for (int i = 0; i < Math.max(1, tries); i++) {
            try {
                String text = PaymentClient.httpRequest(address, postData);
                for (String line : text.split("\n")) {
                    line = line.trim();
                    int eq = line.indexOf('=');
                    // Blank lines, comments and lines without a key are skipped.
                    if (line.startsWith("#") || eq <= 0) {
                        continue;
                    }
                    store.setValue(encode(line.substring(0, eq).trim()), encode(line.substring(eq + 1).trim()));
                }
                store.setValue(encode("UpdateCheckTime"), encode("" + System.currentTimeMillis()));
                return true;
            } catch (Exception e) {
                Logger.log("AAA", "setting fetch failed (" + (i + 1) + "): " + e);
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean fetched) {
        try {
            if (fetched && AppHelper.readVersion(context, PrefsStore.get(context)) > AppHelper.getVersionNumber()) {
                AppHelper.showUpdateNotification(context);
            }
        } catch (Exception e) {
            Logger.log("AAA", "update check failed: " + e);
        } finally {
            if (callback != null) {
                callback.onFinish();
            }
        }
    }
}
