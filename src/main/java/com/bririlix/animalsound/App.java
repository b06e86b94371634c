/*
 * Runs process-wide setup when the app starts: a crash hook, the language and font choice,
 * notification channels, starting MainService, and push setup. onCreate stores the purchase state,
 * the connection type, the network operator code and the install-age flags in fields.
 * subscribePushTags later reads those fields, so it has to run after onCreate has set them. The
 * push SDK starts on its own thread, and a Handler polls until it reports ready before any tags
 * are sent. The class also keeps a static instance for other classes and one SoundPlayer, which is
 * created, returned and released through three methods.
 */
package com.bririlix.animalsound;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.bririlix.animalsound.common.DeviceIdHelper;
import com.bririlix.animalsound.common.StringCodec;
import com.bririlix.animalsound.util.AppUtils;
import com.bririlix.animalsound.util.LocaleUtil;
import com.bririlix.animalsound.util.Logger;
import com.bririlix.animalsound.util.PrefsStore;
import com.pushpole.sdk.PushPole;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class App extends Application implements LifecycleObserver {

    /**
     * Set in onCreate when the install date is under 1, 2, 3, 7 or 10 days old. A fresh install
     * sets all five, and all stay false if the install date is unknown.
     */
    private boolean install1Day = false;
    private boolean install2Day = false;
    private boolean install3Day = false;
    private boolean install7Day = false;
    private boolean install10Day = false;

    /**
     * True only when the encoded "BuyApp" value decodes to exactly "Purchase done".
     */
    private boolean purchased;
    /**
     * Both are set in onCreate by concatenating with "", so a null result is stored as the text
     * "null" and the equals calls in subscribePushTags do not throw.
     */
    private String connectionType;
    private String simOperator;
    /**
     * Starts at 5 and rises by 3 after each poll that does not stop. Polling ends once a poll sees
     * 60 or more.
     */
    private int pushPolePollCount = 5;

    /**
     * Assigned in onCreate, so getInstance returns null until then.
     */
    private static App instance;
    private Context appContext;
    /**
     * Null until initManager runs and again after releaseManager.
     */
    private SoundPlayer manager = null;

    public static App getInstance() {
        return instance;
    }

    /**
     * Registered with ProcessLifecycleOwner in onCreate, so this fires when the whole app goes to
     * the background, not when a single activity stops.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        Logger.log("AAA", "App in background");
        InterstitialAds.recordBackgroundTime();
    }

    /**
     * Uses PYekan as the default font for a Persian locale. For other locales the path stays an
     * empty string.
     */
    public static void setupFonts() {
        String defaultFontPath = "";
        if (LocaleUtil.isPersian()) {
            defaultFontPath = "font/PYekan.ttf";
        }
        ViewPump.Builder viewPump = ViewPump.builder();
        viewPump.addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath(defaultFontPath)
                        .setFontAttrId(R.attr.fontPath)
                        .build()));
        ViewPump.init(viewPump.build());
    }

    /**
     * Runs on the "Pushe.subscribe" thread once the push SDK is ready. It first hands the push id
     * to StartupHelper.setupConfig. Each tag is then explicitly subscribed or unsubscribed on
     * every run, so when a state changes (for example after a purchase) the device moves from one
     * tag of a pair to the other.
     */
    private void subscribePushTags() {
        String pusheId = PushPole.getId(appContext);
        Logger.log("AAA", "subscribe Pushe Id:"+pusheId);
        JSONObject pushObj = new JSONObject();
        try {
            pushObj.put("pusheId", pusheId);
            StartupHelper.setupConfig(pushObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PushPole.subscribe(appContext, "google");

        if (purchased) {
            PushPole.subscribe(appContext, "purchased");
            PushPole.unsubscribe(appContext, "free");
        } else {
            PushPole.unsubscribe(appContext, "purchased");
            PushPole.subscribe(appContext, "free");
        }

        // WIFI or WIMAX, compared case-insensitively, counts as wifi. Anything else, including the
        // text "null", gets nowifi.
        if (connectionType.equalsIgnoreCase("WIFI") || connectionType.equalsIgnoreCase("WIMAX")) {
            PushPole.subscribe(appContext, "wifi");
            PushPole.unsubscribe(appContext, "nowifi");
        } else {
            PushPole.unsubscribe(appContext, "wifi");
            PushPole.subscribe(appContext, "nowifi");
        }

        // Each of the three operator codes has its own tag. A device can match at most one, and
        // the other two are unsubscribed.
        if (simOperator.equals("43211")) {
            PushPole.subscribe(appContext, "mci");
        } else {
            PushPole.unsubscribe(appContext, "mci");
        }

        if (simOperator.equals("43235")) {
            PushPole.subscribe(appContext, "irancell");
        } else {
            PushPole.unsubscribe(appContext, "irancell");
        }

        if (simOperator.equals("43220")) {
            PushPole.subscribe(appContext, "rightel");
        } else {
            PushPole.unsubscribe(appContext, "rightel");
        }

        // The install-age tags nest. For example, a 30-hour-old install gets install2day,
        // install3day, install7day and install10day, but not install1day.
        if (install1Day) {
            PushPole.subscribe(appContext, "install1day");
        } else {
            PushPole.unsubscribe(appContext, "install1day");
        }

        if (install2Day) {
            PushPole.subscribe(appContext, "install2day");
        } else {
            PushPole.unsubscribe(appContext, "install2day");
        }

        if (install3Day) {
            PushPole.subscribe(appContext, "install3day");
        } else {
            PushPole.unsubscribe(appContext, "install3day");
        }

        if (install7Day) {
            PushPole.subscribe(appContext, "install7day");
        } else {
            PushPole.unsubscribe(appContext, "install7day");
        }

        if (install10Day) {
            PushPole.subscribe(appContext, "install10day");
        } else {
            PushPole.unsubscribe(appContext, "install10day");
        }

        // All five user tags share one condition: not purchased and no install1Day flag, which
        // also holds when the install date is unknown.
        if (!purchased && !install1Day) {
            PushPole.subscribe(appContext, "user1");
        } else {
            PushPole.unsubscribe(appContext, "user1");
        }
        if (!purchased && !install1Day) {
            PushPole.subscribe(appContext, "user2");
        } else {
            PushPole.unsubscribe(appContext, "user2");
        }
        if (!purchased && !install1Day) {
            PushPole.subscribe(appContext, "user3");
        } else {
            PushPole.unsubscribe(appContext, "user3");
        }
        if (!purchased && !install1Day) {
            PushPole.subscribe(appContext, "user7");
        } else {
            PushPole.unsubscribe(appContext, "user7");
        }
        if (!purchased && !install1Day) {
            PushPole.subscribe(appContext, "user10");
        } else {
            PushPole.unsubscribe(appContext, "user10");
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can load
        // during startup.
        androidx.multidex.MultiDex.install(this);
    }

    public void initManager(Context context) {
        this.manager = new SoundPlayer(context);
    }

    public SoundPlayer getManager() {
        return manager;
    }

    /**
     * Releases the player and clears the field, so getManager returns null afterwards and a second
     * call does nothing.
     */
    public void releaseManager() {
        if (this.manager != null) {
            this.manager.release();
            this.manager = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A RemoteServiceException, matched by its text, stores "0" for the foreground custom
        // notification setting; every crash then goes on to the default handler, which ends the
        // process.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                e.printStackTrace();
                if (e.toString().contains("android.app.RemoteServiceException")) {
                    PrefsStore.get(getApplicationContext()).setValue(StringCodec.encode("use_foreground_custom_notif"), StringCodec.encode("0"));
                }
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(t, e);
                }
            }
        });

        // Registers this object for the ON_STOP callback above.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        instance = this;
        appContext = this;

        // Finds this process's name by matching its pid in the running-process list. It stays ""
        // if there is no match or no ActivityManager.
        final String pkgName = getPackageName();
        final int pid = android.os.Process.myPid();
        final ActivityManager mgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String currentProcName = "";
        if (mgr != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : mgr.getRunningAppProcesses()) {
                if (procInfo.pid == pid) {
                    currentProcName = procInfo.processName;
                    break;
                }
            }
        }

        Logger.log("AAA", "AnimalSound onCreate App currentProcName=" + currentProcName);
        // The ":MainProcess" process skips the rest of the app setup
        if (currentProcName.equals(pkgName + ":MainProcess")) {
            Logger.log("AAA", "MainProcess return");
            return;
        }

        AdManager.initAds(this);

        // "UserInfo" stores plain ints, while PrefsStore keys and values always pass through
        // StringCodec.encode.
        final SharedPreferences prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
        final PrefsStore prefsStore = PrefsStore.get(this);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        simOperator = "" + telephonyManager.getNetworkOperator();
        connectionType = AppUtils.getConnectionType(getApplicationContext()) + "";
        String timeZone = TimeZone.getDefault().getID();
        // The language is chosen only once: FIRST_SET_LANGUAGE is 0 before the choice and set to 1
        // after it. Persian is chosen when any one of these holds: one of three operator codes, a
        // Tehran, Iran or Kabul time zone, or a current language of "fa". Otherwise the app uses
        // English, hides the language button and stores MainLang "1" and ShowName "2".
        if (prefs.getInt("FIRST_SET_LANGUAGE", 0) == 0) {
            if (simOperator.equals("43211") || simOperator.equals("43235")
                    || simOperator.equals("43220")
                    || timeZone.equals("Asia/Tehran")
                    || timeZone.equals("Iran")
                    || timeZone.equals("Asia/Kabul")
                    || LocaleUtil.getLanguage().equals("fa")) {
                LocaleUtil.setLanguage(this, "fa");
            } else {
                LocaleUtil.setLanguage(this, "en");
                prefs.edit().putInt("DONT_SHOW_LANGUAGE_BTN", 1).apply();
                prefsStore.setValue(StringCodec.encode("MainLang"), StringCodec.encode("1"));
                prefsStore.setValue(StringCodec.encode("ShowName"), StringCodec.encode("2"));
            }
            prefs.edit().putInt("FIRST_SET_LANGUAGE", 1).apply();
        }

        // Runs after the language choice; isPersian decides which default font is used.
        setupFonts();

        // Notification channels exist only on API 26 and up. Eleven channels are created, all
        // named "Default Channel". They differ in ID and importance (HIGH for default1 and s06,
        // MAX for s07) and in the three trailing flags, which turn false one by one from s08 to
        // s10.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "my_channel_s01";
            String CHANNEL_NAME = "Default Channel";
            AppHelper.createNotificationChannel(this, CHANNEL_ID, CHANNEL_NAME,
                    "", NotificationManager.IMPORTANCE_DEFAULT,
                    true, true, true);

            CHANNEL_ID = "my_channel_s02";
            CHANNEL_NAME = "Default Channel";
            AppHelper.createNotificationChannel(this, CHANNEL_ID, CHANNEL_NAME,
                    "", NotificationManager.IMPORTANCE_DEFAULT,
                    true, true, true);

            CHANNEL_ID = "my_channel_default1";
            CHANNEL_NAME = "Default Channel";
            AppHelper.createNotificationChannel(this, CHANNEL_ID, CHANNEL_NAME,
                    "", NotificationManager.IMPORTANCE_HIGH,
                    true, true, true);

            CHANNEL_ID = "my_channel_s03";
            CHANNEL_NAME = "Default Channel";
            AppHelper.createNotificationChannel(this, CHANNEL_ID, CHANNEL_NAME,
                    "", NotificationManager.IMPORTANCE_DEFAULT,
                    true, true, true);

            CHANNEL_ID = "my_channel_s04";
            CHANNEL_NAME = "Default Channel";
            AppHelper.createNotificationChannel(this, CHANNEL_ID, CHANNEL_NAME,
                    "", NotificationManager.IMPORTANCE_DEFAULT,
                    true, true, true);

            CHANNEL_ID = "my_channel_s05";
            CHANNEL_NAME = "Default Channel";
            AppHelper.createNotificationChannel(this, CHANNEL_ID, CHANNEL_NAME,
                    "", NotificationManager.IMPORTANCE_DEFAULT,
                    true, true, true);

            CHANNEL_ID = "my_channel_s06";
            CHANNEL_NAME = "Default Channel";
            AppHelper.createNotificationChannel(this, CHANNEL_ID, CHANNEL_NAME,
                    "", NotificationManager.IMPORTANCE_HIGH,
                    true, true, true);

            CHANNEL_ID = "my_channel_s07";
            CHANNEL_NAME = "Default Channel";
            AppHelper.createNotificationChannel(this, CHANNEL_ID, CHANNEL_NAME,
                    "", NotificationManager.IMPORTANCE_MAX,
                    true, true, true);

            CHANNEL_ID = "my_channel_s08";
            CHANNEL_NAME = "Default Channel";
            AppHelper.createNotificationChannel(this, CHANNEL_ID, CHANNEL_NAME,
                    "", NotificationManager.IMPORTANCE_DEFAULT,
                    true, true, false);

            CHANNEL_ID = "my_channel_s09";
            CHANNEL_NAME = "Default Channel";
            AppHelper.createNotificationChannel(this, CHANNEL_ID, CHANNEL_NAME,
                    "", NotificationManager.IMPORTANCE_DEFAULT,
                    true, false, false);

            CHANNEL_ID = "my_channel_s10";
            CHANNEL_NAME = "Default Channel";
            AppHelper.createNotificationChannel(this, CHANNEL_ID, CHANNEL_NAME,
                    "", NotificationManager.IMPORTANCE_DEFAULT,
                    false, false, false);
        }

        // On API 26 and up this must be a foreground start. MainService shows its foreground
        // notification in onCreate.
        final Intent i = new Intent(getApplicationContext(), MainService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(i);
        } else {
            startService(i);
        }

        // Initialization runs off the main thread. Its readiness is checked later by the polling
        // Handler.
        Thread initPushPole = new Thread(new Runnable() {
            @Override
            public void run() {
                PushPole.initialize(App.getInstance(), false);
            }
        });
        initPushPole.setName("Pushe.initialize");
        initPushPole.start();

        // Stays 0 if the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String purchase = "0";
        // A purchase also turns push notifications off for this device.
        if (StringCodec.decode(prefsStore.getValue(StringCodec.encode("BuyApp"), StringCodec.encode("0"))).equals("Purchase done")) {
            purchased = true;
            purchase = "1";
            PushPole.setNotificationOff(this);
        } else {
            purchased = false;
        }

        // Falls back to "" when the installer is null or the lookup throws.
        String installer;
        PackageManager packageManager = this.getPackageManager();
        try {
            installer = packageManager.getInstallerPackageName(this.getPackageName());
            if (installer == null) {
                installer = "";
            }
        } catch (Exception e) {
            installer = "";
            e.printStackTrace();
        }

        // Stays 0 when no install date is found. Example: an install 5 days old has an elapsed
        // time of 432,000,000 ms, which is under only the 7-day and 10-day limits, so only
        // install7Day and install10Day are set. Even the 15-day product (1,296,000,000) fits in an
        // int.
        long installTime = 0;
        try {
            Date d = AppUtils.getInstallDate(getApplicationContext(), getPackageName());
            if (d != null) {
                installTime = d.getTime();
                if (((System.currentTimeMillis() - installTime) < (24 * 60 * 60 * 1000))) {
                    install1Day = true;
                }
                if (((System.currentTimeMillis() - installTime) < (2 * 24 * 60 * 60 * 1000))) {
                    install2Day = true;
                }
                if (((System.currentTimeMillis() - installTime) < (3 * 24 * 60 * 60 * 1000))) {
                    install3Day = true;
                }
                if (((System.currentTimeMillis() - installTime) < (7 * 24 * 60 * 60 * 1000))) {
                    install7Day = true;
                }
                if (((System.currentTimeMillis() - installTime) < (10 * 24 * 60 * 60 * 1000))) {
                    install10Day = true;
                }
                if (((System.currentTimeMillis() - installTime) < (15 * 24 * 60 * 60 * 1000))) {
                }
                if (((System.currentTimeMillis() - installTime) == (15 * 24 * 60 * 60 * 1000))) {
                }
                if (((System.currentTimeMillis() - installTime) > (15 * 24 * 60 * 60 * 1000))) {
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // StartupHelper gets the context before the device report below is passed to setupConfig.
        StartupHelper.setupContext(getApplicationContext());
        JSONObject pushObj = new JSONObject();
        try {
            String operatorName = telephonyManager.getNetworkOperatorName();
            // The "raw" field packs package, version, brand, model, connection, operator and
            // installer into one pipe-separated string.
            pushObj.put("raw", "package_name: " + getPackageName() + "| ver_code: " + versionCode + "| brand: " + Build.BRAND + "| model: " + Build.MODEL + "| connection_type: " + connectionType + "| operator: " + simOperator + "| installer: " + installer);
            pushObj.put("operator_name", operatorName);
            pushObj.put("market", "google");
            pushObj.put("install_time", installTime);
            pushObj.put("sdk", Build.VERSION.SDK_INT + "");
            pushObj.put("purchase", purchase);
            pushObj.put("device_id", DeviceIdHelper.getDeviceId(getApplicationContext()) + "");
            pushObj.put("device_id2", DeviceIdHelper.getDeviceId2(getApplicationContext()) + "");
            StartupHelper.setupConfig(pushObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Polls until PushPole is initialized, then subscribes the push tags
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.log("AAA", "ad_rotate_timer_finish:"+pushPolePollCount);
                    // The first check runs 3 s after onCreate and each retry 5 s after the one
                    // before. Because the count rises by 3 per poll (5, 8, … 62), there are at
                    // most 20 checks, the last about 98 s after start.
                    if (PushPole.isPushPoleInitialized(appContext)) {
                        Thread subscribePushPole = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                subscribePushTags();
                            }
                        });
                        subscribePushPole.setName("Pushe.subscribe");
                        // No retry is posted on this path, so tags are subscribed once per process
                        // start.
                        subscribePushPole.start();
                    } else {
                        if (pushPolePollCount < 60) {
                            handler.postDelayed(this, 5000);
                        } else {
                            // Returning here skips the increment, and no further retry is posted.
                            return;
                        }
                    }

                    pushPolePollCount = pushPolePollCount + 3;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handler.postDelayed(runnable, 3000);
    }

}
