package com.bririlix.animalsound.common;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.bririlix.animalsound.util.Logger;

import java.util.UUID;

/**
 * Device ids for the pay server and the support screen. Never null: without a system id a random
 * UUID is kept in SharedPreferences "UserInfo" under "DeviceUuid".
 */
public class DeviceIdHelper {

    private static String deviceId;

    /**
     * The telephony device id when phone-state access is granted and it is readable, else
     * getDeviceId2. Cached until clearDeviceIdCache.
     */
    public static synchronized String getDeviceId(Context context) {
        if (deviceId == null) {
            String id = null;
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                try {
                    id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                } catch (Exception e) {
                    Logger.log("AAA", "no telephony device id: " + e);
                }
            }
            deviceId = id != null && id.length() > 0 ? id : getDeviceId2(context);
        }
        return deviceId;
    }

    /**
     * ANDROID_ID, or the stored UUID when there is none.
     */
    public static synchronized String getDeviceId2(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.length() == 0) {
            SharedPreferences prefs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            id = prefs.getString("DeviceUuid", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("DeviceUuid", id).apply();
            }
        }
        return id;
    }

    public static synchronized void clearDeviceIdCache() {
        deviceId = null;
    }
}
