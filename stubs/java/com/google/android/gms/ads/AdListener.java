// Stand-in for the Google Mobile Ads SDK (not available here): only the members the app calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(LoadAdError error) {}
    public void onAdClosed() {}
    public void onAdClicked() {}
}
