/*
 * Loads a single banner into a container and AdView supplied by the caller, on an instance rather
 * than the static views of BannerHelper. initBanner sizes the container, configures the view,
 * attaches a listener and starts the first load. A failed load retries on the same view after 5 s,
 * and a closed ad reloads it. With defaultWidth set, getAdSize returns null, so both the ad size
 * and the container height fall back to the 320x50 dp standard banner.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.Objects;

public class BannerHelperMatchDetails {
    /**
     * Does nothing when Globals.IsPro is set, leaving the container as the layout defines it.
     */
    public void initBanner(final Activity activity, final RelativeLayout bannerAd, final AdView adView, final boolean defaultWidth) {
        if (!Globals.IsPro) {
            // With defaultWidth true this is the 50 dp estimate scaled by xdpi rather than an
            // adaptive height.
            int bannerHeight = getAdHeight(activity, defaultWidth);
            bannerAd.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight));
            AdSize adSize = getAdSize(activity, defaultWidth);
            if (adSize != null) {
                adView.setAdSize(adSize);
            } else {
                adView.setAdSize(AdSize.BANNER);
            }
            adView.setAdUnitId(Globals.AdViewBannerMatchDetailsID);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    try {
                        super.onAdLoaded();
                        // Alpha is reset on every load, so each new ad, including reloads after a
                        // close or a failure, fades in over 1 s.
                        bannerAd.setAlpha(0.0f);
                        bannerAd.removeAllViews();
                        bannerAd.addView(adView);
                        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) adView.getLayoutParams();
                        l.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        adView.setLayoutParams(l);
                        bannerAd.setVisibility(View.VISIBLE);
                        bannerAd.animate().setDuration(1000L).alpha(1.0f);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    try {
                        // Retry loading after a delay
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            try {
                                // The same view is reused; a null request makes requireNonNull
                                // throw, the catch swallows it and no further retry is scheduled.
                                adView.loadAd(Objects.requireNonNull(BannerHelperMatchDetails.this.getAdRequestAM()));
                            } catch (Exception e2) {
                            }
                        }, 5000L);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdClosed() {
                    try {
                        // When the ad closes, the same view loads again; its size and unit id
                        // can be set only once.
                        adView.loadAd(Objects.requireNonNull(BannerHelperMatchDetails.this.getAdRequestAM()));
                    } catch (Exception e) {
                    }
                }
            });
            // Unlike the listener calls, this one is outside any try, so a null request makes
            // initBanner throw NullPointerException to its caller.
            adView.loadAd(Objects.requireNonNull(getAdRequestAM()));
        }
    }

    /**
     * Returns the adaptive height in pixels, or 50 dp scaled by xdpi/160, e.g. xdpi 480 gives 480
     * / 160 * 50 = 150 px. Returns 0 when IsPro is set or an exception is thrown.
     */
    private int getAdHeight(Activity activity, boolean defaultWidth) {
        try {
            if (!Globals.IsPro) {
                AdSize adSize = getAdSize(activity, defaultWidth);
                if (adSize != null) {
                    return adSize.getHeightInPixels(activity);
                }
                return Math.round((Resources.getSystem().getDisplayMetrics().xdpi / 160.0f) * 50.0f);
            }
            return 0;
        } catch (Exception e) {
            Globals.log(e);
            return 0;
        }
    }

    private AdSize getAdSize(Activity activity, boolean defaultWidth) {
        // No adaptive size: callers fall back to the standard banner
        if (defaultWidth) {
            return null;
        }
        try {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;
            // Screen width in dp, rounded up, e.g. 720 px at density 2.0 gives 360 dp.
            int adWidth = (int) Math.ceil(widthPixels / density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        } catch (Exception e) {
            Globals.log(e);
            return null;
        }
    }

    /**
     * A new plain request per call; null only if building throws.
     */
    private AdRequest getAdRequestAM() {
        try {
            return new AdRequest.Builder().build();
        } catch (Exception e) {
            Globals.log(e);
            return null;
        }
    }
}
