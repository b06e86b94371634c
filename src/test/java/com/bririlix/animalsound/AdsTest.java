package com.bririlix.animalsound;

import static com.bririlix.animalsound.TestSupport.idle;
import static com.bririlix.animalsound.TestSupport.setting;
import static com.bririlix.animalsound.TestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        store().putInt("ShowPolicy", 1);
        setting("AdsCountryOptimize", "0");
        setting("GoogleAdMobControl", "100");
        setting("AdsNoFillControl", "0");
        setting("AdsOfflineControl", "0");
        setting("ExitAdsGoogleAdMobControl", "100");
        setting("ExitAdsNoFillControl", "0");
        setting("ShowSendComment", "1");
    }

    /** The banner is requested 1.5 s after resume, shown when loaded, requested again
     *  after AdsRotatePeriod, and cleared (no more rotation) once the screen stops. */
    @Test
    public void bannerShowsRotatesAndClearsOnStop() {
        setting("AdsRotatePeriod", "55");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup box = main.get().findViewById(R.id.ads_container);
        idle(1400);
        assertEquals(0, box.getChildCount());
        idle(200);
        View banner = box.getChildAt(0);
        assertTrue(banner instanceof AdView);
        assertEquals(View.VISIBLE, box.getVisibility());
        idle(54000);
        assertEquals(banner, box.getChildAt(0));
        idle(1000);
        assertTrue(box.getChildAt(0) instanceof AdView);
        assertNotSame(banner, box.getChildAt(0));
        main.pause().stop();
        assertEquals(0, box.getChildCount());
        idle(60000);
        assertEquals(0, box.getChildCount());
    }

    /** A purchase, the user's ads switch off, or a reached publish version (versionCode 56)
     *  leave no banner and hide AdsLayout. */
    @Test
    public void noBannerWhenPurchasedUserOffOrPublishVersionReached() {
        String[][] switches = {{"BuyApp", "Purchase done", "0"}, {"UserShowAds", "0", "1"}, {"AppPublishVersion", "56", "0"}};
        for (String[] s : switches) {
            setting(s[0], s[1]);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle(2000);
            assertEquals(s[0], 0, ((ViewGroup) main.findViewById(R.id.ads_container)).getChildCount());
            assertEquals(s[0], View.GONE, main.findViewById(R.id.AdsLayout).getVisibility());
            setting(s[0], s[2]);
        }
    }

    /** Before the 3 s preload the second back press closes at once; once loaded it
     *  shows the exit interstitial, and returning from the ad closes the app 800 ms later. */
    @Test
    public void exitInterstitialShowsOnSecondBackAndClosesOnReturn() throws Exception {
        MainActivity early = Robolectric.buildActivity(MainActivity.class).setup().get();
        early.onBackPressed();
        early.onBackPressed();
        assertTrue(early.isFinishing());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        InterstitialAds ads = interstitial(main.get());
        idle(2900);
        assertFalse(ads.isAdReady());
        idle(200);
        assertTrue(ads.isAdReady());
        main.get().onBackPressed();
        main.get().onBackPressed();
        assertFalse(main.get().isFinishing());
        assertFalse(ads.isAdClosed());
        main.pause().resume();
        idle(700);
        assertFalse(main.get().isFinishing());
        idle(200);
        assertTrue(main.get().isFinishing());
    }

    /** A loaded exit video outlives a pause and return, and the second back shows it. */
    @Test
    public void loadedExitVideoOutlivesAPause() throws Exception {
        setting("ExitAdsGoogleAdMobControl", "0");
        setting("ExitAdsGoogleVideoAdMobControl", "100");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        InterstitialAds ads = interstitial(main.get());
        idle(3500);
        assertEquals(AnimalConfig.AdNetwork.AD_GoogleVideoAdMob, ads.getCurrentAdType());
        main.pause().resume();
        main.get().onBackPressed();
        main.get().onBackPressed();
        assertFalse(ads.isAdClosed());
    }

    /** With ReturnToAppAdsVersion reached, coming back after the app was in the background
     *  (ProcessLifecycleOwner ON_STOP) longer than ElapsedReturnAppAdsPeriod shows the interstitial
     *  as placement 2, not when back within the period or with the version unset; closing it keeps
     *  the app open. */
    @Test
    public void returnToAppShowsInterstitialOnlyAfterThePeriod() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        InterstitialAds ads = interstitial(main.get());
        idle(3500);
        assertTrue(ads.isAdReady());
        String[][] cases = {{"20", "56"}, {"0", "0"}, {"0", "56"}};
        for (String[] c : cases) {
            setting("ElapsedReturnAppAdsPeriod", c[0]);
            setting("ReturnToAppAdsVersion", c[1]);
            main.pause().stop();
            idle(1000);
            main.restart().resume();
            assertEquals(c[0] + "/" + c[1], c == cases[2], !ads.isAdClosed());
        }
        assertEquals(2, ads.pendingPlacement);
        main.pause().resume();
        idle(1000);
        assertTrue(ads.isAdClosed());
        assertFalse(main.get().isFinishing());
    }

    /** A failed load retries after 7 s, and no more once the screen is paused
     *  and destroyed. */
    @Test
    public void failedLoadRetriesUntilTheScreenIsDestroyed() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        InterstitialAds ads = interstitial(main.get());
        idle(3500);
        InterstitialAd failed = field(InterstitialAds.class, ads, "interstitialAd");
        AdsTest.<AdListener>field(InterstitialAd.class, failed, "adListener").onAdFailedToLoad(3);
        idle(7100);
        InterstitialAd retried = field(InterstitialAds.class, ads, "interstitialAd");
        assertNotSame(failed, retried);
        AdsTest.<AdListener>field(InterstitialAd.class, retried, "adListener").onAdFailedToLoad(3);
        main.pause().stop().destroy();
        idle(60000);
        assertSame(retried, field(InterstitialAds.class, ads, "interstitialAd"));
    }

    private static InterstitialAds interstitial(MainActivity main) throws Exception {
        return field(MainActivity.class, main, "interstitialAds");
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
