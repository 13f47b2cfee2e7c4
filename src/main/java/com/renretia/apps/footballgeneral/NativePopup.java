/*
 * Keeps a static pool of preloaded AdMob native ads and places them into layouts on demand.
 * startTimer runs a one-second task that requests a new ad through loadNewNativeAd whenever no
 * unused ad remains. The load callback stores each ad in AdMobNativeAds keyed by load time.
 * addNativeAd takes the first unused entry, marks it used, and inflates either a compact or a
 * large ad view. The returned key is later passed to destroy, for example by MyPopup on dismissal,
 * to release the ad and drop it from the pool. Failed loads double NoFillCounter, which lengthens
 * the timer thread's pause after each request. Pro users neither load nor place ads.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class NativePopup {
    /**
     * Keyed by load time in milliseconds; the Boolean is true once the ad has been handed to a
     * layout, false while still unused. The timer thread reads it while the main thread changes it.
     */
    public static Map<Long, Pair<Boolean, NativeAd>> AdMobNativeAds = new ConcurrentHashMap<Long, Pair<Boolean, NativeAd>>();

    /**
     * Only one timer exists at a time; startTimer cancels the previous one before creating a new
     * one.
     */
    private static Timer _timer;
    /**
     * Seconds to pause after each load request. It starts at 1, and each failure doubles it while
     * it is below 300, so it runs 1, 2, 4, …, 256, 512 and then stays at 512. It is reset only by
     * startTimer, not by a successful load.
     */
    private static volatile long NoFillCounter = 1;

    /**
     * The first tick runs immediately and later ticks run 1000 ms apart. Timer runs its tasks on a
     * single thread, so the sleep inside a tick also delays the next tick.
     */
    public static void startTimer(final Activity activity) {
        try {
            NoFillCounter = 1;
            if (_timer != null) {
                _timer.cancel();
            }

            _timer = new Timer();
            _timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // The load is asynchronous, so while a request is pending hasAvailableAd
                        // can still be false. After the pause, the next tick may then issue
                        // another request; with the counter at 4, that happens about 5 seconds
                        // later.
                        if (!Globals.IsPro && !hasAvailableAd()) {
                            loadNewNativeAd(activity);

                            // back off longer after each failed load
                            Thread.sleep(NoFillCounter * 1000);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }, 0L, 1000L);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    private static void stopTimer() {
        try {
            if (_timer != null) {
                _timer.cancel();
                _timer.purge();
                _timer = null;
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Returns the pool key of the placed ad, or -1 for Pro users, an empty pool, or a failed
     * placement.
     */
    public static Long addNativeAd(Activity activity, LinearLayout layout, boolean nativeLarge) {
        try {
            if (!Globals.IsPro) {
                return addAdMob(activity, layout, nativeLarge);
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }

        return -1L;
    }

    /**
     * -1 is the "no ad" id returned by addNativeAd. The entry is destroyed first and then removed
     * from the pool.
     */
    public static void destroy(Long nativeId) {
        try {
            if (nativeId == -1)
                return;

            if (AdMobNativeAds.get(nativeId) != null)
                Objects.requireNonNull(AdMobNativeAds.get(nativeId)).second.destroy();

            AdMobNativeAds.remove(nativeId);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Destroys every pooled ad, including ones still shown, then swaps in a new empty map. With
     * removeTimer false the refill timer keeps running, so the pool starts refilling on its next
     * tick.
     */
    public static void destroyAll(boolean removeTimer) {
        try {
            if (removeTimer)
                stopTimer();

            for (Map.Entry<Long, Pair<Boolean, NativeAd>> pair : AdMobNativeAds.entrySet()) {
                pair.getValue().second.destroy();
            }
            AdMobNativeAds.clear();
            AdMobNativeAds = new ConcurrentHashMap<Long, Pair<Boolean, NativeAd>>();
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    private static void loadNewNativeAd(final Activity activity) {
        try {
            // Loading is skipped only when online settings exist and their una flag is false;
            // missing settings still allow loading.
            if (Globals.getSettingsOnline(activity) != null && !Globals.getSettingsOnline(activity).una)
                return;

            VideoOptions videoOptions =
                    new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();

            NativeAdOptions adOptions =
                    new NativeAdOptions.Builder()
                            .setVideoOptions(videoOptions)
                            .setRequestMultipleImages(false)
                            .build();

            AdLoader adLoader =
                    new AdLoader.Builder(
                            activity,
                            Globals.AdMobNativePopupKey
                    )
                            .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                                // if ads ok
                                @Override
                                public void onNativeAdLoaded(NativeAd nativeAd) {
                                    try {
                                        // The key is the load time in milliseconds, and the entry
                                        // starts as unused. A second ad loaded in the same
                                        // millisecond would replace this entry.
                                        NativePopup.AdMobNativeAds.put(System.currentTimeMillis(), new Pair<>(false, nativeAd));
                                    } catch (Exception ignored) {
                                    }
                                }
                            }).withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError adError) {
                                    try {
                                        Globals.log("NativeAM not loaded -> " + adError);

                                        // Doubling the pause spaces out requests while ads keep
                                        // failing to fill.
                                        if (NoFillCounter < 300)
                                            NoFillCounter = NoFillCounter * 2;
                                    } catch (Exception ignored) {
                                    }
                                }

                                @Override
                                public void onAdLoaded() {
                                    Globals.log("NativeAM loaded");
                                }

                                @Override
                                public void onAdClicked() {
                                    // Closing the current popup fires MyPopup's dismiss listener,
                                    // which destroys the clicked ad through its id.
                                    try {
                                        // code to execute when the ad is clicked
                                        if (Globals.CurrentPopup != null) {
                                            Globals.CurrentPopup.dismiss();
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }).withNativeAdOptions(adOptions).build();

            // With a null request nothing is loaded, and the timer retries on a later tick.
            AdRequest adRequest = BannerHelper.getAdRequestAM(activity);
            if (adRequest != null)
                adLoader.loadAd(adRequest);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * True as soon as any entry is still flagged unused; an empty pool gives false.
     */
    public static boolean hasAvailableAd() {
        try {
            for (Map.Entry<Long, Pair<Boolean, NativeAd>> pair : AdMobNativeAds.entrySet()) {
                if (!pair.getValue().first) {
                    return true;
                }
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }

        return false;
    }

    /**
     * Picks the first unused entry in the map's iteration order, which is not load order. The
     * entry is replaced with a used-flagged copy, so later calls skip it. Returns null when none
     * is unused.
     */
    private static Pair<Long, NativeAd> getAvailableAdAndMark() {
        try {
            for (Map.Entry<Long, Pair<Boolean, NativeAd>> pair : AdMobNativeAds.entrySet()) {
                if (!pair.getValue().first) {
                    Long retTime = pair.getKey();
                    NativeAd retAd = pair.getValue().second;

                    AdMobNativeAds.put(pair.getKey(), new Pair<>(true, pair.getValue().second));

                    return new Pair<>(retTime, retAd);
                }
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }

        return null;
    }

    /**
     * Returns the ad's id on success or -1; an ad whose placement failed is destroyed and leaves
     * the pool.
     */
    private static Long addAdMob(Activity activity, LinearLayout layout, boolean nativeLarge) {
        Pair<Long, NativeAd> ret = getAvailableAdAndMark();

        // A missing ad or an empty pool falls through to -1 without touching the pool.
        if (ret != null && ret.second != null) {
            if (nativeLarge) {
                if (addNativeLarge(activity, layout, ret.second)) {
                    return ret.first;
                }
            } else {
                if (addToLayoutAdMob(activity, layout, ret.second)) {
                    return ret.first;
                }
            }
            // A placement that returned false releases the ad and removes it from the pool, so it
            // is never offered again.
            destroy(ret.first);
        }

        return -1L;
    }

    /**
     * Fills the compact native_one_admob_ad layout. An ad without images adds no view, yet the
     * layout is still shown and true is returned, so the ad stays in the pool marked as used.
     */
    private static boolean addToLayoutAdMob(Activity activity, LinearLayout layout, NativeAd nativeAd) {
        try {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            if (!nativeAd.getImages().isEmpty()) {
                NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.native_one_admob_ad, null);

                // Defining Layout Elements
                LinearLayout llAll = adView.findViewById(R.id.llAll);
                TextView nativeAdTitle = adView.findViewById(R.id.nativeAdTitle);
                TextView nativeAdSubtitle = adView.findViewById(R.id.nativeAdSubTitle);
                TextView nativeAdButton = adView.findViewById(R.id.callToActionText);
                MediaView nativeAdMediaView = adView.findViewById(R.id.nativeAdMediaView);
                ImageView nativeAdImageView = adView.findViewById(R.id.nativeAdImageView);

                // Adding Ad Details
                nativeAdTitle.setText(nativeAd.getHeadline());
                // Falls back to the headline when the body is null or empty, so the subtitle is
                // never left blank.
                if (nativeAd.getBody() != null && !nativeAd.getBody().isEmpty())
                    nativeAdSubtitle.setText(nativeAd.getBody());
                else
                    nativeAdSubtitle.setText(nativeAd.getHeadline());

                // Without a call-to-action the button keeps the text it has in the layout.
                if (nativeAd.getCallToAction() != null)
                    nativeAdButton.setText(nativeAd.getCallToAction().toUpperCase());

                adView.setHeadlineView(nativeAdTitle);
                adView.setBodyView(nativeAdSubtitle);
                adView.setCallToActionView(nativeAdButton);
                // The whole row llAll is registered as the store view.
                adView.setStoreView(llAll);

                // Media is always shown through the MediaView; the ImageView stays hidden.
                nativeAdMediaView.setVisibility(View.VISIBLE);
                nativeAdImageView.setVisibility(View.GONE);

                adView.setMediaView(nativeAdMediaView);
                // The asset views must be registered before setNativeAd so the SDK can bind them
                // to this ad.
                adView.setNativeAd(nativeAd);

                layout.addView(adView);
            }

            layout.setVisibility(View.VISIBLE);

            return true;
        } catch (Exception ex) {
            Globals.log(ex);
        }

        return false;
    }

    /**
     * Fills the native_large layout with a media view sized to the screen. Unlike the compact
     * variant, an ad without images returns false, so addAdMob destroys it.
     */
    private static boolean addNativeLarge(Activity activity, LinearLayout layout, NativeAd nativeAd) {
        try {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            if (!nativeAd.getImages().isEmpty()) {
                // Stays 1 when the ad has no media content, which makes the media area square.
                float aspectRatio = 1f;
                if (nativeAd.getMediaContent() != null)
                    aspectRatio = nativeAd.getMediaContent().getAspectRatio();

                int doubleMargins = (activity.getResources().getDimensionPixelSize(R.dimen.ElementMarginDouble)) * 2;
                int singleMargins = (activity.getResources().getDimensionPixelSize(R.dimen.ElementMargin)) * 2;
                // For example, a 1080 px screen with ElementMarginDouble 16 and ElementMargin 8
                // gives 1080 − 32 − 16 = 1032 px.
                float mediaWidth = Resources.getSystem().getDisplayMetrics().widthPixels - doubleMargins - singleMargins;

                NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.native_large, null);
                MediaView mediaView = adView.findViewById(R.id.ad_media);

                // The cast requires the media view's parent to be a LinearLayout; otherwise the
                // exception is caught and false is returned.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mediaView.getLayoutParams();
                params.width = (int) mediaWidth + 1;
                // Height follows the media's aspect ratio, with 1 px added to each side. For
                // example, width 1032 with aspect 1.5 gives 1033 × 689.
                params.height = (int) (mediaWidth / aspectRatio) + 1;

                mediaView.setLayoutParams(params);

                adView.setMediaView(mediaView);

                // Set other ad assets.
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                adView.setPriceView(adView.findViewById(R.id.ad_price));
                adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                adView.setStoreView(adView.findViewById(R.id.ad_store));
                adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

                // The headline and media content are guaranteed to be in every NativeAd.
                if (adView.getHeadlineView() != null && adView.getHeadlineView() instanceof TextView)
                    ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
                if (adView.getMediaView() != null)
                    adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

                // These assets aren't guaranteed to be in every NativeAd, so it's important to
                // check before trying to display them.
                if (nativeAd.getBody() == null && adView.getBodyView() != null)
                    adView.getBodyView().setVisibility(View.INVISIBLE);
                else if (adView.getBodyView() != null && adView.getBodyView() instanceof TextView) {
                    // The body is hidden with INVISIBLE when it is missing, so it keeps its space
                    // in the layout.
                    adView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                }

                if (nativeAd.getCallToAction() == null) {
                    if (adView.getCallToActionView() != null)
                        adView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else if (adView.getCallToActionView() != null && adView.getCallToActionView() instanceof Button) {
                    // Text is only set when the view really is a Button; a view of another type
                    // keeps its layout text.
                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                }

                // A missing icon uses GONE, so its space collapses, unlike the other optional
                // assets.
                if (nativeAd.getIcon() == null && adView.getIconView() != null)
                    adView.getIconView().setVisibility(View.GONE);
                else if (adView.getIconView() != null && adView.getIconView() instanceof ImageView) {
                    ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                    adView.getIconView().setVisibility(View.VISIBLE);
                }

                if (nativeAd.getPrice() == null) {
                    if (adView.getPriceView() != null)
                        adView.getPriceView().setVisibility(View.INVISIBLE);
                } else if (adView.getPriceView() != null && adView.getPriceView() instanceof TextView) {
                    // Price, store, rating and advertiser all follow the same rule: INVISIBLE when
                    // missing, filled and shown when present and the view is the expected type.
                    adView.getPriceView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
                }

                if (nativeAd.getStore() == null) {
                    if (adView.getStoreView() != null)
                        adView.getStoreView().setVisibility(View.INVISIBLE);
                } else if (adView.getStoreView() != null && adView.getStoreView() instanceof TextView) {
                    adView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
                }

                if (nativeAd.getStarRating() == null) {
                    if (adView.getStarRatingView() != null)
                        adView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else if (adView.getStarRatingView() != null && adView.getStarRatingView() instanceof RatingBar) {
                    ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }

                if (nativeAd.getAdvertiser() == null) {
                    if (adView.getAdvertiserView() != null)
                        adView.getAdvertiserView().setVisibility(View.INVISIBLE);
                } else if (adView.getAdvertiserView() != null && adView.getAdvertiserView() instanceof TextView) {
                    ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                    adView.getAdvertiserView().setVisibility(View.VISIBLE);
                }

                // This method tells the Google Mobile Ads SDK that you have finished populating your
                // native ad view with this native ad.
                adView.setNativeAd(nativeAd);

                // The ad view is added to the caller's layout, and the layout is then made
                // visible.
                layout.addView(adView);
                layout.setVisibility(View.VISIBLE);

                return true;
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }

        return false;
    }
}
