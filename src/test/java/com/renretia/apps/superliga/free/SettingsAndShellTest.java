/*
 * Robolectric tests for the shell around Main's tabs and for SettingsActivity. They cover the
 * settings rows and the intents they start, theme and text-size changes that restart screens, and
 * exit and back. They also cover the notice shown when the app is too old, the rating and update
 * prompts, the repeating remove-ads animation, and refresh with its progress row. Settings are
 * reached as Main reaches them: onClickSettings records a start-for-result, openSettings builds
 * SettingsActivity from that intent, and callOnActivityResult then plays the return to Main by
 * hand. The screens share state through the default shared preferences and cache files, which the
 * tests read and write directly.
 */
package com.renretia.apps.superliga.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.slider.Slider;
import com.google.android.play.core.install.InstallState;
import com.renretia.apps.footballgeneral.FavoriteTeamsActivity;
import com.renretia.apps.footballgeneral.FileUtilities;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.NotificationDebugActivity;
import com.renretia.apps.footballgeneral.SettingsActivity;
import com.renretia.apps.footballgeneral.ThemeHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import host.AppHost;
import host.AppTest;

/** Settings, theme, text size, exit, the too-old notice, rating, the update prompt, back and refresh. */
public class SettingsAndShellTest extends AppTest {

    /**
     * Robolectric only records the started-for-result intent, so it is taken from Main's shadow
     * and the activity is built from it by hand; run(200) lets the screen settle.
     */
    private SettingsActivity openSettings(Main main) {
        main.onClickSettings(null);
        Intent intent = AppHost.shadow(main).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        AppHost.run(200);
        return settings;
    }

    @Test
    public void settingsScreenOpensItsRows() throws Exception {
        sample();
        Main main = AppHost.startMain();
        SettingsActivity settings = openSettings(main);

        String screen = AppHost.texts(settings.getWindow().getDecorView());
        assertTrue(screen, screen.contains("3.491.0.397"));
        assertTrue(screen, screen.contains(settings.getString(R.string.theme_name_light)));
        // Billing is unavailable here, so neither the remove-ads nor the subscription row shows.
        assertEquals(View.GONE, settings.findViewById(R.id.llRemoveAds).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.llSubscription).getVisibility());

        // getNextStartedActivity takes the oldest recorded intent off the queue, so each assertion
        // sees the intent of the click just before it.
        settings.onClickFavoriteTeams(null);
        assertEquals(FavoriteTeamsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.onClickNotificationsOS(null);
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        settings.onClickMoreApps(null);
        // More apps opens a view intent on the store's developer page.
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/dev"));
        settings.onClickNotificationDebug(null);
        assertEquals(NotificationDebugActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Back in Main the push registration is sent again.
        int pushes = server.pushBodies().size();
        // pushes was counted before the result, so the wait only ends on a new push body; runUntil
        // allows up to 5000 ms.
        AppHost.shadow(main).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
        assertTrue(AppHost.runUntil(() -> server.pushBodies().size() > pushes, 5000));
        // A cancelled result with no settings changed leaves Main running, unlike the theme case
        // below.
        assertFalse(main.isFinishing());
    }

    @Test
    public void aChangedThemeRestartsMain() throws Exception {
        sample();
        Main main = AppHost.startMain();
        SettingsActivity settings = openSettings(main);

        settings.onClickChooseTheme(null);
        // Position 1 of the theme list stores "theme1", and SettingsActivity starts itself again.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("theme1", PreferenceManager.getDefaultSharedPreferences(main).getString(ThemeHelper.THEME_KEY, ""));
        assertEquals(SettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // With the theme changed, the returning result finishes Main and starts a new Main.
        AppHost.shadow(main).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
        assertEquals(Main.class.getName(), AppHost.shadow(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void themeChangeDetection() throws Exception {
        // setThemeOnActivity gives false with nothing stored, true once theme4 is stored, and
        // false on the repeat call for the same stored theme.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The manifest's theme is the light one.
        assertFalse(ThemeHelper.setThemeOnActivity(activity));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(ThemeHelper.THEME_KEY, "theme4").commit();
        assertTrue(ThemeHelper.setThemeOnActivity(activity));
        assertFalse(ThemeHelper.setThemeOnActivity(activity));

        // Below Android 10 the list has no "follow the system": its third entry is light 2.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // ReflectionHelpers overwrites the static SDK_INT field; the finally restores it even if
        // the click throws, so later tests see the newer level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            settings.onClickChooseTheme(null);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Four entries, with theme4 checked at position 3; position 2 stores theme3 here, while on
        // the newer level position 1 stored theme1, so the same theme sits one position earlier
        // here.
        assertEquals(4, dialog.getListView().getAdapter().getCount());
        assertEquals(3, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(2);
        assertEquals("theme3", PreferenceManager.getDefaultSharedPreferences(activity).getString(ThemeHelper.THEME_KEY, ""));
    }

    @Test
    public void aNewTextSizeRestartsTheScreens() throws Exception {
        sample();
        Main main = AppHost.startMain();
        SettingsActivity settings = openSettings(main);

        Slider slider = settings.findViewById(R.id.sliderFontSize);
        assertEquals(3f, slider.getValue(), 0f);
        // The three events share the down time t: a press at 30% of the width, a move to the right
        // end and a release there, all at half the height so they land on the track.
        long t = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getWidth() * 0.3f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, slider.getWidth(), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, slider.getWidth(), y, 0));

        // The drag to the right end stores 1.5 as MY_TEXT_SIZE and finishes the settings screen.
        assertEquals(1.5f, PreferenceManager.getDefaultSharedPreferences(main).getFloat("MY_TEXT_SIZE", 0), 0.001f);
        assertTrue(settings.isFinishing());
        // The pause and resume pair makes Main notice the new size and finish.
        main.onPause();
        main.onResume();
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitClosesMain() throws Exception {
        sample();
        Main main = AppHost.startMain();
        RoboMenu menu = new RoboMenu(main);
        // onCreateOptionsMenu fills the RoboMenu so the exit item can be found and selected.
        main.onCreateOptionsMenu(menu);
        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.menu_main_exit)));
        assertTrue(main.isFinishing());

        // A second Main is needed because the first is already finishing.
        Main second = AppHost.startMain();
        second.onClickExit(null);
        assertTrue(second.isFinishing());
    }

    @Test
    public void anAppTooOldShowsOnlyTheNotice() throws Exception {
        // Only the package 998 reply is set, without sample(), and with it Main builds no tabs.
        server.put("SuperligaHandler", "998", "{\"sv\":\"397\",\"d\":\"1\",\"f\":\"0\",\"g\":\"1\"}");
        Main main = AppHost.startMain();

        assertEquals(0, main.getTabHost().getTabWidget().getChildCount());
        // The notice row opens the store page of this package.
        main.findViewById(R.id.rlAppExpired).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.renretia.apps.superliga.free",
                AppHost.shadow(main).getNextStartedActivity().getDataString());
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());
        assertTrue(menu.findItem(R.id.menu_main_exit) != null);
    }

