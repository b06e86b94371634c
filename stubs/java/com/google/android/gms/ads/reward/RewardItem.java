// Stand-in for Google Mobile Ads' RewardItem. A plain stand-in written from this app's callers,
// which only receive it.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
