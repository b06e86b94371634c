// Stand-in for Google Mobile Ads' AdListener. A plain stand-in written from this app's callers:
// every callback does nothing unless the app overrides it.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad was closed. */
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad made the user leave the app. */
    public void onAdLeftApplication() {
    }

    /** The ad was loaded. */
    public void onAdLoaded() {
    }

    /** The ad was opened. */
    public void onAdOpened() {
    }
}
