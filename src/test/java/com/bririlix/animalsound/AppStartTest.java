/*
 * Checks what App does when it starts: the language it picks, the defaults it stores, its
 * notification channels, the MainService start, the push topics it subscribes and its crash
 * handler. Most tests change stored state and then call app().onCreate() again to run start-up
 * against that state. Push topics are read from the "pushpole_stub" preferences once pushTags has
 * waited for the init thread, the 3 s check and the subscribe threads, in that order.
 */
package com.bririlix.animalsound;

import static com.bririlix.animalsound.TestSupport.app;
import static com.bririlix.animalsound.TestSupport.idle;
import static com.bririlix.animalsound.TestSupport.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.bririlix.animalsound.util.AppUtils;
import com.bririlix.animalsound.util.LocaleUtil;
import com.pushpole.sdk.PushPole;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        // Robolectric has already created App and run its onCreate before each test body, so
        // englishFirstStart can read first-start values without calling onCreate itself.
        TestSupport.freshProcess();
    }

    private static SharedPreferences userInfo() {
        return app().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    /** Waits for PushPole's init thread, lets App's 3 s check run and waits for its subscribe thread. */
    private static Set<String> pushTags() throws Exception {
        // PushPole starts on its own thread, so this polls until it reports ready before any time
        // is advanced.
        TestSupport.waitFor(() -> PushPole.isPushPoleInitialized(app()));
        // The advance has to cover the full 3 s, or the subscribe thread does not exist yet and
        // the loop below finds nothing to join.
        idle(3000);
        // Every thread named Pushe.subscribe is joined, each for at most 10 s, so its topics are
        // written before they are read; threads that have already ended are no longer listed.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("Pushe.subscribe".equals(t.getName())) {
                t.join(10000);
            }
        }
        // The topics are copied into a new set, so the checks below work on a fixed snapshot of
        // what was stored.
        return new HashSet<>(app().getSharedPreferences("pushpole_stub", Context.MODE_PRIVATE)
                .getStringSet("topics", new HashSet<String>()));
    }

    /** An English first start picks English, stores its defaults, makes channels, starts MainService, tags push. */
    @Test
    public void englishFirstStart() throws Exception {
        // Under the default English qualifiers the first start stores English, hides the language
        // button (1) and marks the language as set.
        assertFalse(LocaleUtil.isPersian());
        assertEquals(1, userInfo().getInt("DONT_SHOW_LANGUAGE_BTN", 0));
        assertEquals(1, userInfo().getInt("FIRST_SET_LANGUAGE", 0));
        assertEquals("1", setting("MainLang"));
        assertEquals("2", setting("ShowName"));

        NotificationManager nm = app().getSystemService(NotificationManager.class);
        // Only three of the channels are checked; s07 must also have the highest importance.
        assertNotNull(nm.getNotificationChannel("my_channel_s01"));
        assertEquals(NotificationManager.IMPORTANCE_MAX, nm.getNotificationChannel("my_channel_s07").getImportance());
        assertNotNull(nm.getNotificationChannel("my_channel_s10"));

        // App only queued MainService, since Robolectric records started services without running
        // them, so the recorded intent's class is what gets checked.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());

        // Robolectric's package has no install time: start again as a fresh install.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .firstInstallTime = System.currentTimeMillis();
        // With firstInstallTime set to now, the re-run onCreate sees an install less than a day
        // old, which gives install1day and no user1 tag.
        app().onCreate();
        Set<String> tags = pushTags();
        // The wifi tags follow the host's reported connection type, so the checks expect exactly
        // one of wifi and nowifi, matching it.
        boolean wifi = "WIFI".equals(AppUtils.getConnectionType(app()));
        assertTrue(tags.toString(), tags.contains("google") && tags.contains("free") && tags.contains("install1day"));
        assertEquals(tags.toString(), wifi, tags.contains("wifi"));
        assertEquals(tags.toString(), !wifi, tags.contains("nowifi"));
        assertFalse(tags.toString(), tags.contains("purchased") || tags.contains("user1"));
        // No network operator is set in this test, so none of the three operator tags may appear.
        assertFalse(tags.toString(), tags.contains("mci") || tags.contains("irancell") || tags.contains("rightel"));
    }

    /** Device language fa picks Persian and keeps the language button. */
    @Test
    @Config(qualifiers = "fa")
    public void persianDeviceFirstStart() {
        assertTrue(LocaleUtil.isPersian());
        assertEquals(0, userInfo().getInt("DONT_SHOW_LANGUAGE_BTN", 0));
        assertEquals(1, userInfo().getInt("FIRST_SET_LANGUAGE", 0));
    }

    /** An Iranian operator on an English device picks Persian; tags mci, and user tags for an old install. */
    @Test
    public void iranianOperatorPicksPersianAndTag() throws Exception {
        // The operator code is set before onCreate runs again, and this time it is what leads
        // start-up to Persian and the mci tag.
        shadowOf(app().getSystemService(TelephonyManager.class)).setNetworkOperator("43211");
        // Removing both keys makes onCreate choose the language afresh; commit writes them
        // synchronously, before onCreate reads them.
        userInfo().edit().remove("FIRST_SET_LANGUAGE").remove("AppLanguage").commit();
        app().onCreate();
        assertTrue(LocaleUtil.isPersian());
        Set<String> tags = pushTags();
        assertTrue(tags.toString(), tags.contains("mci") && tags.contains("user1"));
        assertFalse(tags.toString(), tags.contains("irancell") || tags.contains("rightel"));
    }

    /** The first start's choice holds on a later launch, whatever the device language then. */
    @Test
    @Config(qualifiers = "fa")
    public void chosenLanguageHoldsOnLaterLaunch() {
        assertTrue(LocaleUtil.isPersian());
        // Changing the JVM default locale to English stands for a device language that has changed
        // since the first start.
        Locale.setDefault(Locale.ENGLISH);
        App next = new App();
        // The second App shares the first one's base context, so it reads the same UserInfo
        // preferences, as a later launch would.
        next.attachBaseContext(app().getBaseContext());
        next.onCreate();
        assertTrue(LocaleUtil.isPersian());
        // The 0 written by the Persian first start is still there, so the later launch left the
        // button flag alone.
        assertEquals(0, next.getSharedPreferences("UserInfo", 0).getInt("DONT_SHOW_LANGUAGE_BTN", 0));
    }

    /** A stored purchase switches the push tags to purchased and turns notifications off. */
    @Test
    public void purchasedStartTagsPurchased() throws Exception {
        setting("BuyApp", "Purchase done");
        // onCreate runs again so that start-up reads the stored BuyApp value.
        app().onCreate();
        Set<String> tags = pushTags();
        assertTrue(tags.toString(), tags.contains("purchased"));
        assertFalse(tags.toString(), tags.contains("free") || tags.contains("user1"));
        // notification_off is the flag PushPole stores when notifications are turned off.
        assertTrue(app().getSharedPreferences("pushpole_stub", 0).getBoolean("notification_off", false));
    }

    /** App's crash handler marks a RemoteServiceException (foreground custom notification
     *  off), then hands the crash on to the default handler, which ends the process. */
    @Test
    public void crashHandlerMarksAndHandsOn() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // A recording handler is installed before onCreate, so the handler App installs passes
        // crashes on to it instead of ending the test JVM.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            app().onCreate();
            Throwable crash = new RuntimeException("android.app.RemoteServiceException: Bad notification");
            // Calls the handler App has just installed. The exception is a plain RuntimeException,
            // so only its message names RemoteServiceException.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals("0", setting("use_foreground_custom_notif"));
            // Comparing with a one-element list shows the same throwable was handed on exactly
            // once.
            assertEquals(Collections.singletonList(crash), handedOn);
        } finally {
            // The earlier default handler is put back even when an assertion fails, so later tests
            // are not left with the recorder.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
