/*
 * Loads AdMob interstitials and shows them no more than once per fifteen-minute window.
 * setupInterstitials loads an ad on the UI thread into Globals.InterstitialAdMob. callFullScreenAd
 * shows that ad when online settings allow it and the next-show time has passed; that time is kept
 * encrypted in the "nas" cache file. The music stream is muted during the ad, then unmuted and a
 * fresh ad loaded. When no ad is shown and the next-show time is under five minutes away, a
 * rate-the-app prompt appears instead.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialHelper {
    static void setupInterstitials(final Activity activity) {
        try {
            activity.runOnUiThread(() -> {
                try {
                    loadAdMobReady(activity);
                } catch (Exception ex) {
                    Globals.log(ex);
                }
            });
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * A null ad request skips loading; a failed load clears the shared ad and its callback, and
     * exceptions here are swallowed.
     */
    private static void loadAdMobReady(final Activity activity) {
        try {
            AdRequest adRequest = BannerHelper.getAdRequestAM(activity);
            if (adRequest != null) {
                InterstitialAd.load(activity, Globals.AdMobInterstitialID, adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                // The interstitialAd reference will be null until
                                // an ad is loaded.
                                Globals.log("InterstitialAM loaded");
                                // The new ad replaces any ad stored earlier.
                                Globals.InterstitialAdMob = interstitialAd;
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                try {
                                    // Handle the error
                                    if (Globals.InterstitialAdMob != null) {
                                        Globals.InterstitialAdMob.setFullScreenContentCallback(null);
                                    }
                                    Globals.InterstitialAdMob = null;
                                    Globals.log("InterstitialAM not loaded");
                                } catch (Exception ex) {
                                }
                            }
                        });
            }
        } catch (Exception ex) {}
    }

    public static void callFullScreenAd(final Activity activity) {
        try {
            if (Globals.getSettingsOnline(activity) != null && Globals.getSettingsOnline(activity).showInterstitialAdOnTabShift()) {
                activity.runOnUiThread(() -> {
                    try {
                        // On the first call only the schedule is written, as now plus 900,000 ms,
                        // and no ad is shown.
                        if (!Downloader.fileExists(activity, "nas")) {
                            // execute at first time launch
                            FileUtilities.writeToCacheFile(activity, "nas", Globals.encrypt(String.valueOf(System.currentTimeMillis() + 15 * 60 * 1000))); // nas - next ad show
                        } else {
                            long nas = 0;
                            try {
                                String s = FileUtilities.readFromCacheFile(activity, "nas");
                                if (!s.equals("")) {
                                    nas = Long.parseLong(Globals.decrypt(s));
                                    // The stored time is kept only if it is non-negative, not more
                                    // than 1000000 ms ahead and not older than 24 hours; otherwise
                                    // it becomes 0 and is due at once. For example now + 2,000,000
                                    // is reset to 0.
                                    if (!(nas > System.currentTimeMillis() + 1000000) && !(nas < System.currentTimeMillis() - 1000 * 60 * 60 * 24) && !(nas < 0)) { // not older than 24 hours and not too far ahead
                                    } else {
                                        nas = 0;
                                    }
                                }
                            } catch (Exception ex) {
                                Globals.log(ex);
                            }

                            // nas is 0 after an empty file, an out-of-range value or a decrypt
                            // failure, so a loaded ad shows immediately.
                            if (Globals.InterstitialAdMob != null && System.currentTimeMillis() > nas) {
                                // The next slot is written before showing, so a second call during
                                // the ad finds the window closed.
                                FileUtilities.writeToCacheFile(activity, "nas", Globals.encrypt(String.valueOf(System.currentTimeMillis() + 15 * 60 * 1000)));
                                MuteSound(activity);
                                // The callback is attached before show so dismiss and failure
                                // events reach it.
                                Globals.InterstitialAdMob.setFullScreenContentCallback(new FullScreenContentCallback(){
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        try {
                                            // Called when fullscreen content is dismissed.
                                            UnMuteSound(activity);
                                            // Music is unmuted and the next ad is preloaded on
                                            // dismiss, or when the ad fails to show.
                                            loadAdMobReady(activity);
                                        } catch (Exception ex) {
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // A failed show reuses the dismiss path, so the music is
                                        // unmuted and the next ad loaded either way.
                                        onAdDismissedFullScreenContent();
                                    }
                                });
                                Globals.InterstitialAdMob.show(activity);
                            } else {
                                // For example nas = 0 with no ad loaded gives 0 < now + 300,000,
                                // so the rating prompt is shown.
                                if (nas < System.currentTimeMillis() + 1000 * 60 * 5) {
                                    GUIContentHelper.showRateTheApp(activity);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Globals.log(ex);
                    }
                });
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Unmutes the device's music stream; called after an interstitial closes or fails to show.
     */
    public static void UnMuteSound(Context context) {
        try {
            AudioManager amanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (amanager != null) {
                amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Mutes the device's music stream so the interstitial plays without music.
     */
    public static void MuteSound(Context context) {
        try {
            AudioManager amanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (amanager != null) {
                amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

}
