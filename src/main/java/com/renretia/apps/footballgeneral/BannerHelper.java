/*
 * Shows one anchored AdMob banner in the screen's R.id.ad container, trying a high-eCPM unit first
 * and a high-fill unit when that fails. setupBannersWithSandwich finds the container, replaces the
 * two static AdViews, hides the container and starts the high-eCPM load. A high-eCPM failure hands
 * off to loadAdMobFillReady. A high-fill failure waits 5 s and goes back to the high-eCPM unit, so
 * the two alternate until one loads. The view that loads is swapped into the container, faded in
 * and recorded in Globals.BannerLoaded, and the same setup starts native ads and interstitials
 * when none exist yet.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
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

public class BannerHelper {
    /**
     * Set once initNetworkMonitor has registered its callback, so later calls register nothing
     * more in this process.
     */
    private static boolean HasNetworkMonitor = false;
    /**
     * Static, so they outlive the activity that made them: setupBannersWithSandwich replaces both
     * after killAdRequests, while the failure handlers replace one at a time.
     */
    private static AdView adViewAM_HighEcpm;
    private static AdView adViewAM_HighFill;

    /**
     * Can run more than once, including from the network callback; each run destroys the previous
     * pair of views before creating new ones. Globals.IsPro chooses between starting ads and
     * emptying the container.
     */
    public static void setupBannersWithSandwich(Activity activity) {
        try {
            Globals.SetupBannerCalled = true;
            Activity parentActivity = activity.getParent();
            // An activity with no parent has only its own container.
            RelativeLayout llAlmostFinal = parentActivity != null ? (RelativeLayout) parentActivity.findViewById(R.id.ad) : null;
            // Fall back to the activity's own banner container
            if (llAlmostFinal == null) {
                llAlmostFinal = (RelativeLayout) activity.findViewById(R.id.ad);
            }
            if (llAlmostFinal != null) {
                if (!Globals.IsPro) {
                    // Views of an earlier setup are released before new ones replace them.
                    killAdRequests();
                    adViewAM_HighEcpm = new AdView(activity);
                    adViewAM_HighFill = new AdView(activity);
                    // The listeners capture the container, and llAlmostFinal is reassigned above,
                    // so it is not effectively final and needs this final copy.
                    final RelativeLayout llAdFinal = llAlmostFinal;
                    AdSize adSize = getAdSize(activity);
                    // The adaptive size gives the exact height; otherwise 50 dp is scaled by
                    // xdpi/160, e.g. xdpi 320 gives 320 / 160 * 50 = 100 px.
                    int bannerHeight = adSize != null ? adSize.getHeightInPixels(activity) : Math.round((Resources.getSystem().getDisplayMetrics().xdpi / 160.0f) * 50.0f);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight);
                    // The container takes the banner height before any ad arrives.
                    llAlmostFinal.setLayoutParams(params);
                    // Kept transparent and GONE until an onAdLoaded calls animate, so an empty
                    // container is never shown.
                    llAlmostFinal.setAlpha(0.0f);
                    llAlmostFinal.setVisibility(View.GONE);
                    // Only the high-eCPM view is loaded here; the high-fill view created above is
                    // configured only after a high-eCPM failure.
                    loadAdMobEcpm(activity, llAdFinal);
                    // loadFirstNative has its own once-only flag, so this check and that flag both
                    // stop a second native timer.
                    if (NativePopup.AdMobNativeAds.size() == 0) {
                        loadFirstNative(activity);
                    }
                    if (Globals.InterstitialAdMob == null) {
                        InterstitialHelper.setupInterstitials(activity);
                    }
                } else {
                    // In the pro branch any banner left from an earlier setup is removed and the
                    // container stays hidden.
                    if (llAlmostFinal.getChildCount() > 0) {
                        llAlmostFinal.removeAllViews();
                    }
                    llAlmostFinal.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Fades from the view's current alpha to 1 over 1 s; after setup the alpha is 0, so the first
     * ad fades in, while a later reload with alpha already 1 appears at once.
     */
    private static void animate(View ad) {
        try {
            ad.setVisibility(View.VISIBLE);
            ad.animate().setDuration(1000L).alpha(1.0f);
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Listeners are detached before destroy so a late callback of an old view cannot put it in the
     * container or start the fallback chain. The fields keep pointing at the destroyed views until
     * the next setup replaces them.
     */
    public static void killAdRequests() {
        try {
            if (adViewAM_HighEcpm != null) {
                adViewAM_HighEcpm.setAdListener(null);
                adViewAM_HighEcpm.destroy();
            }
            if (adViewAM_HighFill != null) {
                adViewAM_HighFill.setAdListener(null);
                adViewAM_HighFill.destroy();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The listener is attached before loadAd so no callback of this load is missed.
     */
    private static void loadAdMobEcpm(final Activity activity, final RelativeLayout llAdFinal) {
        try {
            adViewAM_HighEcpm.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    try {
                        Globals.BannerLoaded = true;
                        Globals.log("adViewAM_HighEcpm loaded");
                        if (llAdFinal != null) {
                            // Clearing first leaves only the newest loaded banner, whichever unit
                            // it came from.
                            llAdFinal.removeAllViews();
                            llAdFinal.addView(adViewAM_HighEcpm);
                            // addView without params gives the view the container's default
                            // RelativeLayout.LayoutParams, which is what makes this cast hold.
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adViewAM_HighEcpm.getLayoutParams();
                            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            adViewAM_HighEcpm.setLayoutParams(lp);
                            BannerHelper.animate(llAdFinal);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError e) {
                    try {
                        Globals.log("adViewAM_HighEcpm not loaded -> " + e);
                        // A failed high-eCPM load moves on to the high-fill unit; the failed view
                        // is destroyed and a fresh one takes its place for the next try.
                        adViewAM_HighEcpm.destroy();
                        adViewAM_HighEcpm = new AdView(activity);
                        // Fall back to the high-fill ad unit
                        BannerHelper.loadAdMobFillReady(activity, llAdFinal);
                    } catch (Exception e2) {
                    }
                }

                @Override
                public void onAdClosed() {
                    try {
                        Globals.log("adViewAM_HighEcpm closed");
                        // After the ad closes, the high-eCPM unit is loaded again on the same
                        // static view, which keeps its size, unit id and listener.
                        adViewAM_HighEcpm.loadAd(getAdRequestAM(activity));
                    } catch (Exception e) {
                    }
                }
            });
            // Without an adaptive size the fixed 320x50 dp BANNER is used, matching the 50 dp
            // height estimate in setup.
            AdSize adSize = getAdSize(activity);
            if (adSize != null) {
                adViewAM_HighEcpm.setAdSize(adSize);
            } else {
                adViewAM_HighEcpm.setAdSize(AdSize.BANNER);
            }
            adViewAM_HighEcpm.setAdUnitId(Globals.AdMobBannerHighEcpmID);
            adViewAM_HighEcpm.loadAd(getAdRequestAM(activity));
        } catch (Exception e) {
        }
    }

    /**
     * Converts the screen width to dp for the adaptive banner, e.g. 1080 px at density 2.625 gives
     * ceil(411.43) = 412 dp. Returns null on any exception, and callers then use BANNER.
     */
    private static AdSize getAdSize(Activity activity) {
        try {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;
            int adWidth = (int) Math.ceil(widthPixels / density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        } catch (Exception e) {
            Globals.log(e);
            return null;
        }
    }

    /**
     * Reached from a high-eCPM failure, and it configures the high-fill view that setup created
     * but left empty.
     */
    private static void loadAdMobFillReady(final Activity activity, final RelativeLayout llAdFinal) {
        try {
            adViewAM_HighFill.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    try {
                        Globals.BannerLoaded = true;
                        Globals.log("adViewAM_HighFill loaded");
                        if (llAdFinal != null) {
                            llAdFinal.removeAllViews();
                            llAdFinal.addView(adViewAM_HighFill);
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adViewAM_HighFill.getLayoutParams();
                            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            adViewAM_HighFill.setLayoutParams(lp);
                            BannerHelper.animate(llAdFinal);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError e) {
                    try {
                        Globals.log("adViewAM_HighFill not loaded -> " + e);
                        // The failed view is destroyed and replaced so the next handoff from the
                        // high-eCPM unit can configure a fresh view.
                        adViewAM_HighFill.destroy();
                        adViewAM_HighFill = new AdView(activity);
                        // Retry the high-eCPM unit after a delay
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            try {
                                BannerHelper.loadAdMobEcpm(activity, llAdFinal);
                            } catch (Exception e3) {
                            }
                        }, 5000L);
                    } catch (Exception e2) {
                    }
                }

                @Override
                public void onAdClosed() {
                    try {
                        Globals.log("adViewAM_HighFill not closed");
                        // A closed high-fill ad does not reload its own unit; control returns to
                        // the high-eCPM unit, whose view replaces this one only if it loads.
                        BannerHelper.loadAdMobEcpm(activity, llAdFinal);
                    } catch (Exception e) {
                    }
                }
            });
            // Same sizing rule as the high-eCPM unit, so either banner fits the height set on the
            // container.
            final AdSize adSize = getAdSize(activity);
            if (adSize != null) {
                adViewAM_HighFill.setAdSize(adSize);
            } else {
                adViewAM_HighFill.setAdSize(AdSize.BANNER);
            }
            adViewAM_HighFill.setAdUnitId(Globals.AdMobBannerHighFillID);
            adViewAM_HighFill.loadAd(getAdRequestAM(activity));
        } catch (Exception e) {
        }
    }

    /**
     * Starts the native-ad timer at most once while Globals.SetupNativeAdsCalled stays true.
     */
    private static void loadFirstNative(Activity activity) {
        try {
            if (!Globals.SetupNativeAdsCalled) {
                Globals.SetupNativeAdsCalled = true;
                NativePopup.startTimer(activity);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a plain request with no extras, used for each first load and reload of both units.
     * Returns null only if building throws.
     */
    public static AdRequest getAdRequestAM(Context context) {
        try {
            return new AdRequest.Builder().build();
        } catch (Exception e) {
            Globals.log(e);
            return null;
        }
    }

    /**
     * Re-runs banner setup when a network with internet over Wi-Fi, cellular or VPN becomes
     * available.
     */
    private static void initNetworkMonitor(final Activity activity) {
        try {
            if (!HasNetworkMonitor) {
                HasNetworkMonitor = true;
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                NetworkRequest networkRequest = builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addTransportType(NetworkCapabilities.TRANSPORT_WIFI).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).addTransportType(NetworkCapabilities.TRANSPORT_VPN).build();
                // NetworkCallback methods do not run on the main thread, which is why the setup,
                // which creates views, is posted with runOnUiThread.
                activity.getSystemService(ConnectivityManager.class).requestNetwork(networkRequest, new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        try {
                            // Only retries while no banner has loaded and the user is not pro, so
                            // a reconnect after a successful load changes nothing.
                            if (!Globals.IsPro && !Globals.BannerLoaded) {
                                activity.runOnUiThread(() -> {
                                    try {
                                        BannerHelper.setupBannersWithSandwich(activity);
                                    } catch (Exception e2) {
                                        Globals.log(e2);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            Globals.log(e);
                        }
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                    }
                });
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }
}
