/*
 * Drives the free app's ads and purchase screens under Robolectric: the banner and native ads
 * shown once Main starts, interstitial timing kept in the encrypted "nas" cache file, the fallback
 * between the two banner unit ids, the own-ad row in the live list, the consent screen, and the
 * income-explain and purchase screens without billing. Most tests seed data with sample() and stub
 * replies in server, then let time pass with AppHost.run or poll with AppHost.runUntil before
 * asserting. Several tests read or overwrite static fields of Globals, such as the banner unit ids
 * and the loaded interstitial, so each test sets up the Globals state its own assertions depend
 * on.
 */
package com.renretia.apps.superliga.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renretia.apps.footballgeneral.AdConsentActivity;
import com.renretia.apps.footballgeneral.BannerHelper;
import com.renretia.apps.footballgeneral.FileUtilities;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.IncomeExplainActivity;
import com.renretia.apps.footballgeneral.NativePopup;
import com.renretia.apps.footballgeneral.PurchaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import host.AppHost;
import host.AppTest;

/** Ads for the unpaid user, the own ad, consent, and the remove-ads purchase screen. */
public class AdsAndPurchaseTest extends AppTest {

    /**
     * The reply the interstitial test serves for SuperligaHandler package 998 before Main starts;
     * once it is in place, the test waits for Globals.InterstitialAdMob to be loaded.
     */
    private static final String INTERSTITIALS_ON = "{\"sv\":\"397\",\"d\":\"0\",\"f\":\"1\",\"g\":\"1\",\"z\":\"1000\"}";

    @Test
    public void anUnpaidUserGetsABannerAndNativeAds() throws Exception {
        sample();
        Main main = AppHost.startMain();

        // The banner loads asynchronously, so the test polls for up to 10 s until an ad view has
        // been added to the container.
        assertTrue(AppHost.runUntil(() -> ((ViewGroup) main.findViewById(R.id.ad)).getChildCount() > 0, 10000));
        ViewGroup banner = main.findViewById(R.id.ad);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(Globals.MobileAdsInitialized);
        assertFalse(Globals.IsPro);
        assertFalse(NativePopup.AdMobNativeAds.isEmpty());
    }

