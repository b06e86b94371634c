/*
 * Runs MainService's settings fetch against a StubServer, then checks what it stores and schedules
 * and the screens that use the result. setUp points both the settings URL and the IP lookup URL at
 * the server before any service runs. run starts a MainService with an intent and waits until it
 * stops itself. settingFetches counts the server's GET requests on /setting.txt, so each test can
 * tell whether a start actually fetched. The remaining tests cover the fetch gates, an unreachable
 * host, the update notification, the 35-min job and the country-based ad rules, each with its own
 * stored settings.
 */
package com.bririlix.animalsound;

import static com.bririlix.animalsound.TestSupport.app;
import static com.bririlix.animalsound.TestSupport.idle;
import static com.bririlix.animalsound.TestSupport.setting;
import static com.bririlix.animalsound.TestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririlix.animalsound.AnimalConfig.AdNetwork;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class BackgroundSettingsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        server = new StubServer().start();
        // Both URLs are set in setUp so that any service or screen a test starts talks to this
        // server.
        setting("SettingUrl", server.baseUrl() + "/setting.txt");
        setting("IP_Lookup_Url", server.baseUrl() + "/ip.json");
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed, so the server from setUp never
        // outlives its test.
        server.stop();
    }

    /** App's MainService start fetches the settings file, stores it, stamps the checks,
     *  schedules job 110118 and stops; the grid then opens FreeItems + FreeItemsForAds items. */
    @Test
    public void appStartFetchesSettingsAndGridUsesThem() throws Exception {
        // App's own start queued this MainService; the test takes it from Robolectric's record and
        // runs it.
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(MainService.class.getName(), start.getComponent().getClassName());
        run(start);
        assertEquals(1, settingFetches());
        assertEquals("8", setting("FreeItems"));
        assertEquals("-1", setting("BuyPrice5"));
        assertEquals(server.baseUrl() + "/pay", setting("PayUrl"));
        // UpdateCheckTime is a millisecond stamp; being within 60 s of now shows that this fetch
        // wrote it.
        assertTrue(System.currentTimeMillis() - Long.parseLong(setting("UpdateCheckTime")) < 60000);
        // LastDayCheckTime stores the day of the year as a string, so it is compared as text.
        assertEquals("" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR), setting("LastDayCheckTime"));
        // 35 × 60 × 1000 = 2,100,000 ms is the job's minimum latency.
        assertEquals(35 * 60 * 1000L, pendingJob().getMinLatencyMillis());
        // 1142753869 is the id under which the update notification is posted in the market-version
        // test; this fetch posts nothing under it.
        assertNull(shadowOf(notifications()).getNotification(1142753869));

        store().putInt("ShowPolicy", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The view tagged 12 opens with no toast and the one tagged 13 shows a toast starting with
        // Upgrade, which marks where the limit from the fetched values falls.
        main.getWindow().getDecorView().findViewWithTag("12").performClick();
        assertEquals(0, ShadowToast.shownToastCount());
        main.getWindow().getDecorView().findViewWithTag("13").performClick();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertTrue(toast.getText().toString().startsWith("Upgrade"));
    }

    /** The 5-min error window (even forced), the update interval and the
     *  per-service 3-min throttle each hold the fetch; with none holding it, it runs. */
    @Test
    public void eachGateHoldsTheFetch() throws Exception {
        // The first run makes fetch number 1; its controller is kept so that the same service
        // instance can be started again later.
        ServiceController<MainService> first = run(shadowOf(app()).getNextStartedService());
        // A forced start right after the first fetch is still held, so the count stays at 1.
        run(new Intent(app(), MainService.class).putExtra("force_fetch_setting", true));
        assertEquals(1, settingFetches());

        setting("short_time_error_control", "0");
        // The run leaves short_time_error_control at "0": no fetch is attempted, as the interval
        // stamped by the first fetch still holds it.
        run(new Intent(app(), MainService.class));
        assertEquals("0", setting("short_time_error_control"));

        // With UpdateCheckTime at 0 the interval is open, but a new command to the first instance,
        // still within its 3-min throttle, fetches nothing.
        setting("UpdateCheckTime", "0");
        first.startCommand(0, 2);
        assertEquals("0", setting("short_time_error_control"));
        assertEquals(1, settingFetches());

        // A new service instance has no throttle of its own, so with every gate open this run
        // makes the second fetch.
        run(new Intent(app(), MainService.class));
        assertEquals(2, settingFetches());
    }

    /** An unreachable settings host stores nothing, and the service still stops. */
    @Test
    public void unreachableHostStoresNothingAndStops() throws Exception {
        setting("SettingUrl", closedPortUrl());
        run(shadowOf(app()).getNextStartedService());
        // A failed connection writes neither any fetched value nor the check stamp.
        assertNull(setting("FreeItems"));
        assertNull(setting("UpdateCheckTime"));
    }

    /** A market version above 3.6 posts the update notification, which opens
     *  MainActivity with fromUpdateNotify; it shows the update dialog after 1.2 s. */
    @Test
    public void newerMarketVersionNotifiesAndOpensUpdateDialog() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back into SettingUrl.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/s.txt", exchange -> {
            byte[] body = "VerMarket9=3.7\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        host.start();
        try {
            setting("SettingUrl", "http://127.0.0.1:" + host.getAddress().getPort() + "/s.txt");
            run(shadowOf(app()).getNextStartedService());
        } finally {
            // The host can be stopped straight away because run has already waited for the service
            // to stop itself.
            host.stop(0);
        }
        Notification notification = shadowOf(notifications()).getNotification(1142753869);
        assertNotNull(notification);
        // The saved intent inside the notification's PendingIntent is used to launch MainActivity,
        // as tapping the notification would.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        store().putInt("ShowPolicy", 1);
        app().getSharedPreferences("UserInfo", 0).edit().putLong("UpdatePopupLastTime", System.currentTimeMillis()).commit();
        Robolectric.buildActivity(MainActivity.class, open).setup();
        // 1.1 s is still before the 1.2 s delay, so no PromptDialog is shown yet; another 200 ms
        // brings it to 1.3 s and the dialog appears.
        idle(1100);
        assertFalse(ShadowDialog.getLatestDialog() instanceof cn.refactor.lib.colordialog.PromptDialog);
        idle(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof cn.refactor.lib.colordialog.PromptDialog);
        assertTrue(((TextView) dialog.findViewById(R.id.tvContent)).getText().toString().startsWith("The new version"));
    }

    /** The 35-min job starts MainService (from_job_service), finishes and reschedules itself. */
    @Test
    public void jobStartsServiceAndReschedules() throws Exception {
        // The MainService queued by App's start is cleared, so the next recorded start can only be
        // the one the job makes.
        shadowOf(app()).clearStartedServices();
        MainJobService job = Robolectric.buildService(MainJobService.class).create().get();
        // Only the job id 110118 matters; every other argument is null, 0 or false.
        JobParameters params = new JobParameters(null, null, 110118, null, null, null, 0, false, false, false, null, null, null);
        // onStartJob returns true but has already finished the job without asking the system to
        // reschedule it; the pending job found afterwards is the one it scheduled itself.
        assertTrue(job.onStartJob(params));
        assertTrue(shadowOf(job).getIsJobFinished());
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
        assertEquals(MainJobService.class.getName(), pendingJob().getService().getClassName());
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("from_job_service", false));
        run(started);
        // The cleared start from App was never run, so this job-started run makes the only fetch.
        assertEquals(1, settingFetches());
    }

    /** The IP lookup stores the country; outside AdsCountryList the first-seen stat is
     *  "1" (non-personalized requests) and the Google weight is multiplied by AdsCountryRatio. */
    @Test
    public void countryOutsideListAsksNpaAndBoostsGoogle() throws Exception {
        countryRules();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The IP lookup answers in the background after the screen opens, so the checks wait until
        // DE is stored.
        TestSupport.waitFor(() -> "DE".equals(store().get("countryCode", null)));
        AdsManager ads = new AdsManager(main, app());
        // DE is not in IR,AF, so the first-seen stat is stored as "1".
        assertEquals("1", setting("FirstOpenAppNPaCountryStat"));
        // The string "1" under npa in the AdMob network extras asks for non-personalized ads.
        assertEquals("1", AdsManager.buildAdRequest(store()).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        // The Google weight 1 × 90 = 90 against the no-fill weight 9 gives 90/99 ≈ 0.91, about 27
        // of 30 draws, well above the threshold of 15.
        assertTrue(googleDraws(main, ads) > 15);
    }

    /** A stored country in AdsCountryList (lookup unreachable) fixes the stat "0":
     *  personalized requests, plain weights. */
    @Test
    public void countryInListKeepsPersonalizedAdsAndPlainWeights() throws Exception {
        countryRules();
        // The lookup is closed so that the stored IR is not replaced by a fresh answer.
        setting("IP_Lookup_Url", closedPortUrl());
        store().put("countryCode", "IR");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdsManager ads = new AdsManager(main, app());
        assertEquals("0", setting("FirstOpenAppNPaCountryStat"));
        // A personalized request carries no AdMob extras bundle at all, not even one with npa set
        // to 0.
        assertNull(AdsManager.buildAdRequest(store()).getNetworkExtrasBundle(AdMobAdapter.class));
        // The plain weights give 1/(1+9) = 0.1, about 3 of 30 draws, well below 15.
        assertTrue(googleDraws(main, ads) < 15);
    }

    /**
     * Weights 1 for Google and 9 for no-fill, with AdsOfflineControl 0, set the base odds that
     * AdsCountryRatio 90 may boost.
     */
    private static void countryRules() {
        store().putInt("ShowPolicy", 1);
        setting("AdsCountryList", "IR,AF");
        setting("AdsGoogleCountryNPA", "1");
        setting("GoogleAdMobControl", "1");
        setting("AdsNoFillControl", "9");
        setting("AdsOfflineControl", "0");
        setting("AdsCountryRatio", "90");
    }

    /** Of 30 banner draws, how many picked Google (p = 0.1 plain, 0.91 boosted). */
    private static int googleDraws(MainActivity main, AdsManager ads) {
        ads.initAndShow(AdNetwork.AD_ALL);
        ViewGroup box = main.findViewById(R.id.ads_container);
        int hits = 0;
        for (int i = 0; i < 30; i++) {
            ads.requestAds(AdNetwork.AD_ALL, AdNetwork.AD_Null);
            // The container's child count is summed after each of the 30 draws and read as one for
            // each Google pick.
            hits += box.getChildCount();
        }
        // Stops the manager so that nothing it scheduled runs after the count has been taken.
        ads.stopAds();
        return hits;
    }

    private static String closedPortUrl() throws Exception {
        // A port is bound to learn a free number and the socket is closed on return, leaving a
        // port nothing listens on, so connections to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/x";
        }
    }

    private int settingFetches() {
        // Only GET requests on /setting.txt count, so IP lookups and any other requests do not
        // affect the fetch counts.
        return (int) server.requests().stream().filter(r -> r.method.equals("GET") && r.path.equals("/setting.txt")).count();
    }

    private static ServiceController<MainService> run(Intent intent) throws Exception {
        // startCommand(0, 1) delivers the intent once; waitFor then polls until the service stops
        // itself, since the fetch runs off the main thread.
        ServiceController<MainService> service = Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
        TestSupport.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        return service;
    }

    private static JobInfo pendingJob() {
        JobScheduler scheduler = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getId() == 110118) {
                return job;
            }
        }
        // When no pending job has id 110118, this throws an AssertionError so that the test fails
        // with this message.
        throw new AssertionError("job 110118 not pending");
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