    @Test
    public void theRatingPromptComesWithTheStandingsAndOnATabChangeNearTheNextAdSlot() throws Exception {
        sample();
        server.put("SuperligaHandler", "998", "{\"sv\":\"397\",\"d\":\"0\",\"f\":\"1\",\"g\":\"1\",\"z\":\"0\"}");
        Main main = AppHost.startMain();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // Wait up to 3000 ms for Main to count this opening in OPEN_APP_COUNT, then up to 10,000
        // ms for the prompt flag.
        AppHost.runUntil(() -> prefs.getInt("OPEN_APP_COUNT", 0) > 0, 3000);
        // The app was opened more often than the online settings ask for: the fetched standings bring the prompt.
        assertTrue(AppHost.runUntil(() -> prefs.getBoolean("RATE_APP_SHOWN_BEFORE", false), 10000));

        // The flag is cleared so the prompt can show again, and the "nas" cache file gets
        // Globals.encrypt of a time 60,000 ms ahead; with both in place, switching to tab 2 brings
        // the prompt back.
        prefs.edit().putBoolean("RATE_APP_SHOWN_BEFORE", false).commit();
        FileUtilities.writeToCacheFile(main, "nas", Globals.encrypt(String.valueOf(System.currentTimeMillis() + 60000)));
        main.getTabHost().setCurrentTab(2);

        assertTrue(AppHost.runUntil(() -> prefs.getBoolean("RATE_APP_SHOWN_BEFORE", false), 10000));
    }

    @Test
    public void theRemoveAdsButtonAnimatesEveryTenSecondsUntilMainCloses() throws Exception {
        sample();
        Main main = AppHost.startMain();
        View removeAds = main.findViewById(R.id.tvRemoveAds);
        // idleFor 11 seconds advances the main looper past one 10-second period, so the animation
        // has started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNotNull(removeAds.getAnimation());

        // After AppHost.finish the cleared animation stays cleared through another 11 seconds, so
        // the repeating callback stopped with Main.
        AppHost.finish();
        removeAds.clearAnimation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(removeAds.getAnimation());
    }

    @Test
    public void aDownloadedUpdateOffersARestart() throws Exception {
        sample();
        Main main = AppHost.startMain();
        assertTrue(main.appUpdateManager != null);

        // The listener is called directly with a hand-made InstallState of status 11 for this
        // package; run(200) then lets the downloaded and restart texts draw.
        main.installStateUpdatedListener.onStateUpdate(new InstallState() {
            public int installStatus() { return 11; }
            public long bytesDownloaded() { return 0; }
            public long totalBytesToDownload() { return 0; }
            public int installErrorCode() { return 0; }
            public String packageName() { return main.getPackageName(); }
        });
        AppHost.run(200);

        String screen = AppHost.texts(main.getWindow().getDecorView());
        assertTrue(screen, screen.contains(main.getString(R.string.downloaded)));
        assertTrue(screen, screen.contains(main.getString(R.string.restart)));
    }

    @Test
    public void backClosesMain() throws Exception {
        sample();
        Main main = AppHost.startMain();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void refreshDownloadsTheTabAgainWithProgress() throws Exception {
        sample();
        Main main = AppHost.startMain();
        // The new package 2002 reply is put after Main started, so only the refresh can bring the
        // Riverside FC row.
        server.put("SuperligaHandler", "2002", "[{\"groupName\":\"GRUND*\",\"standings\":[{\"a\":\"1\",\"c\":\"6\",\"d\":\"+9\",\"e\":\"16\",\"f\":\"104\",\"g\":\"5\",\"h\":\"1\",\"i\":\"0\",\"j\":\"12\",\"k\":\"3\",\"m\":\"1\",\"tlg\":\"riv\"}]}]", "gt", "1");

        main.onClickRefresh(null);
        // The progress row shows as soon as onClickRefresh returns, before the download ends.
        assertEquals(View.VISIBLE, main.findViewById(R.id.llProgress).getVisibility());
        assertTrue(AppHost.runUntil(() -> AppHost.texts(AppHost.tab(main, 0).findViewById(R.id.tlGroups)).contains("1 | Riverside FC | 5 | 1 | 0 | 12-3 | 6 | +9 | 16"), 10000));
        // After the download the progress row is INVISIBLE, not GONE, and the refresh button is
        // visible again.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.llProgress).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llRefresh).getVisibility());
    }
}
