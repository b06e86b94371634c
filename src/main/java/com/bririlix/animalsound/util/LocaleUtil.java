package com.bririlix.animalsound.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.bririlix.animalsound.App;

import java.util.Locale;

/**
 * The app language ("fa" or "en"). The user's choice is kept in SharedPreferences "UserInfo" under
 * "AppLanguage" and cached here; without a choice the device language is used.
 */
public class LocaleUtil {

    private static String language;
    /**
     * The App the cached choice belongs to; a new App instance reads the choice again.
     */
    private static App languageOwner;

    public static String localize(String fa, String en) {
        return isPersian() ? fa : en;
    }

    public static String localized(String fa, String en) {
        return localize(fa, en);
    }

    public static String select(String fa, String en) {
        return localize(fa, en);
    }

    public static boolean isPersian() {
        return "fa".equals(getLanguage());
    }

    public static boolean isRtl() {
        return isPersian();
    }

    /**
     * Returns the stored choice, or the device language when nothing is stored or App is not
     * created yet.
     */
    public static synchronized String getLanguage() {
        App app = App.getInstance();
        if (app != null && languageOwner != app) {
            language = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("AppLanguage", null);
            languageOwner = app;
        }
        return language != null ? language : Locale.getDefault().getLanguage();
    }

    /**
     * Stores the choice and applies it as the default locale and to the context's resources.
     */
    public static synchronized void setLanguage(Context context, String lang) {
        context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("AppLanguage", lang).apply();
        language = lang;
        languageOwner = App.getInstance();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static String getLocaleCode(Context context) {
        return isPersian() ? "fa" : "en";
    }
}
