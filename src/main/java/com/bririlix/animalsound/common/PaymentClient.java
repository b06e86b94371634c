package com.bririlix.animalsound.common;

import android.content.Context;

import com.bririlix.animalsound.util.Logger;
import com.bririlix.animalsound.util.PrefsStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls to the pay server, and the app's one HTTP helper. The pay endpoint is the decoded store
 * value of encoded "PayUrl"; every call is a form POST carrying "tag" and "package_name".
 */
public class PaymentClient {

    static final String DEFAULT_PAY_URL = "https://pay.example/pay/index.php";

    /**
     * Joins the entries as k=v&k=v with URL-encoded values (a null value is sent empty).
     */
    public static String buildQuery(HashMap<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(entry.getKey()).append('=').append(urlEncode(entry.getValue()));
        }
        return query.toString();
    }

    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Asks the server how much this device paid (tag pay_check). Returns 0 when the server cannot
     * be reached; an answer that is not a number throws NumberFormatException.
     */
    public static int fetchTotalPaid(Context context, String deviceId, String sku) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tag", "pay_check");
        params.put("device_id", deviceId);
        params.put("sku", sku);
        String answer;
        try {
            answer = post(context, params);
        } catch (Exception e) {
            Logger.log("AAA", "pay_check failed: " + e);
            return 0;
        }
        return Integer.parseInt(answer.trim());
    }

    /**
     * Tells the server about a purchase found by its reserve id (tag register_purchase); failures
     * are only logged.
     */
    public static void registerPurchase(Context context, String deviceId, String sku, String reserveId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tag", "register_purchase");
        params.put("device_id", deviceId);
        params.put("sku", sku);
        params.put("reserve_id", reserveId);
        try {
            post(context, params);
        } catch (Exception e) {
            Logger.log("AAA", "register_purchase failed: " + e);
        }
    }

    /**
     * POSTs the params plus package_name to the pay endpoint and returns the answer.
     */
    public static String post(Context context, HashMap<String, String> params) throws IOException {
        params.put("package_name", context.getPackageName());
        String payUrl = StringCodec.decode(PrefsStore.get(context).getString(StringCodec.encode("PayUrl"),
                StringCodec.encode(DEFAULT_PAY_URL)));
        return httpRequest(payUrl, buildQuery(params));
    }

    /**
     * GETs url (body null) or POSTs body as a form; returns the answer as UTF-8 text. Throws on a
     * connection failure or a status other than 200. Timeouts are 10 s.
     */
    public static String httpRequest(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) > 0) {
                    answer.write(buf, 0, len);
                }
            }
            return new String(answer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }
}
