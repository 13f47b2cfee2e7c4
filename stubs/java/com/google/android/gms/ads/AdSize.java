// Stand-in for the Google Mobile Ads SDK (not available here): only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    private final int _width, _height;

    public AdSize(int width, int height) { _width = width; _height = height; }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Fixed heights here, where the SDK computes an adaptive height.
        return new AdSize(width, width > 728 ? 90 : 50);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(_height * context.getResources().getDisplayMetrics().density);
    }
}
