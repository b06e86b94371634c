/*
 * Chooses, loads and rotates a banner ad for an activity, and answers interstitial, video and
 * exit-ad questions from remote settings held in a PrefsStore. A caller runs initAndShow or
 * showAds, which binds the activity's ad views and calls loadAds; requestAds then checks that ads
 * are enabled, the network is up, the screen is on and the manager is not paused, reads the
 * weights, restarts the rotation timer, makes a weighted random draw and shows either a Google
 * banner or nothing. When the timer ends it calls loadAds again, so rotation goes on until a check
 * fails or pauseAds or stopAds cancels the timer. checkUserCountry, shared by the banner and
 * exit-ad draws, may start a background country lookup and enlarges the Google weights for users
 * whose country is outside a configured list. Remote settings are read under StringCodec-encoded
 * keys with encoded defaults, and the results are decoded.
 */
package com.bririlix.animalsound;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.bririlix.animalsound.AnimalConfig.AdNetwork;
import com.bririlix.animalsound.common.LocationFetcher;
import com.bririlix.animalsound.common.StringCodec;
import com.bririlix.animalsound.util.CountDownTimerCompat;
import com.bririlix.animalsound.util.Logger;
import com.bririlix.animalsound.util.PrefsStore;

import java.util.Random;

/**
 * One instance serves one activity; its banner state (timer, views, weights) is per instance,
 * while the country-lookup state is static and shared by every instance.
 */
public class AdsManager {


    /**
     * Rotation timer whose onFinish calls loadAds; it is replaced on each request and set to null
     * when cancelled.
     */
    private CountDownTimerCompat refreshTimer ;

    /**
     * Bound to the main looper so the delayed retry after a failed banner load runs on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Starts true, but the constructor and initAndShow set it to false; while true, requestAds and
     * chooseExitAd do nothing.
     */
    private boolean paused = true;

    private Activity activity ;


    private Context context ;

    private PrefsStore remoteConfig;

    /**
     * Holds the AdView; it is emptied on every request and stays GONE until a banner reports
     * onAdLoaded.
     */
    private LinearLayout adsContainer;

    /**
     * Outer layout, hidden only when ads are disabled.
     */
    private ViewGroup adsLayout;

    /**
     * The three weights below are read fresh from the remote settings on each requestAds and
     * summed to form the draw range.
     */
    private int googleAdMobPercent;

    private int noFillControl;

    private int offlineControl;

    private AdView adView ;

    /**
     * Label added to log lines so several managers can be told apart.
     */
    private String adsTag="";

    private boolean useLargeBanner=false;

    /**
     * Static, so the 65-second throttle on country lookups holds across all instances and
     * activities.
     */
    static private boolean locationChecked;

    static private long lastLocationTime;

    /**
     * The activity is needed to build the AdView and find views, while the context serves system
     * services and settings.
     */
    public AdsManager(Activity a, Context c) {
        activity=a;
        context=c;
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(a);

        context.getSharedPreferences("UserInfo",
                Context.MODE_PRIVATE);

        // Settings must be available before checkUserCountry runs below, since that method reads
        // them.
        remoteConfig=PrefsStore.getInstance(context);
        paused=false;
        Logger.log("AAA","Ads init"+"     getLocation="+locationChecked);
        // Started here so that a country lookup can be under way before the first ad request.
        checkUserCountry();

    }

