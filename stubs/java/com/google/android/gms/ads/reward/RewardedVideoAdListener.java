// Stand-in for Google Mobile Ads' RewardedVideoAdListener. A plain stand-in written from this
// app's callers.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    /** The user earned the reward. */
    void H0(RewardItem rewardItem);

    /** The ad was loaded. */
    void G0();

    /** The ad was opened. */
    void M();

    /** The ad was closed. */
    void I();

    /** The ad failed to load. */
    void k0(int errorCode);

    /** The video started. */
    void D();

    /** The video completed. */
    void B();

    /** The ad made the user leave the app. */
    void L();
}
