package com.bririlix.animalsound;

import android.content.Context;

import com.bririlix.animalsound.common.PaymentClient;
import com.bririlix.animalsound.util.Logger;

import java.util.HashMap;

/**
 * Pay server calls made from the buy screen's tasks; run them off the main thread.
 */
public class RemoteHelper {

    /**
     * Asks whether this device already paid for sku (tag check_before_paid). Returns the JSON
     * answer (status, reserve_id), or "" when the server cannot be reached (the caller parses the
     * answer as JSON and only catches JSONException).
     */
    public static String fetch(String sku, String deviceId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tag", "check_before_paid");
        params.put("sku", sku);
        params.put("device_id", deviceId);
        String answer = send(params);
        return answer != null ? answer : "";
    }

    /**
     * Verifies a payment (tag verify_payment). Returns SUCCESSFUL_PAYMENT, TRY_AGAIN,
     * BAD_PARAMETERS or INVALID_TRANSACTION, or null when the server cannot be reached.
     */
    public static String request(String payCode, String sku, String deviceId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tag", "verify_payment");
        params.put("pay_code", payCode);
        params.put("sku", sku);
        params.put("device_id", deviceId);
        return send(params);
    }

    public static boolean isNetworkAvailable(Context context) {
        return AppHelper.isNetworkAvailable(context);
    }

    private static String send(HashMap<String, String> params) {
        try {
            return PaymentClient.post(App.getInstance(), params).trim();
        } catch (Exception e) {
            Logger.log("AAA", params.get("tag") + " failed: " + e);
            return null;
        }
    }
}
