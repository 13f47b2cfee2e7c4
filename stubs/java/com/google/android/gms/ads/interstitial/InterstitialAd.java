// Stand-in for the Google Mobile Ads SDK (not available here): only the members the app calls.
// An interstitial "loads" with blank content; showing it reports at once that it was dismissed, and
// showing it again reports that it failed to show, as an ad shows only once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // Every load succeeds here; onAdFailedToLoad is never called, unlike in the SDK.
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new InterstitialAd() {
            private FullScreenContentCallback _callback;
            private boolean _shown;

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) { _callback = callback; }

            @Override
            public void show(Activity activity) {
                boolean again = _shown;
                _shown = true;
                if (_callback == null) return;
                if (again) _callback.onAdFailedToShowFullScreenContent(new AdError("The ad has already been shown."));
                else _callback.onAdDismissedFullScreenContent();
            }
        }));
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);
    public abstract void show(Activity activity);
}
