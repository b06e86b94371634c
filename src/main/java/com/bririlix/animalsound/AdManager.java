/*
 * Offers static ad calls for setup, flags, events, banners, interstitials and loading; each method
 * returns at once without reading its arguments, so no call here has any effect or fails on null
 * input.
 */
package com.bririlix.animalsound;

import android.content.Context;

import java.util.Map;

public class AdManager {

    public static void initAds(Context context){
        return;
    }

    public static void setAdFlag(String flag, Boolean val){
        return;
    }

    public static void sendAdEvent(String label, Map<String,String> optionalValues, Boolean log){
        return;
    }

    public static void showBanner(Context context){
        return;
    }

    public static void showInterstitial(Context context){
        return;
    }

    public static void loadAd(Context context, String networkName){
        return;
    }
}
