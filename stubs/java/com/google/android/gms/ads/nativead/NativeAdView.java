// Stand-in for the Google Mobile Ads SDK (not available here): only the members the app calls.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {
    private View _headline, _body, _callToAction, _store, _icon, _price, _starRating, _advertiser;
    private MediaView _media;

    public NativeAdView(Context context) { super(context); }
    public NativeAdView(Context context, AttributeSet attrs) { super(context, attrs); }
    public NativeAdView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setHeadlineView(View v) { _headline = v; }
    public void setBodyView(View v) { _body = v; }
    public void setCallToActionView(View v) { _callToAction = v; }
    public void setStoreView(View v) { _store = v; }
    public void setIconView(View v) { _icon = v; }
    public void setPriceView(View v) { _price = v; }
    public void setStarRatingView(View v) { _starRating = v; }
    public void setAdvertiserView(View v) { _advertiser = v; }
    public void setMediaView(MediaView v) { _media = v; }
    /**
     * Does nothing in this stub, whereas the SDK's NativeAdView registers the ad with the view to
     * track its clicks and impressions.
     */
    public void setNativeAd(NativeAd ad) {}

    public View getHeadlineView() { return _headline; }
    public View getBodyView() { return _body; }
    public View getCallToActionView() { return _callToAction; }
    public View getStoreView() { return _store; }
    public View getIconView() { return _icon; }
    public View getPriceView() { return _price; }
    public View getStarRatingView() { return _starRating; }
    public View getAdvertiserView() { return _advertiser; }
    public MediaView getMediaView() { return _media; }
}
