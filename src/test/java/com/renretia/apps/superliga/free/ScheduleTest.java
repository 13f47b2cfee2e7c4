/*
 * Robolectric tests for the schedule tab, opened as tab 2 of Main after sample() has run. They
 * check the text AppHost.screen returns, whose rows join cells with " | " and end in a newline.
 * They also check the views under R.id.maintable and the requests the server recorded. A
 * server.put before Main starts changes what the first download sees, while later changes need a
 * refresh. Each click, selection or refresh is followed by AppHost.run so queued work and redraws
 * finish first.
 */
package com.renretia.apps.superliga.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import com.renretia.apps.footballgeneral.FileUtilities;
import com.renretia.apps.footballgeneral.NotificationFavorites;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.AppHost;
import host.AppTest;

/** The schedule tab: the current round's matches, round navigation, favourites and the match sheet. */
public class ScheduleTest extends AppTest {

    @Test
    public void scheduleShowsTheCurrentRoundByDay() throws Exception {
        sample();
        Main main = AppHost.startMain();
        TableSchedule tab = AppHost.showTab(main, 2);

        String screen = AppHost.screen(main);
        assertTrue(screen, screen.contains("ROUND 6 / 6 | Current | "));
        assertTrue(screen, screen.contains(" | (Finished) | FC North | (1)  3 | Valley Athletic | (0)  1\n"));
        assertTrue(screen, screen.contains(" | (Finished) | Riverside FC | 1 | Harbour United | 1\n"));
        assertTrue(screen, screen.contains(" | City Rovers | - | Lakeside | -\n"));
        // Matching the joined requests with .* between both parts checks their order too: the
        // packageid=123&gt=1 request comes before the packageid=102&oa one.
        assertTrue(server.requests().toString(), String.join(" ", server.requests()).matches(".*packageid=123&gt=1.*packageid=102&oa.*"));

        // One table for the day; the TV logo and the favourite star only for the match not played yet.
        ViewGroup day = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.maintable)).getChildAt(0);
        assertEquals(1, ((ViewGroup) tab.findViewById(R.id.maintable)).getChildCount());
        // In the sample's row order, child 2 of the day table is the finished match and child 4
        // the coming one.
        View finished = day.getChildAt(2), coming = day.getChildAt(4);
        assertEquals(View.GONE, finished.findViewById(R.id.sch_tv).getVisibility());
        assertEquals(View.VISIBLE, coming.findViewById(R.id.sch_tv).getVisibility());
        assertEquals(View.VISIBLE, coming.findViewById(R.id.match_favorite).getVisibility());
    }

    @Test
    public void aScoreWithoutAHalfTimeScoreIsShownAlone() throws Exception {
        sample();
        // A single match, id 9002, replaces the package 123 reply, and its row shows plain cells 1
        // and 0 without the bracketed number the sample's rows carry.
        server.put("SuperligaHandler", "123", "[{\"a\":\"6\",\"b\":\"9002\",\"f\":\"201020261500\",\"g\":\"1\",\"h\":\"0\",\"i\":\"3\",\"tv2\":\"-1\","
                + "\"j\":\"104\",\"k\":\"102\",\"w\":\"1\"}]", "gt", "1");
        Main main = AppHost.startMain();
        AppHost.showTab(main, 2);

        String screen = AppHost.screen(main);
        assertTrue(screen, screen.contains(" | Riverside FC | 1 | Harbour United | 0\n"));
    }

    @Test
    public void roundButtonsWrapAroundAndTheSpinnerPicksARound() throws Exception {
        sample();
        Main main = AppHost.startMain();
        TableSchedule tab = AppHost.showTab(main, 2);
        Spinner rounds = tab.findViewById(R.id.spinner_round);
        // Positions are zero-based, so position 2 is round 3.
        assertEquals(6, rounds.getCount());
        assertEquals("  ROUND 3     10/12/2026-10/12/2026  ", rounds.getItemAtPosition(2));

        // From round 6, the last one, Next wraps to round 1; Previous from round 1 wraps back to
        // 6, and a second Previous steps to 5.
        click(tab.findViewById(R.id.btnNext));
        assertTrue(AppHost.screen(main).contains("ROUND 1 / 6 | Current | Sunday, October 4, 4:00 PM | (Finished) | FC North | (0)  2 | Harbour United"));
        click(tab.findViewById(R.id.btnPrevious));
        assertTrue(AppHost.screen(main).contains("ROUND 6 / 6 | Current | "));
        click(tab.findViewById(R.id.btnPrevious));
        assertTrue(AppHost.screen(main).contains("ROUND 5 / 6 | Current | Tuesday, October 20, 4:00 PM | "));

        // setSelection returns at once; run(300) lets the selection listener load round 3 before
        // the screen is read.
        rounds.setSelection(2);
        AppHost.run(300);
        assertTrue(AppHost.screen(main).contains("ROUND 3 / 6 | Current | Monday, October 12, 4:00 PM | (Finished) | FC North | (0)  3 | Lakeside"));
        click(tab.findViewById(R.id.btnCurrent));
        assertTrue(AppHost.screen(main).contains("ROUND 6 / 6 | Current | "));
    }

    @Test
    public void firstDownloadMarksTheMatchesOfTheFavouriteTeams() throws Exception {
        sample();
        // The favourite must be stored before Main starts, since only the first download marks the
        // matches.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("MY_FAVORITE", "101").commit();
        Main main = AppHost.startMain();
        TableSchedule tab = AppHost.showTab(main, 2);

        // True marks a match as excluded: the first download leaves 9001 false and sets 9003 true,
        // and the row at child 4 shows the unchecked star.
        assertFalse(NotificationFavorites.LigaExcludedMatches.get("9001"));
        assertTrue(NotificationFavorites.LigaExcludedMatches.get("9003"));
        ViewGroup day = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.maintable)).getChildAt(0);
        ImageView star = day.getChildAt(4).findViewById(R.id.match_favorite);
        assertEquals(R.drawable.favorite_unchecked, shadowOf(star.getDrawable()).getCreatedFromResId());

        // The user's choice outlives later downloads.
        day.getChildAt(4).findViewById(R.id.rlMatchFavorite).performClick();
        // The star tap set 9003 to false; run(1500) lets the refreshed download finish before the
        // flag is read again.
        main.findViewById(R.id.llRefresh).performClick();
        AppHost.run(1500);
        assertFalse(NotificationFavorites.LigaExcludedMatches.get("9003"));
    }

    @Test
    public void aRowOpensTheMatchSheet() throws Exception {
        sample();
        TableSchedule tab = AppHost.showTab(AppHost.startMain(), 2);

        ViewGroup day = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.maintable)).getChildAt(0);
        day.getChildAt(0).findViewById(R.id.llContent).performClick();
        AppHost.run(1500);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The last request asks package 140 for idl=9001, the match of the tapped first row.
        assertTrue(server.requests().get(server.requests().size() - 1).contains("packageid=140&idl=9001"));
    }

    @Test
    public void currentRoundIsCachedForHalfAnHour() throws Exception {
        sample();
        // A round 3 cache stamped 29 minutes ago is inside the 30-minute window, so Main uses it
        // and sends no packageid=102 request.
        FileUtilities.writeToCacheFile(RuntimeEnvironment.getApplication(), "CURRENT_ROUND", "3#2026");
        setRoundTime(29);
        Main main = AppHost.startMain();
        TableSchedule tab = AppHost.showTab(main, 2);

        assertTrue(AppHost.screen(main).contains("ROUND 3 / 6 | Current | Monday, October 12"));
        assertFalse(server.requests().toString().contains("packageid=102"));

        // At 31 minutes the refresh asks package 102 again, and the cache file then holds "6".
        setRoundTime(31);
        main.findViewById(R.id.llRefresh).performClick();
        AppHost.run(1500);
        assertTrue(server.requests().toString(), server.requests().toString().contains("packageid=102"));
        assertEquals("6", FileUtilities.readFromCacheFile(main, "CURRENT_ROUND"));
        click(tab.findViewById(R.id.btnCurrent));
        assertTrue(AppHost.screen(main).contains("ROUND 6 / 6 | Current | "));
    }

    @Test
    public void roundCountIsTheLastRoundAndPlaceholderMatchesAreHidden() throws Exception {
        sample();
        // Package 102 now answers 3 and the replaced match list ends in round 3, so the header
        // reads ROUND 3 / 3 instead of the sample's six rounds.
        server.put("SuperligaHandler", "102", "3");
        server.put("SuperligaHandler", "123", "[" + match("1", "7001", "01") + "," + match("2", "7002", "08") + ","
                + match("3", "7003", "15") + "," + match("3", "0", "15") + "]", "gt", "1");
        Main main = AppHost.startMain();
        TableSchedule tab = AppHost.showTab(main, 2);

        assertTrue(AppHost.screen(main).contains("ROUND 3 / 3 | Current | "));
        ViewGroup day = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.maintable)).getChildAt(0);
        // Both round-3 entries share a day: 7003 at child 0 stays visible, while the id "0" entry
        // at child 2 is hidden.
        assertEquals(View.VISIBLE, day.getChildAt(0).getVisibility());
        assertEquals(View.GONE, day.getChildAt(2).getVisibility());
    }

    /**
     * Builds one match object: "a" is the round, "b" the id, and "f" starts with the two-digit
     * day; "j" and "k" are always 101 and 102. For example match("3", "0", "15") is a round-3
     * entry with id "0".
     */
    private static String match(String round, String id, String day) {
        return "{\"a\":\"" + round + "\",\"b\":\"" + id + "\",\"f\":\"" + day + "1120261600\",\"g\":\"\",\"h\":\"\",\"s\":\"\",\"t\":\"\","
                + "\"i\":\"-1\",\"tv2\":\"-1\",\"j\":\"101\",\"k\":\"102\"}";
    }

    /**
     * The 60000L literal keeps the product in long arithmetic, so 31 gives 1,860,000 ms before
     * now; commit writes at once, so Main reads the value when it starts.
     */
    private static void setRoundTime(int minutesAgo) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("CURRENT_ROUND_LAST_TIME", System.currentTimeMillis() - minutesAgo * 60000L).commit();
    }

    /**
     * run(300) lets the tab redraw the chosen round before the screen is read.
     */
    private static void click(View view) {
        view.performClick();
        AppHost.run(300);
    }
}
