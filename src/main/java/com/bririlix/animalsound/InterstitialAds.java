/*
 * Loads and shows one full-screen Google ad for a numbered placement, either an interstitial or a
 * rewarded video, as picked by AdsManager.chooseExitAd. loadAd and scheduleLoad start
 * loadInterstitial, whose SDK listeners set currentAdType and report through notifyLoaded to the
 * InterstitialCallback, or retry after 7 s when loading fails. showAd displays whatever
 * currentAdType says is loaded and reports shown or failed, while adPending, adShowing and
 * loadTime guard against repeated loads and shows. The static timestamps lastAdShownTime and
 * lastBackgroundTime are shared by every instance and gate the return-to-app ad that onResume can
 * show. onPause, onResume and onDestroy pause, resume or destroy the rewarded video and cancel a
 * scheduled load.
 */
package com.bririlix.animalsound;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.bririlix.animalsound.util.Logger;
import com.bririlix.animalsound.util.PrefsStore;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAds {
    /**
     * Static, so the display interval counts across all instances; 0 means no ad shown yet, which
     * isTimeValidToDisplay treats as valid.
     */
    private static long lastAdShownTime = 0;
    /**
     * Written only by recordBackgroundTime; while 0, isBackgroundTimeValid returns true.
     */
    private static long lastBackgroundTime = 0;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Main-looper handler, so the 7 s retries and the 3 s delayed load run loadInterstitial on the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialCallback callback;
    /**
     * AD_Null means nothing loaded yet, AD_DISABLE means ads are off or the chosen network is not
     * handled, and any other value is a loaded ad that showAd can display.
     */
    private AnimalConfig.AdNetwork currentAdType = AnimalConfig.AdNetwork.AD_Null;
    private boolean adShowing = false;
    private AdsManager adConfig;
    private Activity activity;
    /**
     * Placement 1 is checked against the exit-ad switches in loadInterstitial; onResume shows with
     * placement 2.
     */
    private int adPlacement;
    /**
     * Start of the current load in ms, 0 when no load is running; canLoadAd blocks new loads for
     * 30 s after it.
     */
    private long loadTime = 0;
    private PrefsStore settingsStore;
    private FirebaseAnalytics analytics;
    private boolean launchedFromHistory = false;
    /**
     * Kept so onPause and onDestroy can cancel the load posted by scheduleLoad.
     */
    private Runnable delayedLoadRunnable;

    /**
     * Label and Firebase event sent for each load attempt; setLabels replaces both.
     */
    private String adLabel="Exit Ads Show Preload";
    private String analyticsEvent="exit_ads_show_preload";

    /**
     * Only adLabel and analyticsEvent are stored; the show label and event are instead passed to
     * showAd on each call.
     */
    void setLabels(String showLabel,String showEvent,String adLabel,String analyticsEvent){
        this.adLabel=adLabel;
        this.analyticsEvent=analyticsEvent;
    }

    /**
     * Every method gets pendingPlacement, the placement of the latest showAd call, which is 0
     * until showAd first runs.
     */
    public interface InterstitialCallback {
        void onAdLoaded(int placement);
        void onAdClosed(int placement);
        void onAdShown(int placement);
        void onAdFailed(int placement);
    }

    // Constructor
    InterstitialAds(Activity activity,  AdsManager adsConfig, int adPlacement) {
        Logger.log("AAA","InterstitialAds init");
        this.activity = activity;
        this.adConfig = adsConfig;
        this.adPlacement = adPlacement;
        this.settingsStore=PrefsStore.get(activity.getApplicationContext());
        this.analytics =FirebaseAnalytics.getInstance(activity);
    }

    /**
     * loadTime is set first so canLoadAd refuses parallel loads while this one runs; each early
     * exit resets it to 0 so the next loadAd can start at once.
     */
    private void loadInterstitial() {

        loadTime = System.currentTimeMillis();

        // Ads off, or exit ads off and this is the exit placement: mark AD_DISABLE and stop
        // without calling back.
        if (!adConfig.isAdsEnabled() ||( adConfig.isNoExitAdsEnabled() && this.adPlacement==1)){
            Logger.log("AAA","interstitial ad is disable");
            currentAdType =  AnimalConfig.AdNetwork.AD_DISABLE;
            loadTime = 0;
            return;
        }
        boolean useSecondary=false;
        if (this.adPlacement==1 && adConfig.isNoGoogleExitAdsEnabled())
            useSecondary = true;
        // For the exit placement with the no-Google-exit switch on, AD_GoogleAdMob is passed as
        // the second argument; otherwise AD_Null.
        AnimalConfig.AdNetwork adType = adConfig.chooseExitAd(false, useSecondary?AnimalConfig.AdNetwork.AD_GoogleAdMob: AnimalConfig.AdNetwork.AD_Null);
        // A disabled choice leaves currentAdType unchanged and sends no callback.
        if (adType == AnimalConfig.AdNetwork.AD_DISABLE)
        {
            loadTime = 0;
            return;
        }

        // The event is sent before the request, so every attempt, retries included, is counted.
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("Ad Type", adType+"");
        AdManager.sendAdEvent(adLabel, eventParams,true);
        Bundle bundle = new Bundle();
        bundle.putString("ad_type",adType+"");
        analytics.logEvent(analyticsEvent, bundle);

        Logger.log("AAA","Interstitial " + adLabel + "= " + adType);

        switch (adType){
            case AD_GoogleAdMob:


        // A new InterstitialAd is built on every load, replacing any earlier one.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(adConfig.getInterstitialAdUnitId());

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Logger.log("AAA","Ad is closed!");
                AdManager.setAdFlag("GoogleInterstitial:Closed", true);

                // onPlacementClosed has an empty body, so a close changes no state here; adShowing
                // is cleared when onResume later finds it set and calls notifyClosed.
                onPlacementClosed(pendingPlacement);

            }

            @Override
            public void onAdFailedToLoad(int i) {
                Logger.log("AAA","Ad failed to load! error code: " + i);
                AdManager.setAdFlag("GoogleInterstitial:Failed", true);
                AdManager.setAdFlag("GoogleInterstitial:Failed ErrorCode:"+i, true);
               // The retry calls loadInterstitial directly, skipping canLoadAd; that call stamps
               // loadTime again, so retries repeat every 7 s until a load succeeds or ads turn
               // off.
               Runnable r=new Runnable() {
                    @Override
                    public void run() {
                        loadInterstitial();
                    }
                };
               handler.postDelayed(r, 7000);
            }

            @Override
            public void onAdLeftApplication() {
                Logger.log("AAA","Ad left application!");
                AdManager.setAdFlag("GoogleInterstitial:LeftApp", true);
            }

            @Override
            public void onAdLoaded() {

                // Loaded is reported only if isLoaded() also returns true. Otherwise this retries in 7 s,
                // like a failed load.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    currentAdType = AnimalConfig.AdNetwork.AD_GoogleAdMob;
                    AdManager.setAdFlag("GoogleInterstitial:Loaded", true);

                    // notifyLoaded clears loadTime, so a fresh loadAd is no longer held back by
                    // the 30 s guard.
                    notifyLoaded(pendingPlacement);

                }
                else
                {
                    AdManager.setAdFlag("GoogleInterstitial:Not Loaded", true);

                    Runnable r=new Runnable() {
                        @Override
                        public void run() {
                            loadInterstitial();
                        }
                    };
                    handler.postDelayed(r, 7000);
                }

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AdManager.setAdFlag("GoogleInterstitial:Opened", true);
            }

        });

                AdRequest adRequest = AdsManager.buildAdRequest(settingsStore);
                interstitialAd.loadAd(adRequest);

                break;
            case AD_GoogleVideoAdMob:
                // The rewarded video object comes from MobileAds for this activity and is later
                // paused, resumed and destroyed with it.
                rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
                rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                    }

                    @Override
                    public void onRewardedVideoAdLoaded() {
                        // Same rule as the interstitial: loaded counts only if isLoaded() agrees,
                        // otherwise retry in 7 s.
                        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                            currentAdType = AnimalConfig.AdNetwork.AD_GoogleVideoAdMob;
                            AdManager.setAdFlag("GoogleVideo:Loaded", true);

                            notifyLoaded(pendingPlacement);
                        }
                        else
                        {
                            AdManager.setAdFlag("GoogleVideo:Not Loaded", true);

                            Runnable r=new Runnable() {
                                @Override
                                public void run() {
                                    loadInterstitial();
                                }
                            };
                            handler.postDelayed(r, 7000);

                        }
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                        AdManager.setAdFlag("GoogleVideo:Opened", true);
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        Logger.log("AAA","Ad is closed!");
                        AdManager.setAdFlag("GoogleVideo:Closed", true);

                        // Same empty close handling as the interstitial listener.
                        onPlacementClosed(pendingPlacement);

                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int i) {
                        Logger.log("AAA","Ad failed to load! error code: " + i);
                        AdManager.setAdFlag("GoogleVideo:Failed", true);
                        AdManager.setAdFlag("GoogleVideo:Failed ErrorCode:"+i, true);

                        Runnable r=new Runnable() {
                            @Override
                            public void run() {
                                loadInterstitial();
                            }
                        };
                        handler.postDelayed(r, 7000);
                    }

                    @Override
                    public void onRewardedVideoStarted() {
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                        Logger.log("AAA","Ad left application!");
                        AdManager.setAdFlag("GoogleVideo:LeftApp", true);
                    }
                });
                rewardedVideoAd.loadAd(adConfig.getVideoAdUnitId(),AdsManager.buildAdRequest(settingsStore));
                break;

            // Any other network becomes AD_DISABLE yet still triggers onAdLoaded, so the callback
            // hears loaded while isAdReady returns false.
            default:
                currentAdType = AnimalConfig.AdNetwork.AD_DISABLE;
                notifyLoaded(pendingPlacement);

        }//switch

    }

    /**
     * True when no load is running or the running one began over 30 s ago. Example: load began at
     * 1 000 000 ms; at 1 025 000 elapsed is 25, so false; at 1 031 000 it is 31, so true. Exactly
     * 30 s still blocks.
     */
    private boolean canLoadAd() {
        if(loadTime==0)
            return true;
        int elapsedTime = (int) ((System.currentTimeMillis() - loadTime) / 1000);
        if(elapsedTime>30)
            return true;

        return false;
    }

    /**
     * Resetting adPending, adShowing and currentAdType here is what unblocks showAd after a failed
     * show.
     */
    public void loadAd() {
        if(!canLoadAd())
            return;
        Logger.log("AAA","interstitial_ads loadAd()");
        adPending = false;
        adShowing = false;
        currentAdType = AnimalConfig.AdNetwork.AD_Null;
        adConfig.resumeAds();
        loadInterstitial();


    }

    /**
     * Set by showAd before it reports anything; the SDK listeners report to whatever value it
     * holds when they fire.
     */
    int pendingPlacement = 0;
    /**
     * This blocks re-entry into showAd. Only notifyClosed and loadAd clear it, so after a failed
     * show later showAd calls return at once until loadAd runs.
     */
    private boolean adPending = false;

    public static void recordBackgroundTime(){
        lastBackgroundTime=System.currentTimeMillis();
    }

    /**
     * Same 30 s guard as loadAd, but the load runs 3 s later and without loadAd's state reset;
     * each call replaces delayedLoadRunnable, so only the latest post can be cancelled.
     */
    private void scheduleLoad() {
        if(!canLoadAd())
            return;
        delayedLoadRunnable = new Runnable() {
            @Override
            public void run() {
                loadInterstitial();
            }
        };
        handler.postDelayed(delayedLoadRunnable, 3000);
    }

    /**
     * lastAdShownTime is stamped at close as well as at show, so the display interval counts from
     * whichever came last. The callback runs before currentAdType is reset, so it still sees the
     * shown type.
     */
    private void notifyClosed(int placement){
        adPending=false;
        adShowing = false;

        lastAdShownTime = System.currentTimeMillis();

        if (callback != null)
            callback.onAdClosed(placement);
        currentAdType = AnimalConfig.AdNetwork.AD_Null;

    }

    private void onPlacementClosed(int placement){




    }

    /**
     * currentAdType is reset only inside the null check; with no callback set it keeps its value.
     */
    private void notifyFailed(int placement){
        if (callback != null) {
            callback.onAdFailed(placement);
            currentAdType = AnimalConfig.AdNetwork.AD_Null;

        }

    }

    /**
     * Stamping here starts the interval that isTimeValidToDisplay checks.
     */
    private void notifyShown(int placement){
        lastAdShownTime = System.currentTimeMillis();
        if (callback != null)
            callback.onAdShown(placement);

    }

    /**
     * Clearing loadTime ends the load window that canLoadAd guards.
     */
    private void notifyLoaded(int placement){
        loadTime=0;
        if (callback != null)
            callback.onAdLoaded(placement);

    }

    /**
     * The flag is consumed by the next onResume, which clears it before deciding on a
     * return-to-app ad.
     */
    public void onLaunchedFromHistory() {
        launchedFromHistory=true;
        Logger.log("AAA","###### LAUNCHED_FROM_HISTORY  ######");
    }

    /**
     * False only when an ad was shown before and fewer seconds than getIntervalDisplayPeriod have
     * passed. Example: period 60, shown 45 s ago gives 45.0 < 60, so false. Dividing by 1000.0
     * keeps fractions, so 59.9 s still blocks.
     */
    public boolean isTimeValidToDisplay() {
        int elapsedTime = (int) ((System.currentTimeMillis() - lastAdShownTime) / 1000);
        Logger.log("AAA","time_is_valid_to_display elapsed time: " + elapsedTime);
        if(lastAdShownTime!=0 && (System.currentTimeMillis() - lastAdShownTime)/1000.0 < adConfig.getIntervalDisplayPeriod()) {
            return false;
        }
        return true;
    }

    /**
     * Same test against lastBackgroundTime and getElapsedReturnPeriod. Example: period 10,
     * backgrounded 12 s ago gives 12.0, not below 10, so true.
     */
    public boolean isBackgroundTimeValid() {
        int elapsedTime = (int) ((System.currentTimeMillis() - lastBackgroundTime) / 1000);
        Logger.log("AAA","last_time_app_goes_to_background elapsed time: " + elapsedTime);
        if(lastBackgroundTime!=0 && (System.currentTimeMillis() - lastBackgroundTime)/1000.0 < adConfig.getElapsedReturnPeriod())
        {

            return false;
        }

        return true;
    }

    public boolean isAdClosed() {
        return !adShowing;
    }

    /**
     * Ready means a real network was loaded; neither AD_Null nor AD_DISABLE counts.
     */
    public boolean isAdReady() {
        return (currentAdType!=AnimalConfig.AdNetwork.AD_Null && currentAdType!=AnimalConfig.AdNetwork.AD_DISABLE);
    }

    public AnimalConfig.AdNetwork getCurrentAdType(){
        return currentAdType;
    }

    public void onPause() {
        if(rewardedVideoAd!=null)
            rewardedVideoAd.pause(activity);

        handler.removeCallbacks(delayedLoadRunnable);
    }

    public void onDestroy() {
        if(rewardedVideoAd!=null) {
            rewardedVideoAd.destroy(activity);
        }

        handler.removeCallbacks(delayedLoadRunnable);
    }

    /**
     * After a launch from history, a return-to-app ad is shown only when the interval passed, an
     * ad is loaded, the switch is on, no ad is showing and the background period passed; showing
     * returns early and skips the steps below.
     */
    public void onResume() {
        if(rewardedVideoAd!=null)
            rewardedVideoAd.resume(activity);
        if (launchedFromHistory) {
            launchedFromHistory=false;
            Logger.log("AAA","###### LAUNCHED_FROM_HISTORY onResume ######");

            if (isTimeValidToDisplay() && isAdReady() && adConfig!=null && adConfig.isReturnToAppAdsEnabled()) {
                Logger.log("AAA","###### ad_is_ready  --- interstitial_ads.ad_is_Close()==" + isAdClosed());

                if (isAdClosed()) {
                    if (isBackgroundTimeValid()) {
                        // placement 2: returning to the app
                        showAd(2, "Return To App Ads", "return_to_app_ads");
                        return;
                    }
                }

            }
        }

        // With nothing loaded, a load is queued; scheduleLoad's own guard skips it while a load is
        // still running.
        if (currentAdType==AnimalConfig.AdNetwork.AD_Null ||
                currentAdType==AnimalConfig.AdNetwork.AD_DISABLE)
            scheduleLoad();

        // An ad still marked showing when the activity resumes is taken as closed; this is where
        // adPending and adShowing are cleared and onAdClosed is sent.
        if(adShowing){
            notifyClosed(pendingPlacement);
        }


    }

    public void setCallback(InterstitialCallback callback) {
        this.callback=callback;
    }


    /**
     * showLabel is the ad event label and showEvent the Firebase event name. The events are sent
     * before readiness is checked, so failed shows are counted too.
     */
    void showAd(int placement, String showLabel, String showEvent){
        if (adPending){
            return;
        }
        // pendingPlacement is set before any event or show, so listeners and callbacks report this
        // placement.
        adPending=true;
        pendingPlacement=placement;

        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("Ad Type", currentAdType+"");
        AdManager.sendAdEvent(showLabel, eventParams,true);
        Bundle bundle = new Bundle();
        bundle.putString("ad_type",currentAdType+"");
        analytics.logEvent(showEvent, bundle);

        Logger.log("AAA","Interstitial ad type=" + currentAdType);
        Logger.log("AAA","Interstitial " + showLabel + "= " + currentAdType);


        // An ad is shown only when its SDK object exists and isLoaded() is true; otherwise a
        // Closed flag is set and onAdFailed is sent, and adPending stays true.
        switch (currentAdType){
            case AD_GoogleAdMob:
                if (interstitialAd!=null && interstitialAd.isLoaded()){
                    interstitialAd.show();
                    // adShowing is set after show() returns; onResume relies on it to detect that
                    // the ad has since closed.
                    adShowing = true;
                    notifyShown(pendingPlacement);
                    AdManager.setAdFlag("GoogleInterstitial:Shown", true);
                }
                else {
                    AdManager.setAdFlag("GoogleInterstitial:Closed", true);

                    notifyFailed(pendingPlacement);
                }

                break;

            case AD_GoogleVideoAdMob:
                if (rewardedVideoAd!=null && rewardedVideoAd.isLoaded()){
                    rewardedVideoAd.show();
                    adShowing = true;
                    notifyShown(pendingPlacement);
                    AdManager.setAdFlag("GoogleVideo:Shown", true);
                }
                else {
                    AdManager.setAdFlag("GoogleVideo:Closed", true);
                    notifyFailed(pendingPlacement);
                }

                break;

            default:
                notifyFailed(pendingPlacement);

        }
    }

}