    @Test
    public void interstitialsComeAtMostEveryFifteenMinutes() throws Exception {
        sample();
        server.put("SuperligaHandler", "998", INTERSTITIALS_ON);
        Main main = AppHost.startMain();
        // Waits up to 10 s for the first interstitial, so that the tab changes below find one
        // already loaded.
        assertTrue(AppHost.runUntil(() -> Globals.InterstitialAdMob != null, 10000));

        // The first tab change only books the next slot, 15 minutes ahead.
        main.getTabHost().setCurrentTab(2);
        AppHost.run(100);
        // The "nas" cache file holds the next allowed ad time in epoch milliseconds, encrypted
        // with Globals.encrypt; nextAdSlot decrypts it and parses it.
        long next = nextAdSlot(main);
        // The 5000 ms tolerance absorbs the time that passes between the tab change and this
        // check.
        assertEquals(System.currentTimeMillis() + 15 * 60 * 1000, next, 5000);
        Object loaded = Globals.InterstitialAdMob;
        main.getTabHost().setCurrentTab(3);
        AppHost.run(100);
        // A second tab change before the slot has passed leaves both the booked time and the
        // loaded ad object unchanged; the check compares references, not values.
        assertEquals(next, nextAdSlot(main));
        assertTrue(loaded == Globals.InterstitialAdMob);

        // Once the slot has passed, the next tab change shows the ad, books the next slot and loads another.
        FileUtilities.writeToCacheFile(main, "nas", Globals.encrypt(String.valueOf(System.currentTimeMillis() - 1000)));
        main.getTabHost().setCurrentTab(0);
        AppHost.run(300);
        assertEquals(System.currentTimeMillis() + 15 * 60 * 1000, nextAdSlot(main), 5000);
        assertNotSame(loaded, Globals.InterstitialAdMob);

        // An ad that was already shown fails to show: the music is unmuted all the same and another loads.
        Object shown = Globals.InterstitialAdMob;
        // Showing this ad once here means it has already been used when the next tab change tries
        // to show it.
        Globals.InterstitialAdMob.show(main);
        FileUtilities.writeToCacheFile(main, "nas", Globals.encrypt(String.valueOf(System.currentTimeMillis() - 1000)));
        main.getTabHost().setCurrentTab(2);
        AppHost.run(300);
        // Even when showing the ad fails, the music stream must not be left muted.
        assertFalse(((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).isStreamMute(AudioManager.STREAM_MUSIC));
        assertNotSame(shown, Globals.InterstitialAdMob);
    }

    @Test
    public void aBannerWithoutFillFallsBackToTheOtherUnitAndIsTriedAgain() throws Exception {
        sample();
        Main main = AppHost.startMain();
        ViewGroup banner = main.findViewById(R.id.ad);
        assertTrue(AppHost.runUntil(() -> banner.getChildCount() > 0, 10000));
        // Keeps the real unit ids, so that after noFill blanks both ids the test can restore
        // exactly one of them.
        String highEcpm = Globals.AdMobBannerHighEcpmID, highFill = Globals.AdMobBannerHighFillID;

        // Set up on Main itself, which has no parent: neither unit fills, then the high-eCPM one does on the retry.
        noFill(main, banner);
        // Only the high-eCPM id comes back before the retry, so that is the unit which fills the
        // second time.
        Globals.AdMobBannerHighEcpmID = highEcpm;
        assertTrue(AppHost.runUntil(() -> banner.getChildCount() > 0, 10000));

        // Neither fills, then on the retry the high-eCPM unit fails again and the high-fill one fills.
        noFill(main, banner);
        // This time only the high-fill id comes back, so the retry has to go past the failing
        // high-eCPM unit before the banner fills.
        Globals.AdMobBannerHighFillID = highFill;
        assertTrue(AppHost.runUntil(() -> banner.getChildCount() > 0, 10000));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    /** Banner setup again with no ad unit filling; the container stays empty until the retry 5 s later. */
    private static void noFill(Main main, ViewGroup banner) {
        // With both ids blanked, neither unit can fill.
        Globals.AdMobBannerHighEcpmID = "";
        Globals.AdMobBannerHighFillID = "";
        // Removes the banner that loaded earlier, so that a child count of 0 shows that no new ad
        // arrived.
        banner.removeAllViews();
        BannerHelper.setupBannersWithSandwich(main);
        // 300 ms is well short of the 5 s retry, so the container must still be empty at this
        // point.
        AppHost.run(300);
        assertEquals(0, banner.getChildCount());
    }

    private static long nextAdSlot(Main main) throws Exception {
        return Long.parseLong(Globals.decrypt(FileUtilities.readFromCacheFile(main, "nas")));
    }

    @Test
    public void theOwnAdShowsInTheLiveListButTheRemoveAdsRowNeedsBilling() throws Exception {
        sample();
        // Remote config defaults are set before Main starts, so the live list reads the own ad
        // with "use" true from the first draw onward.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("OwnAd_SL",
                "{\"use\":true,\"icon\":\"http://logos.example/own.png\",\"text\":\"Try our cup app\",\"url\":\"https://play.google.com/store/apps/details?id=com.example.cup\"}"));
        Main main = AppHost.startMain();
        main.getTabHost().setCurrentTab(1);
        TableLive live = AppHost.tab(main, 1);
        AppHost.runUntil(() -> AppHost.texts(live.findViewById(R.id.maintable)).contains("Try our cup app"), 10000);

        View ownAd = live.findViewById(R.id.tvText);
        assertNotNull(ownAd);
        ((View) ownAd.getParent()).performClick();
        // The click on the own ad's row starts an activity for its url; the shadow records the
        // intent instead of launching anything.
        Intent store = shadowOf(live).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.cup", store.getDataString());

        // The remove-ads promotion needs billing, which is unavailable here: no row at all.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("OwnAd_SL",
                "{\"use\":false,\"icon\":\"x\",\"text\":\"RemoveAds\",\"url\":\"x\"}"));
        // Reloads page 0 under the new config; the league rows show up, but without billing no
        // promotion row is added, so there is no tvText view.
        live.onClickLive(0);
        AppHost.run(2000);
        assertTrue(AppHost.texts(live.findViewById(R.id.maintable)).contains("FC North"));
        assertEquals(null, live.findViewById(R.id.tvText));
    }

    @Test
    public void theConsentScreenForcesTheFormNextTimeAndRestartsTheAds() {
        // The flag is set first so that the false read afterwards proves the consent screen reset
        // it.
        Globals.MobileAdsInitialized = true;
        AdConsentActivity consent = Robolectric.buildActivity(AdConsentActivity.class).setup().get();

        assertTrue(consent.isFinishing());
        // The consent screen finishes at once and leaves a flag in "localPreferences" that forces
        // the consent form on the next start.
        assertTrue(consent.getSharedPreferences("localPreferences", 0).getBoolean("SETTINGS_FORCE_ADMOB_CONSENT_V2", false));
        assertFalse(Globals.MobileAdsInitialized);
    }

    @Test
    public void theIncomeExplainScreenOffersSubscriptionPrivacyOrExit() {
        IncomeExplainActivity screen = Robolectric.buildActivity(IncomeExplainActivity.class).setup().get();

        screen.findViewById(R.id.btnSeeSubscriptionOptions).performClick();
        // The subscription button opens PurchaseActivity for a result; the privacy button finishes
        // the screen after a short delay and starts Main.
        assertEquals(PurchaseActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        screen.findViewById(R.id.btnViewPrivacyAgain).performClick();
        AppHost.run(200);
        assertTrue(screen.isFinishing());
        assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A fresh instance, because the first screen is already finishing.
        IncomeExplainActivity second = Robolectric.buildActivity(IncomeExplainActivity.class).setup().get();
        second.findViewById(R.id.btnRejectAndExit).performClick();
        assertTrue(second.isFinishing());
    }

    @Test
    public void removeAdsOpensThePurchaseScreenWhichHasNoBillingHere() throws Exception {
        sample();
        Main main = AppHost.startMain();

        main.findViewById(R.id.tvRemoveAds).performClick();
        // The captured intent is reused to build the purchase screen, so the screen gets the same
        // extras the button gave it.
        Intent purchase = AppHost.shadow(main).getNextStartedActivityForResult().intent;
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());

        PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class, purchase).setup().get();
        // Billing is unavailable under Robolectric, so the screen shows tvNotAvailable and hides
        // llMain.
        assertTrue(AppHost.runUntil(() -> screen.findViewById(R.id.tvNotAvailable).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, screen.findViewById(R.id.llMain).getVisibility());
    }
}