    /**
     * Cancels any running timer first, so at most one rotation timer per instance is pending. When
     * the screen is off, no new timer is made, and rotation stops until loadAds is called from
     * elsewhere.
     */
    private void startRefreshTimer(final int seconds, final AdNetwork network) {
        if (refreshTimer != null)
            if (!refreshTimer.isFinished()) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        if (!isScreenOn())
            return;
        // The total is in milliseconds: with the default period of 55 seconds, onFinish fires
        // after 55000 ms. Ticks are ignored.
        refreshTimer = new CountDownTimerCompat(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                loadAds(network);
            }
        };
        refreshTimer.start();
    }

    /**
     * Called after a banner load failure; passing AD_ALL makes the retry run a fresh weighted draw
     * instead of forcing the Google banner.
     */
    private void retryLoad(AdNetwork network){
        requestAds(AdNetwork.AD_ALL,network);
    }



    /**
     * Builds a new AdView each time; the previous one has already been destroyed by clearBanner in
     * requestAds.
     */
    private void showGoogleBanner() {
        adView = new AdView(activity);
        // Landscape always uses the smart banner size; in portrait the size depends on
        // useLargeBanner.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adView.setAdSize(AdSize.SMART_BANNER);
        } else {
            if (useLargeBanner)
                adView.setAdSize(AdSize.LARGE_BANNER);
            else
                adView.setAdSize(AdSize.BANNER);
        }
        adView.setAdUnitId(getBannerAdUnitId());

        // Each callback sets a named flag through AdManager.setAdFlag; only onAdLoaded changes the
        // UI.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Logger.log("AAA", "Ad is closed!");
                AdManager.setAdFlag("GoogleBanner:Closed",true);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.log("AAA", "Ad failed to load! error code: " + errorCode);
                AdManager.setAdFlag("GoogleBanner:Failed",true);
                AdManager.setAdFlag("GoogleBanner:Failed ErrorCode:"+errorCode ,true);
                final Runnable retry= new Runnable() {
                    public void run() {
                        retryLoad(AdNetwork.AD_GoogleAdMob);
                    }
                };
                // The retry waits 7000 ms and then goes through all of requestAds' checks, so it
                // is dropped when paused, offline or the screen is off.
                handler.postDelayed(retry, 7000);
            }
            @Override
            public void onAdLeftApplication() {
                Logger.log("AAA", "Ad left application!");
                AdManager.setAdFlag("GoogleBanner:LeftApp",true);
            }
            @Override
            public void onAdLoaded() {
                // Reveals the container that was hidden when the view was added below.
                if(adsContainer!=null)
                    adsContainer.setVisibility(View.VISIBLE);
                Logger.log("AAA", "Ad is Loaded!");
                AdManager.setAdFlag("GoogleBanner:Loaded",true);
            }
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AdManager.setAdFlag("GoogleBanner:Opened",true);
            }


        });
        // The load is started before the view is attached; the container stays hidden until
        // onAdLoaded shows it.
        adView.loadAd(buildAdRequest(remoteConfig));
        if(adsContainer!=null)
        {
            // Clears the old banner and hides the container, so an empty slot is not shown while
            // loading.
            adsContainer.removeAllViews();
            adsContainer.setVisibility(View.GONE);
            LinearLayout.LayoutParams lparam=new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            adsContainer.addView(adView,0,lparam);
        }
    }








    public static void prepareActivity(Activity activity) {

    }


    /**
     * Records one Firebase event per draw, with ad_type set to "google_banner" or "no_ads".
     */
    private void logAdEvent(String e){
        Bundle bundle = new Bundle();
        bundle.putString("ad_type", e);
        firebaseAnalytics.logEvent("ads_banner_request",bundle);
    }
    /**
     * Static so that other ad types can build requests with the same privacy and child settings.
     */
    public static AdRequest buildAdRequest(PrefsStore remoteConfig)
    {
        AdRequest.Builder builder = new AdRequest.Builder();

        String npaGlobal = StringCodec.decode(remoteConfig.get(StringCodec.encode("AdsGoogleNPA"), StringCodec.encode("0")));
        String npaCountry = StringCodec.decode(remoteConfig.get(StringCodec.encode("AdsGoogleCountryNPA"), StringCodec.encode("0")));
        String npaCountryFirst = StringCodec.decode(remoteConfig.get(StringCodec.encode("FirstOpenAppNPaCountryStat"), StringCodec.encode("0")));

        // Non-personalized ads are requested when the global flag is "1", or when the country flag
        // is "1" and the first-open country state stored by checkUserCountry is "1", meaning the
        // user's first known country was outside the list.
        if(npaGlobal.equals("1")||(npaCountry.equals("1")&&npaCountryFirst.equals("1")))
        {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

        }
        // Child-directed treatment is tagged only when Google_AdMob_Child decodes to "1".
        if (isGoogleChildEnabled(remoteConfig)) {
            builder.tagForChildDirectedTreatment(true);
        }

        return builder.build();
    }



    /**
     * A missing setting decodes to the "0" default, and the placeholder ID is used in its place.
     */
    private String getBannerAdUnitId() {
        String adUnit_banner =  StringCodec.decode(remoteConfig.get(StringCodec.encode("AdMob_AdUnit_Banner"), StringCodec.encode("0")));
        Logger.log("AAA", "adUnit_banner=" + adUnit_banner);
        if (adUnit_banner==null||adUnit_banner.equals("0")) {
            adUnit_banner = "YOUR_BANNER_AD_UNIT_ID";
        }
        return adUnit_banner;
    }






    private static boolean isGoogleChildEnabled(PrefsStore remoteConfig) {
        String GoogleChild = StringCodec.decode(remoteConfig.get(StringCodec.encode("Google_AdMob_Child"), StringCodec.encode("0")));

        if (GoogleChild.equals("1")) {
            return true;
        }
        return false;
    }

    /**
     * A network that is still connecting counts as connected, and no connectivity service counts
     * as offline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = (cm != null) ? cm.getActiveNetworkInfo() : null;
        return ni != null && ni.isConnectedOrConnecting();
    }




    /**
     * Returns true only when country optimisation is on, a country is stored, and that country is
     * not in the list; callers then enlarge the Google weights. Any other path returns false.
     */
    private boolean checkUserCountry(){
        String country;
        Logger.log("AAA","start getLocation func");
        // Optimisation is on by default ("1"); any other value turns the boost off and skips the
        // lookup.
        String opt=StringCodec.decode(remoteConfig.get(StringCodec.encode("AdsCountryOptimize"), StringCodec.encode("1")));
        if(!opt.equals("1"))
            return false;

        // A new lookup starts when none is recorded, or when more than 65000 ms have passed since
        // the last one. The time is stamped before the request, so calls within that window do not
        // start another request.
        if(!locationChecked || lastLocationTime == 0||  System.currentTimeMillis()-lastLocationTime>65000)
        {
            lastLocationTime=System.currentTimeMillis();
            String url = StringCodec.decode(remoteConfig.get(StringCodec.encode("IP_Lookup_Url"), StringCodec.encode("https://extreme-ip-lookup.com/json/")));
            // An unusable URL or JSON tag ends the method with false; lastLocationTime has already
            // been updated, so no retry happens for 65 seconds.
            if(url==null||url.length()<=5)
                return  false;
            String tag = StringCodec.decode(remoteConfig.get(StringCodec.encode("IP_Lookup_Json_Tag"), StringCodec.encode("countryCode")));

            if(tag==null||tag.length()<=0)
                return false;

            // The callback runs off the main thread, so the flag is reset on the main looper. An
            // empty result clears locationChecked, which lets a later call retry.
            LocationFetcher.Callback callback = new LocationFetcher.Callback() {
                @Override
                public void onResult(final String result) {
                    Logger.log("AAA","LocationFetcher process Finish. result="+result);
                    new Handler(Looper.getMainLooper()).post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if(result==null||result.length()<=0){
                                        locationChecked=false;
                                    }
                                }
                            });

                }
            };
            LocationFetcher lf = new LocationFetcher(context, url, tag ,callback);
            lf.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , "");
        }
        // Set at once, even though the lookup is still running; the result it fetches is seen only
        // on a later call, through the stored countryCode.
        locationChecked=true;


        // An empty setting falls back to the built-in list.
        String countryList = StringCodec.decode(remoteConfig.get(StringCodec.encode("AdsCountryList"), StringCodec.encode("")));
        if(countryList==null||countryList.length()<=0)
            countryList="IR,AF";
        // Read under the plain key "countryCode", not an encoded one like the other settings.
        country = remoteConfig.get("countryCode", "");  // user country

        Logger.log("AAA","user country is = "+country);

        if(country!=null && country.length()>0 )
        {
            String FirstNPACountryStat=StringCodec.decode(remoteConfig.get(StringCodec.encode("FirstOpenAppNPaCountryStat"), StringCodec.encode("-1")));
            boolean FirstNPACountryIsEmpty=false;
            boolean userInList=false;

            // This is a substring test on the comma-separated list, not a split into tokens.
            if(countryList.contains(country))
                userInList=true;
            // Here "-1" means the first-open state has never been written; it is written only
            // once, at the first call that knows the country.
            if(FirstNPACountryStat.equals("-1"))
                FirstNPACountryIsEmpty=true;

            // Example: with the list "IR,AF" and country "IR", the state becomes "0" and there is
            // no boost; with country "DE", the state becomes "1" and the method returns true.
            if (userInList) { // user's country is in the list
                if(FirstNPACountryIsEmpty){
                    remoteConfig.put(StringCodec.encode("FirstOpenAppNPaCountryStat"), StringCodec.encode("0"));
                }
                return false;
            }
            else
            {
                if(FirstNPACountryIsEmpty){
                    remoteConfig.put(StringCodec.encode("FirstOpenAppNPaCountryStat"), StringCodec.encode("1"));
                }
                return true;
            }

        }
        return false;
    }

    /**
     * Unlike pauseAds, this leaves paused unchanged and also destroys the current banner.
     */
    void stopAds(){
        Logger.log("AAA","stop ADS "+ adsTag);
        if (refreshTimer != null)
            if (!refreshTimer.isFinished()) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        clearBanner();
    }


    /**
     * Only cancels the pending rotation; the banner already on screen stays.
     */
    void pauseAds(){
        Logger.log("AAA","onPause ADS "+ adsTag);
        paused=true;
        if (refreshTimer != null)
            if (!refreshTimer.isFinished()) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
    }

    /**
     * Clears the flag only, so rotation starts again at the next loadAds or initAndShow, not here.
     */
    void resumeAds(){
        Logger.log("AAA","onResume ADS "+ adsTag);

        paused=false;
    }

    public void setAdsTag(String tag){
        adsTag=tag;
        Logger.log("AAA","Ads init "+ adsTag);
    }

    public void showAds() {
        initAndShow(AdNetwork.AD_ALL);
    }

    /**
     * The view lookups must happen before loadAds, because requestAds uses both views when ads are
     * disabled.
     */
    public void initAndShow(AdNetwork network){
        paused=false;
        adsLayout = activity.findViewById(R.id.AdsLayout);
        adsContainer   = activity.findViewById(R.id.ads_container);
        loadAds(network);
    }

    /**
     * AD_Null as the second argument marks a normal load, not a retry.
     */
    public void loadAds(AdNetwork network) {
        requestAds(network,AdNetwork.AD_Null);
    }


    public void requestAds(AdNetwork network,AdNetwork outNetwork) {

        // adsContainer and adsLayout are used here without a null check, so initAndShow must have
        // bound them.
        if (!isAdsEnabled()) {
            adsContainer.removeAllViews();
            adsLayout.setVisibility(View.GONE);
            return;
        }

        // Each early return below skips startRefreshTimer, which ends the rotation chain until
        // loadAds is called again.
        if (!isNetworkConnected())
            return;

        if (!isScreenOn())
            return;

        if (paused)
            return;

        // These parses have no catch, so a non-numeric setting passes a NumberFormatException to
        // the caller.
        googleAdMobPercent =  Integer.parseInt(StringCodec.decode(remoteConfig.get(StringCodec.encode("GoogleAdMobControl"), StringCodec.encode("0"))));
        noFillControl = Integer.parseInt(StringCodec.decode(remoteConfig.get(StringCodec.encode("AdsNoFillControl"), StringCodec.encode("1000"))));
        offlineControl = Integer.parseInt(StringCodec.decode(remoteConfig.get(StringCodec.encode("AdsOfflineControl"), StringCodec.encode("0"))));
        int adsRotatePeriod = Integer.parseInt(StringCodec.decode(remoteConfig.get(StringCodec.encode("AdsRotatePeriod"), StringCodec.encode("55"))));


        // weighted draw: 1..maxNum, values up to googleAdMobPercent pick the Google banner
        int maxNum=noFillControl +offlineControl+ googleAdMobPercent;
        // Example: with google weight 100, no-fill weight 1000 and the default ratio of 30, the
        // increase is 3000, so maxNum becomes 4100 and the Google range becomes 1..3100.
        if(checkUserCountry()){
            Logger.log("AAA","user country optimized");

            String strRatio = StringCodec.decode(remoteConfig.get(StringCodec.encode("AdsCountryRatio"), StringCodec.encode("30")));
            double ratio = Double.parseDouble(strRatio);
            String lst = StringCodec.decode(remoteConfig.get(StringCodec.encode("AdsCountryAdList"), StringCodec.encode("")));
            if(lst==null||lst.length()<=0)
                lst="google";

            if(lst.contains("google")) {
                int increase = (int) (ratio * googleAdMobPercent);
                maxNum+=increase;
                googleAdMobPercent+=increase;
            }

        }
        Logger.log("AAA","  total="+maxNum+"    Offline="+ offlineControl +"    AD_Google_AdMob_Percent="+ googleAdMobPercent +"    NoFillAds="+ noFillControl);

        // The timer is restarted before the draw, so a "no ads" result also schedules the next
        // rotation.
        startRefreshTimer(adsRotatePeriod, network);
        int random = randomInRange(1, maxNum);
        Logger.log("AAA","random="+random+" "+ adsTag);
        // Destroys the previous banner before deciding, so a "no ads" draw leaves the slot empty.
        clearBanner();

        // The && binds first, so AD_GoogleAdMob always shows a banner, while AD_ALL shows one only
        // when the draw lands in the Google range. Any other network value gives no ad.
        if ((random <=  googleAdMobPercent)&&network==AdNetwork.AD_ALL  || network==AdNetwork.AD_GoogleAdMob) {
            Logger.log("AAA","google banner "+ adsTag);
            logAdEvent("google_banner");
            showGoogleBanner();
        } else {
            Logger.log("AAA","no ads "+ adsTag);
            logAdEvent("no_ads");
        }
    }

    /**
     * adView keeps its reference to the destroyed view until showGoogleBanner replaces it.
     */
    void clearBanner(){
        if(adView!=null)
            adView.destroy();

        if(adsContainer!=null)
            adsContainer.removeAllViews();
    }
    /**
     * True when the remote version is above zero and the installed versionCode has reached it; for
     * example, remote 12 with installed 15 is true. The default of 0, a non-numeric value or a
     * missing package gives false.
     */
    boolean isNoExitAdsEnabled(){
        int ExitAdsVersion;
        try {
            ExitAdsVersion = Integer.parseInt(StringCodec.decode(remoteConfig.get(StringCodec.encode("NoExitAdsVersion"), StringCodec.encode("0"))));
        } catch (NumberFormatException e) {
            return false;
        }
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            Logger.log("AAA","ExitNoShowAdsVersion="+ExitAdsVersion+"  pInfo.versionCode="+pInfo.versionCode);
            if( ExitAdsVersion>0 && pInfo.versionCode>=ExitAdsVersion )
            {
                return true;
            }
        } catch (PackageManager.NameNotFoundException ea) {
        }
        return false;
    }

    /**
     * Follows the same version rule as isNoExitAdsEnabled, but under its own setting.
     */
    boolean isNoGoogleExitAdsEnabled(){
        int ExitAdsVersion;
        try {
            ExitAdsVersion = Integer.parseInt(StringCodec.decode(remoteConfig.get(StringCodec.encode("NoGoogleExitAdsVersion"), StringCodec.encode("0"))));
        } catch (NumberFormatException e) {
            return false;
        }
        try {

            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            Logger.log("AAA","ExitNoShowAdsVersion="+ExitAdsVersion+"  pInfo.versionCode="+pInfo.versionCode);
            if( ExitAdsVersion>0 && pInfo.versionCode>=ExitAdsVersion )
            {
                return true;
            }
        } catch (PackageManager.NameNotFoundException ea) {
        }
        return false;
    }

    /**
     * Follows the same version rule, keyed by ReturnToAppAdsVersion.
     */
    boolean isReturnToAppAdsEnabled(){
        int adsVersion;
        try {
            adsVersion = Integer.parseInt(StringCodec.decode(remoteConfig.get(StringCodec.encode("ReturnToAppAdsVersion"), StringCodec.encode("0"))));
        } catch (NumberFormatException e) {
            return false;
        }
        try {

            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            Logger.log("AAA","ReturnToAppAdsVersion="+adsVersion+"  pInfo.versionCode="+pInfo.versionCode);
            if( adsVersion>0 && pInfo.versionCode>=adsVersion )
            {
                return true;
            }
        } catch (PackageManager.NameNotFoundException ea) {
        }
        return false;
    }

    /**
     * Returns a value in the inclusive range min..max; with min 1 and max 1000, nextInt(1000) + 1
     * gives 1..1000.
     */
    int randomInRange(int min, int max) {
        int realMin = min;
        if (realMin < 0) {
            realMin = 0;
        }
        // When max is not above the clamped min, that min is returned, so a total weight of 0
        // still draws 1.
        if (realMin >= max) {
            return realMin;
        }
        Random rand = new Random();
        return rand.nextInt((max + 1) - realMin) + realMin;
    }


    /**
     * A setting that is unset or "0" gives the placeholder ID.
     */
    String getInterstitialAdUnitId(){

        String interstitialAdUnitId =  StringCodec.decode(remoteConfig.get(StringCodec.encode("AdMob_AdUnit_Interstitial"), StringCodec.encode("0")));
        Logger.log("AAA","adUnit_interstitial="+interstitialAdUnitId);

        if (interstitialAdUnitId==null||interstitialAdUnitId.equals("0")) {
            interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        }
        return interstitialAdUnitId;
    }


    String getVideoAdUnitId(){
        String videoAd_ID =  StringCodec.decode(remoteConfig.get(StringCodec.encode("AdMob_AdUnit_Video"), StringCodec.encode("0")));
        if (videoAd_ID==null||videoAd_ID.equals("0")) {
            videoAd_ID = "YOUR_VIDEO_AD_UNIT_ID";
        }
        return videoAd_ID;
    }


    /**
     * Returns null unless Not_Use_Google_AdMob_AppId is set to something other than its default of
     * "1". Only then is the app ID read, with the placeholder used for "0".
     */
    String getAdMobAppId(){
        String not_use_admob_id=StringCodec.decode(remoteConfig.get(StringCodec.encode("Not_Use_Google_AdMob_AppId"), StringCodec.encode("1")));
        if(not_use_admob_id==null||not_use_admob_id.equals("1")){
            return null;
        }else{
            String G_AdMobId =  StringCodec.decode(remoteConfig.get(StringCodec.encode("Google_AdMob_AppId"), StringCodec.encode("0")));
            if (G_AdMobId==null||G_AdMobId.equals("0"))
                G_AdMobId = "YOUR_ADMOB_APP_ID";
            return G_AdMobId;
        }
    }



    /**
     * The default of 20 is used both when the setting is absent and when it fails to parse.
     */
    int getElapsedReturnPeriod(){
        int ElapsedReturnPeriod=20;
        try {
            ElapsedReturnPeriod=Integer.parseInt(StringCodec.decode(remoteConfig.get(StringCodec.encode("ElapsedReturnAppAdsPeriod"), StringCodec.encode("20"))));
            Logger.log("AAA","elapsed_return_app_ads_period : "+ElapsedReturnPeriod);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ElapsedReturnPeriod=20;
        }
        return ElapsedReturnPeriod;
    }

    /**
     * Splits 1..maxnum into three bands: the interstitial weight first, then the video weight,
     * then the no-fill rest. The parameters clicked and outNetwork are not read.
     */
    AdNetwork chooseExitAd( boolean clicked,AdNetwork outNetwork){

        Logger.log("AAA","pause="+paused+"   internet_is_connected="+isNetworkConnected()+"  isEnable="+ isAdsEnabled());
        // Each check below returns AD_DISABLE before any setting is parsed.
        if (!isAdsEnabled())  return AdNetwork.AD_DISABLE;

        if (paused)
            return AdNetwork.AD_DISABLE;

        if (!isNetworkConnected())
            return AdNetwork.AD_DISABLE;

        if (!isScreenOn())
            return AdNetwork.AD_DISABLE;

        int Google_AdMob_Video_Percent=Integer.parseInt(StringCodec.decode(remoteConfig.get(StringCodec.encode("ExitAdsGoogleVideoAdMobControl"), StringCodec.encode("0"))));
        int Google_AdMob_Percent=Integer.parseInt(StringCodec.decode(remoteConfig.get(StringCodec.encode("ExitAdsGoogleAdMobControl"), StringCodec.encode("0"))));
        int NoFillAds = Integer.parseInt(StringCodec.decode(remoteConfig.get(StringCodec.encode("ExitAdsNoFillControl"), StringCodec.encode("1000"))));
        Logger.log("AAA"," before changes==> EXIT_AD_No_Fill="+NoFillAds+" EXIT_AD_Google_AdMob_Percent="+Google_AdMob_Percent);
        // The three exit weights are summed as they are in requestAds, but without the offline
        // weight.
        int maxnum=NoFillAds+Google_AdMob_Percent+Google_AdMob_Video_Percent;


        if(checkUserCountry()){
            Logger.log("AAA","user country optimized");

            String strRatio = StringCodec.decode(remoteConfig.get(StringCodec.encode("AdsCountryRatio"), StringCodec.encode("30")));
            double ratio = Double.parseDouble(strRatio);
            String lst = StringCodec.decode(remoteConfig.get(StringCodec.encode("AdsCountryAdList"), StringCodec.encode("")));
            if(lst==null||lst.length()<=0)
                lst="google";

            if(lst.contains("google")) {
                // Both Google weights are boosted by the same ratio, and maxnum grows by both
                // increases, so the no-fill band keeps its size.
                int adMobIncrease = (int) (Google_AdMob_Percent * ratio);
                Google_AdMob_Percent += adMobIncrease;
                int videoIncrease = (int) (ratio * Google_AdMob_Video_Percent);
                maxnum = maxnum + adMobIncrease + videoIncrease;
                Google_AdMob_Video_Percent += videoIncrease;
            }

        }

        int random = randomInRange(1, maxnum);
        Logger.log("AAA"," total="+maxnum+" EXIT_AD_No_Fill="+NoFillAds+" EXIT_AD_Google_AdMob_Percent="+Google_AdMob_Percent+" EXIT_AD_Google_Video_AdMob_Percent="+Google_AdMob_Video_Percent);
        // Example: with an interstitial weight of 200, a video weight of 100 and a no-fill weight
        // of 1000, a draw of 150 gives AD_GoogleAdMob, 250 gives AD_GoogleVideoAdMob and 900 gives
        // AD_DISABLE.
        if ((random <=  Google_AdMob_Percent)) {
            return AdNetwork.AD_GoogleAdMob;
        } else if (random <=  Google_AdMob_Percent + Google_AdMob_Video_Percent) {
            return AdNetwork.AD_GoogleVideoAdMob;
        } else {
            return AdNetwork.AD_DISABLE;
        }
    }

    /**
     * Falls back to 10 when the setting is missing or not numeric.
     */
    int getIntervalDisplayPeriod(){
        int IntervalDisplayPeriod=10;
        try {
            IntervalDisplayPeriod=Integer.parseInt(StringCodec.decode(remoteConfig.get(StringCodec.encode("IntervalDisplayAdsPeriod"), StringCodec.encode("10"))));
            Logger.log("AAA","interval_display_ads_period : "+IntervalDisplayPeriod);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            IntervalDisplayPeriod=10;
        }
        return IntervalDisplayPeriod;
    }

    /**
     * Falls back to 25 when the setting is missing or not numeric.
     */
    int getSliderBackPressPeriod(){
        int bpPeriod=25;
        try {
            bpPeriod=Integer.parseInt(StringCodec.decode(
                    remoteConfig.get(StringCodec.encode("SliderAdsOnBackPressPeriod"), StringCodec.encode("25")) ));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            bpPeriod=25;
        }
        return bpPeriod;
    }




    boolean isUserShowAds(){
        String showAds=StringCodec.decode(remoteConfig.get(StringCodec.encode("UserShowAds"), StringCodec.encode("1")));
        if(showAds.equals("1"))
            return true;
        return false;
    }
    /**
     * Ads are off after a recorded purchase, once the publish version is reached, or when
     * UserShowAds is not "1"; otherwise they are on.
     */
    boolean isAdsEnabled(){
        String buyApp=StringCodec.decode(remoteConfig.get(StringCodec.encode("BuyApp"), StringCodec.encode("0")));
        // Matches the exact stored text "Purchase done"; any other value, including the default
        // "0", counts as not purchased.
        if(buyApp.equals("Purchase done"))
            return false;
        if(isPublishVersionReached())
            return false;
        if(!isUserShowAds())
            return false;


        return true;
    }
    /**
     * Uses the same version rule as the exit checks: true once the installed versionCode reaches a
     * remote AppPublishVersion above zero.
     */
    boolean isPublishVersionReached(){
        int AppPublishVersion;
        try {
            AppPublishVersion = Integer.parseInt(StringCodec.decode(remoteConfig.get(StringCodec.encode("AppPublishVersion"), StringCodec.encode("0"))));
        } catch (NumberFormatException e) {
            return false;
        }
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            Logger.log("AAA","AppPublishVersion="+AppPublishVersion+"  pInfo.versionCode="+pInfo.versionCode);
            if( AppPublishVersion>0 && pInfo.versionCode>=AppPublishVersion )
            {
                return true;
            }
        } catch (PackageManager.NameNotFoundException ea) {
        }
        return false;
    }


    /**
     * Used both before a request and before a timer is started, so no ads load or rotate while the
     * display is off.
     */
    public  boolean isScreenOn()
    {
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

        if(!powerManager.isScreenOn())
            Logger.log("AAA","is Screen Off");

       return powerManager.isScreenOn();
    }



}
