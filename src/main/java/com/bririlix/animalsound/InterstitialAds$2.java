/*
 * Relays show events of a Tapsell ad back to its InterstitialAds owner. The reward outcome is
 * stored in rewarded, and opening sets opened and then calls t. Closing notifies the listener only
 * in state 3, and every close then calls r.
 */
package com.bririlix.animalsound;

import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdShowListener;

class InterstitialAds$2 extends TapsellAdShowListener {
    final InterstitialAds ads;

    public InterstitialAds$2(InterstitialAds ads) {
        this.ads = ads;
    }

    @Override
    public void onRewarded(boolean complete) {
        ads.rewarded = complete;
    }

    @Override
    public void onOpened(TapsellAd opened) {
        ads.opened = true;
        ads.t(ads.state, ads.adType);
    }

    @Override
    public void onClosed(TapsellAd closed) {
        if (ads.state == 3) {
             AdType adType = ads.adType;
            if (ads.listener != null) {
                ads.listener.a(adType);
            }
        }
        ads.r(ads.state, ads.adType);
    }
}
