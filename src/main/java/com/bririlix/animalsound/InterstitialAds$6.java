/*
 * Receives the result of a Tapsell video ad request and hands it to InterstitialAds, tagged with
 * the slot and load generation captured at construction. An available ad goes to b and then u.
 * Error, expiring and no-ad results share one path, j followed by a. onNoNetwork does nothing.
 */
package com.bririlix.animalsound;

import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;

class InterstitialAds$6 extends TapsellAdRequestListener {
    final InterstitialAds ads;
    final SlotState slotState;
    /**
     * Passed unchanged into b and j with every result, together with the same slot.
     */
    final long loadGeneration;

    public InterstitialAds$6(InterstitialAds ads, SlotState slotState, long loadGeneration) {
        this.ads = ads;
        this.slotState = slotState;
        this.loadGeneration = loadGeneration;
    }

    @Override
    public void onAdAvailable(TapsellAd ad) {
        InterstitialAds.b(ads, slotState, AdType.AD_TapSellVideo, ad, loadGeneration);
        ads.u(AdType.AD_TapSellVideo);
    }

    @Override
    public void onError(String error) {
        ads.j(slotState, AdType.AD_TapSellVideo, loadGeneration);
        InterstitialAds.a(ads, slotState);
    }

    @Override
    public void onExpiring(TapsellAd ad) {
        ads.j(slotState, AdType.AD_TapSellVideo, loadGeneration);
        InterstitialAds.a(ads, slotState);
    }

    @Override
    public void onNoAdAvailable() {
        ads.j(slotState, AdType.AD_TapSellVideo, loadGeneration);
        InterstitialAds.a(ads, slotState);
    }

    @Override
    public void onNoNetwork() {
    }
}
