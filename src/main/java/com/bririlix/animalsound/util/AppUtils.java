package com.bririlix.animalsound.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Date;
import java.util.Locale;

/**
 * Small device and package queries.
 */
public class AppUtils {

    /**
     * Returns the active network's type name ("WIFI", "MOBILE", "WIMAX", "ETHERNET", ...), or null
     * when no network is active.
     */
    public static String getConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || info.getTypeName() == null) {
            return null;
        }
        return info.getTypeName().toUpperCase(Locale.US);
    }

    /**
     * Returns the first install time of the package, or null when it is not installed.
     */
    public static Date getInstallDate(Context context, String packageName) {
        try {
            return new Date(context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("AAA", "install date not found: " + packageName);
            return null;
        }
    }
}
