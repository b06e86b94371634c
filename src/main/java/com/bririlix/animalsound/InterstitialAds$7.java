/*
 * Receives the result of a Tapsell interstitial ad request and reports it to InterstitialAds,
 * carrying the slot and load generation fixed when the listener was built. An available ad goes to
 * b and then u. Error, expiring and no-ad results each call j and then a. onNoNetwork makes no
 * call at all.
 */
package com.bririlix.animalsound;

import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;

class InterstitialAds$7 extends TapsellAdRequestListener {
    final InterstitialAds ads;
    final SlotState slotState;
    final long loadGeneration;

    public InterstitialAds$7(InterstitialAds ads, SlotState slotState, long loadGeneration) {
        this.ads = ads;
        this.slotState = slotState;
        this.loadGeneration = loadGeneration;
    }

    @Override
    public void onAdAvailable(TapsellAd ad) {
         // The same type value is passed to both b and u.
         AdType adType = AdType.AD_TapSellInterstitial;
        InterstitialAds.b(ads, slotState, adType, ad, loadGeneration);
        ads.u(adType);
    }

    @Override
    public void onError(String error) {
        ads.j(slotState, AdType.AD_TapSellInterstitial, loadGeneration);
        InterstitialAds.a(ads, slotState);
    }

    @Override
    public void onExpiring(TapsellAd ad) {
        ads.j(slotState, AdType.AD_TapSellInterstitial, loadGeneration);
        InterstitialAds.a(ads, slotState);
    }

    @Override
    public void onNoAdAvailable() {
        ads.j(slotState, AdType.AD_TapSellInterstitial, loadGeneration);
        InterstitialAds.a(ads, slotState);
    }

    @Override
    public void onNoNetwork() {
    }
}
