/*
 * Drives BuyActivityHamrahPay against a local StubServer and checks what it sends and shows. setUp
 * resets the process, points PayUrl at the stub, stores PaySeed and four prices, grants
 * phone-state access and starts the screen. Each test clicks a button or calls onActivityResult,
 * waits until the screen's progressDialog appears and is cleared, then checks the stub's recorded
 * requests (tag and params), the tv_status text and the BuyApp setting. Paid state is put into the
 * stub with markPaid before the click, so the background check already sees it.
 */
package com.bririlix.animalsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.bririlix.animalsound.common.DeviceIdHelper;
import com.bririlix.animalsound.util.AesCipher;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** The buy screen and its pay-server calls. */
@RunWith(AppTestRunner.class)
public class BuyScreenTest {

    /**
     * Must equal the PaySeed setting below, so the test can decrypt the gateway query with the
     * same key the screen encrypted it with.
     */
    private static final String SEED = "TestSeed98765432";
    /**
     * The SKU that btn_buy is expected to send, both in the gateway query and in the pay_check
     * made on return.
     */
    private static final String SKU1 = "hp_58a031ae3e9ec773330980";

    private StubServer server;
    private App app;
    private ActivityController<BuyActivityHamrahPay> controller;
    private BuyActivityHamrahPay screen;

    @Before
    public void setUp() throws Exception {
        // Reset before the new stub starts, so settings from one test never reach the next.
        TestSupport.freshProcess();
        app = TestSupport.app();
        server = new StubServer().start();
        // The screen takes its base URL from this setting, so every call lands on the stub;
        // deadServerEndsWithFailureStatus overrides it with a closed port.
        TestSupport.setting("PayUrl", server.baseUrl() + "/pay");
        TestSupport.setting("PaySeed", SEED);
        TestSupport.setting("BuyPrice2", "4500");
        TestSupport.setting("BuyPrice3", "5500");
        TestSupport.setting("BuyPrice4", "12000");
        // "-1" hides package 5, as showsStoredPricesAndHidesMinusOne checks.
        TestSupport.setting("BuyPrice5", "-1");
        // Granted up front so the buy flows can read the device id;
        // offlineOrWithoutPermissionAsksNothing revokes it to reach the permission dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // setup() runs create, start and resume, so prices are already on screen when a test
        // begins.
        controller = Robolectric.buildActivity(BuyActivityHamrahPay.class).setup();
        screen = controller.get();
    }

    @After
    public void tearDown() {
        // A new stub per test keeps each request log starting empty.
        server.stop();
    }

