package com.bririlix.animalsound.common;

import android.content.Context;
import android.os.AsyncTask;

import com.bririlix.animalsound.util.Logger;
import com.bririlix.animalsound.util.PrefsStore;

import org.json.JSONObject;

/**
 * Looks up the user's country: GETs the IP lookup URL, reads field tag of the JSON answer and
 * stores it under the plain (not encoded) key "countryCode".
 */
public class LocationFetcher extends AsyncTask<String, Void, String> {

    public interface Callback {
        /**
         * Called on the background thread with the value found, or null.
         */
        void onResult(String result);
    }

    private final Context context;
    private final String url;
    private final String tag;
    private final Callback callback;

    public LocationFetcher(Context context, String url, String tag, Callback callback) {
        this.context = context;
        this.url = url;
        this.tag = tag;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        String value = null;
        try {
            value = new JSONObject(PaymentClient.httpRequest(url, null)).optString(tag);
            if (value.length() > 0) {
                PrefsStore.get(context).put("countryCode", value);
            } else {
                value = null;
            }
        } catch (Exception e) {
            Logger.log("AAA", "location lookup failed: " + e);
            value = null;
        }
        if (callback != null) {
            callback.onResult(value);
        }
        return value;
    }
}
