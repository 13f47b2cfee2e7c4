// Stand-in for the Google Mobile Ads SDK (not available here): only the members the app calls.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {
    public static final class Builder {
        /**
         * Ignored, unlike the SDK.
         */
        public Builder setVideoOptions(VideoOptions options) { return this; }
        public Builder setRequestMultipleImages(boolean multiple) { return this; }
        public NativeAdOptions build() { return new NativeAdOptions(); }
    }
}
