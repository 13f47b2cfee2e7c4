// Stand-in for the Google Mobile Ads SDK (not available here): only the members the app calls.
// A blank native ad: no text and no images.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import com.google.android.gms.ads.MediaContent;
import java.util.Collections;
import java.util.List;

public class NativeAd {
    public interface OnNativeAdLoadedListener { void onNativeAdLoaded(NativeAd ad); }

    public abstract static class Image { public abstract Drawable getDrawable(); }

    /**
     * Always empty in this stub, unlike the SDK.
     */
    public String getHeadline() { return ""; }
    public String getBody() { return ""; }
    public String getCallToAction() { return null; }
    public String getAdvertiser() { return null; }
    public String getPrice() { return null; }
    public String getStore() { return null; }
    public Double getStarRating() { return null; }
    public Image getIcon() { return null; }
    public List<Image> getImages() { return Collections.emptyList(); }
    public MediaContent getMediaContent() { return () -> 1f; }
    public void destroy() {}
}
