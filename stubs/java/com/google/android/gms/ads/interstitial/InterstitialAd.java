// Stand-in for the Google Mobile Ads SDK (not available here): only the members the app calls.
// An interstitial "loads" with blank content; showing it reports at once that it was dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new InterstitialAd() {
            private FullScreenContentCallback _callback;

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) { _callback = callback; }

            @Override
            public void show(Activity activity) { if (_callback != null) _callback.onAdDismissedFullScreenContent(); }
        }));
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);
    public abstract void show(Activity activity);
}
