package com.bririlix.animalsound;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.bririlix.animalsound.common.DeviceIdHelper;
import com.bririlix.animalsound.common.StringCodec;
import com.bririlix.animalsound.util.PrefsStore;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared test steps. Robolectric keeps one class loader for many tests, so the app's static state
 * (a process's state on a device) is put back as a new process has it.
 */
final class TestSupport {

    private TestSupport() {
    }

    /** Puts the app's process-wide state back to a fresh start. */
    static void freshProcess() throws Exception {
        setStatic(MainActivity.class, "firstLaunch", true);
        setStatic(InterstitialAds.class, "lastAdShownTime", 0L);
        setStatic(InterstitialAds.class, "lastBackgroundTime", 0L);
        setStatic(AdsManager.class, "locationChecked", false);
        setStatic(AdsManager.class, "lastLocationTime", 0L);
        DeviceIdHelper.clearDeviceIdCache();
        // FileProvider keeps its roots in a static map; a new process has none (each test gets a new cache dir).
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // No test reaches outside this machine: the country lookup's built-in address is replaced
        // by a closed local port (tests of the lookup point it at the stand-in server).
        setting("IP_Lookup_Url", "http://127.0.0.1:9/");
    }

    static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    static PrefsStore store() {
        return PrefsStore.get(app());
    }

    /** Stores an encoded setting, as the settings fetch does. */
    static void setting(String key, String value) {
        store().setValue(StringCodec.encode(key), StringCodec.encode(value));
    }

    /** Reads an encoded setting back, or null. */
    static String setting(String key) {
        return StringCodec.decode(store().getValue(StringCodec.encode(key), null));
    }

    /** Waits (at most about 9 s) for work on real threads, running the main looper meanwhile. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
