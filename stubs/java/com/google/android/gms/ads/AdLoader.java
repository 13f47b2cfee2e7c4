// Stand-in for the Google Mobile Ads SDK (not available here): only the members the app calls.
// A native ad "loads" with blank content (no text, no images) and is handed to the app's listener.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener _loaded;
    private final AdListener _listener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener loaded, AdListener listener) { _loaded = loaded; _listener = listener; }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Every load succeeds here, with a blank ad; the SDK can fail.
            if (_loaded != null) _loaded.onNativeAdLoaded(new NativeAd());
            if (_listener != null) _listener.onAdLoaded();
        });
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener _loaded;
        private AdListener _listener;

        public Builder(android.content.Context context, String adUnitId) {}
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) { _loaded = listener; return this; }
        public Builder withAdListener(AdListener listener) { _listener = listener; return this; }
        public Builder withNativeAdOptions(NativeAdOptions options) { return this; }
        public AdLoader build() { return new AdLoader(_loaded, _listener); }
    }
}
