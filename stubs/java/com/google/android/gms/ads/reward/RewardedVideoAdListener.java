// Stand-in for Google Mobile Ads' RewardedVideoAdListener. A plain stand-in written from this
// app's callers.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    /** The user earned the reward. */
    void onRewarded(RewardItem rewardItem);

    /** The ad was loaded. */
    void onRewardedVideoAdLoaded();

    /** The ad was opened. */
    void onRewardedVideoAdOpened();

    /** The ad was closed. */
    void onRewardedVideoAdClosed();

    /** The ad failed to load. */
    void onRewardedVideoAdFailedToLoad(int errorCode);

    /** The video started. */
    void onRewardedVideoStarted();

    /** The video completed. */
    void onRewardedVideoCompleted();

    /** The ad made the user leave the app. */
    void onRewardedVideoAdLeftApplication();
}