    /** The help dialog (Persian screens only): its contact button mails support, OK closes it. */
    @Test
    @Config(qualifiers = "fa")
    public void persianHelpDialogContactsAndCloses() {
        View help = screen.findViewById(R.id.btn_help);
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_contact).performClick();
        // The contact intent is started through the application context, so it is read from
        // shadowOf(app) and not from the activity.
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Prices come from the settings; a price "-1" hides its package. */
    @Test
    public void showsStoredPricesAndHidesMinusOne() {
        // Label is the stored price plus a fixed suffix: BuyPrice2 "4500" gives "4500 Tomans
        // support".
        assertEquals("4500 Tomans support", text(R.id.tv_buy2));
        assertEquals("5500 Tomans support", text(R.id.tv_buy3));
        assertEquals("12000 Tomans support", text(R.id.tv_buy4));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_buy4).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_buy5).getVisibility());
        // The status line stays hidden until a check has run.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_status).getVisibility());
    }

    /** "Buy Check" unpaid: wait dialog, pay_check then check_before_paid per SKU, "none" status. */
    @Test
    public void buyCheckUnpaidAsksEverySkuAndReportsNone() throws Exception {
        clickAndWait(R.id.btn_buy_check);
        List<StubServer.Request> requests = server.requests();
        assertEquals("pay_check", requests.get(0).tag);
        assertEquals(DeviceIdHelper.getDeviceId(app), requests.get(0).params.get("device_id"));
        List<String> asked = new ArrayList<>();
        // Every request after the first must be check_before_paid; SKUs are collected once each in
        // first-seen order, so a repeated ask does not count twice.
        for (StubServer.Request r : requests.subList(1, requests.size())) {
            assertEquals("check_before_paid", r.tag);
            if (!asked.contains(r.params.get("sku"))) {
                asked.add(r.params.get("sku"));
            }
        }
        // Every settings key must be asked, and first asked in the order of
        // AnimalConfig.settingsKeys.
        assertEquals(Arrays.asList(AnimalConfig.settingsKeys), asked);
        assertEquals("No valid transaction were detected.", text(R.id.tv_status));
        assertNull(TestSupport.setting("BuyApp"));
    }

    /** A paid device is confirmed by pay_check, stores BuyApp; the main grid then opens all items, ads off. */
    @Test
    public void buyCheckPaidUnlocksMainGridAndStopsAds() throws Exception {
        // Marked before the click, so the stub answers the first pay_check as paid.
        server.markPaid(DeviceIdHelper.getDeviceId(app), AnimalConfig.settingsKeys[2]);
        clickAndWait(R.id.btn_buy_check);
        assertEquals("Payment confirmed.", text(R.id.tv_status));
        assertEquals("Purchase done", TestSupport.setting("BuyApp"));

        // A new MainActivity reads the BuyApp value the buy screen just stored.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sound-loading thread is joined by reflection (up to 10 s) so the tap below finds its
        // sound loaded.
        Field sounds = MainActivity.class.getDeclaredField("soundThread");
        sounds.setAccessible(true);
        ((Thread) sounds.get(main)).join(10000);
        // Item tagged "60" is row 59 of the zero-based animalItems table, whose column 6 is the
        // resource passed to wasResourcePlayed.
        main.getWindow().getDecorView().findViewWithTag("60").performClick();
        assertTrue(shadowOf(app.getManager().getSoundPool()).wasResourcePlayed(AnimalConfig.animalItems[59][6]));
        assertFalse(new AdsManager(main, app).isAdsEnabled());
    }

    /** A purchase under the second device id is found by check_before_paid and registered. */
    @Test
    public void buyCheckRecoversPurchaseOfSecondDeviceId() throws Exception {
        // register_purchase must carry exactly this telephony id, while the purchase itself is
        // marked under getDeviceId2, which the first pay_check does not ask about.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        String sku = AnimalConfig.settingsKeys[1];
        server.markPaid(DeviceIdHelper.getDeviceId2(app), sku);
        clickAndWait(R.id.btn_buy_check);
        StubServer.Request last = server.requests().get(server.requests().size() - 1);
        assertEquals("register_purchase", last.tag);
        assertEquals(sku, last.params.get("sku"));
        assertEquals("356938035643809", last.params.get("device_id"));
        assertEquals("rsv_1001", last.params.get("reserve_id"));
        assertEquals("Payment confirmed.", text(R.id.tv_status));
        assertEquals("Purchase done", TestSupport.setting("BuyApp"));
    }

    /** A buy button opens the gateway with the AES query in a browser chooser; back on screen the SKU is checked. */
    @Test
    public void buyButtonOpensGatewayAndRechecksOnReturn() throws Exception {
        // btn_buy also shows the wait dialog before it opens the gateway.
        clickAndWait(R.id.btn_buy);
        // This chooser is started from the activity, so it is read from shadowOf(screen).
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String url = view.getDataString();
        // The gateway URL is PayUrl followed by "?d=" and the encoded payload.
        String prefix = server.baseUrl() + "/pay?d=";
        assertTrue(url, url.startsWith(prefix));
        // Undo the URL encoding, then map the URL-safe characters back to Base64: '-' to '=', '_'
        // to '/', '.' to '+', so "ab-" becomes "ab=".
        String d = URLDecoder.decode(url.substring(prefix.length()), "UTF-8")
                .replace('-', '=').replace('_', '/').replace('.', '+');
        Map<String, String> query = new HashMap<>();
        // Base64 gives the cipher text, AES with SEED gives a plain query string such as
        // "tag=...&sku=...", split here into pairs.
        for (String pair : AesCipher.decrypt(new String(Base64.getDecoder().decode(d), "UTF-8"), SEED).split("&")) {
            // Limit 2 keeps a value that itself contains '=' whole.
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        assertEquals("buy_request", query.get("tag"));
        assertEquals(SKU1, query.get("sku"));
        assertEquals(DeviceIdHelper.getDeviceId(app), query.get("device_id"));
        assertEquals(app.getPackageName(), query.get("package_name"));

        // Leaving for the browser and coming back is played as this full lifecycle; coming back
        // must start a pay_check for the chosen SKU with its own wait dialog.
        controller.pause().stop().restart().start().resume();
        waitForDialog();
        StubServer.Request last = server.requests().get(server.requests().size() - 1);
        assertEquals("pay_check", last.tag);
        assertEquals(SKU1, last.params.get("sku"));
        assertEquals("No valid transaction detected.", text(R.id.tv_status));
    }

    /** Offline: a toast and no server call; without phone-state access: the permission dialog. */
    @Test
    public void offlineOrWithoutPermissionAsksNothing() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is how the screen sees being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.findViewById(R.id.btn_buy_check).performClick();
        // The offline click ends with the toast; the empty request log at the end proves nothing
        // was sent.
        assertEquals("You are not connected to the internet.", ShadowToast.getTextOfLatestToast());

        // Network restored, so the second click reaches the permission check and not the offline
        // toast.
        shadowOf(cm).setActiveNetworkInfo(online);
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        screen.findViewById(R.id.btn_buy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Requires access",
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // No wait dialog was created, so no check started.
        assertNull(screen.progressDialog);
        assertTrue(server.requests().isEmpty());
    }

    /** The payment result is verified with its own pay code; only a paid pair stores BuyApp. */
    @Test
    public void paymentResultIsVerifiedWithItsPayCode() {
        String deviceId = DeviceIdHelper.getDeviceId(app);
        Intent data = new Intent().putExtra("sku", SKU1).putExtra("device_id", deviceId).putExtra("pay_code", "PC-4711");
        // A cancelled result with request code 1001 sends nothing.
        screen.onActivityResult(1001, Activity.RESULT_CANCELED, data);
        assertTrue(server.requests().isEmpty());

        // An OK result verifies in the background; idling the main looper delivers the answer to
        // the UI.
        screen.onActivityResult(1001, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        StubServer.Request verify = server.requests().get(0);
        assertEquals("verify_payment", verify.tag);
        assertEquals("PC-4711", verify.params.get("pay_code"));
        assertEquals(SKU1, verify.params.get("sku"));
        assertEquals(deviceId, verify.params.get("device_id"));
        // The stub has no paid mark for this pair yet, so verify_payment fails.
        assertEquals("The transaction is not valid or canceled by the user.", text(R.id.tv_status));
        assertNull(TestSupport.setting("BuyApp"));

        // The same intent is reused; only the stub's paid state changes, so the new status comes
        // from verify_payment's answer alone.
        server.markPaid(deviceId, SKU1);
        screen.onActivityResult(1001, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Payment was successful.", text(R.id.tv_status));
        assertEquals("Purchase done", TestSupport.setting("BuyApp"));
    }

    /** A dead pay server: the check ends with the red failure status, the wait dialog goes away. */
    @Test
    public void deadServerEndsWithFailureStatus() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port; closing it at once leaves a port where connections are
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        TestSupport.setting("PayUrl", "http://127.0.0.1:" + closedPort + "/pay");
        clickAndWait(R.id.btn_buy_check);
        // A refused connection ends the same way as an unpaid check, with the text in red.
        assertEquals("No valid transaction were detected.", text(R.id.tv_status));
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.tv_status)).getCurrentTextColor());

        screen.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("sku", SKU1)
                .putExtra("device_id", "x").putExtra("pay_code", "PC-1"));
        shadowOf(Looper.getMainLooper()).idle();
        // A failed verify call shows its own text, unlike the unpaid-verify text above.
        assertEquals("Unspecified error!", text(R.id.tv_status));
        assertNull(TestSupport.setting("BuyApp"));
        // The screen stays open after the failure.
        assertFalse(screen.isFinishing());
    }

    private void clickAndWait(int buttonId) throws InterruptedException {
        screen.findViewById(buttonId).performClick();
        waitForDialog();
    }

    /** The wait dialog shows, then goes away when the background check ends. */
    private void waitForDialog() throws InterruptedException {
        // Kept in a local because the field is set to null when the check ends; the local lets the
        // test confirm the dialog was dismissed and not just dropped.
        ProgressDialog wait = screen.progressDialog;
        assertTrue(wait != null && wait.isShowing());
        // Polls until the background work clears the field.
        TestSupport.waitFor(() -> screen.progressDialog == null);
        assertFalse(wait.isShowing());
    }


    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
