// Stand-in for the AdMob mediation adapter class. A plain stand-in written from this app's
// callers, which only use it as the key of an extras bundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
