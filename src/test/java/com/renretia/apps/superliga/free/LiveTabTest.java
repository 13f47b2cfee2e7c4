/*
 * Exercises the live tab, tab 1 of Main shown by a TableLive, against stubbed SuperligaHandler and
 * CLHandler replies: which package and query each page requests, how its rows render with table
 * positions and match status, which cache file each page writes, and how the timer, tab switching,
 * a notification intent and the refresh button redraw it. As the assertions show, rows are
 * compared as the joined texts from AppHost.texts, with " | " between cells and a newline after
 * each row. openLiveTab, or a test itself, sets main and live before page, waitFor and asked are
 * used, and match and utc build the JSON items and UTC times that the stubs return.
 */
package com.renretia.apps.superliga.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.renretia.apps.footballgeneral.FileUtilities;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import host.AppHost;
import host.AppTest;

/** The live tab: league, cup and European pages, round spinner, groups, top scorers, the timer, refresh. */
public class LiveTabTest extends AppTest {

    /**
     * Set by openLiveTab or by the test itself; page, waitFor and the cache reads all depend on
     * live.
     */
    private Main main;
    private TableLive live;

    @Test
    public void leaguePageShowsTodaysMatchesWithTablePositions() throws Exception {
        sample();
        openLiveTab();

        String rows = waitFor("Lakeside");
        // League rows carry each team's table position as "(#n)"; a match that has not started
        // shows "-" for both scores.
        assertTrue(rows, rows.contains("| (Finished) | FC North (#1) | (1)  3 | Valley Athletic (#6) | (0)  1\n"));
        assertTrue(rows, rows.contains("| Riverside FC (#2) | 1 | Harbour United (#3) | 1\n"));
        assertTrue(rows, rows.contains("| City Rovers (#4) | - | Lakeside (#5) | -\n"));
        // The league page is SuperligaHandler package 2.
        assertTrue(asked("SuperligaHandler 2 myCheck=YOUR_SECRET_KEY&packageid=2&oa=1"));
    }

    @Test
    public void cupPageGroupsMatchesByDayAndAnEmptyPageSaysSo() throws Exception {
        sample();
        // An empty league reply makes the first page show its empty-page text.
        server.put("SuperligaHandler", "2", "[]");
        // Two cup matches fall on one day and one on the next, going by their ddMMyyyyHHmm times.
        server.put("SuperligaHandler", "20", "[" + match("7001", "101", "102", "011220301200", "1", "") + ","
                + match("7002", "103", "104", "011220301500", "1", "") + "," + match("7003", "105", "106", "021220301200", "1", "") + "]");
        openLiveTab();
        waitFor("No matches today");

        page(1);
        waitFor("City Rovers");
        assertTrue(asked("SuperligaHandler 20 myCheck=YOUR_SECRET_KEY&packageid=20&oa=1"));
        // The cup page stores its reply in the "cup" cache file, not in "live".
        assertTrue(FileUtilities.readFromCacheFile(live, "cup").contains("7003"));
        ViewGroup tables = live.findViewById(R.id.maintable);
        List<String> days = new ArrayList<>();
        // The cup page draws one table tagged "general_table" for each match day, so two days give
        // two tables.
        for (int i = 0; i < tables.getChildCount(); i++)
            if ("general_table".equals(tables.getChildAt(i).getTag()))
                days.add(AppHost.texts(tables.getChildAt(i)));
        assertEquals(days.toString(), 2, days.size());
        // No table position outside the league.
        assertTrue(days.get(0), days.get(0).contains("(Not started) | FC North | - | Harbour United | -\n")
                && days.get(0).contains("| Lakeside | - | Riverside FC | -\n"));
        assertTrue(days.get(1), days.get(1).contains("| City Rovers | - | Valley Athletic | -\n"));
    }

    @Test
    public void statusShowsTheRunningMinuteOrACountdown() throws Exception {
        sample();
        // Status 7 comes with an "m" time and status 9 with an "n" time: 23 minutes since "m"
        // reads 1st half 23', 50 minutes reads 45+5', 10 minutes since "n" reads 2nd half 55' (45
        // + 10), and 50 minutes reads 90+5' (45 + 50 = 95). Because utc drops the seconds, match 5
        // starts 60 to 61 minutes from now, so its countdown reads 01:00:ss or, a little later,
        // 00:5m:ss.
        server.put("SuperligaHandler", "2", "[" + String.join(",",
                match("1", "101", "102", utc(-23), "7", ",\"m\":\"" + utc(-23) + "\""),
                match("2", "103", "104", utc(-50), "7", ",\"m\":\"" + utc(-50) + "\""),
                match("3", "105", "106", utc(-60), "9", ",\"n\":\"" + utc(-10) + "\""),
                match("4", "101", "103", utc(-100), "9", ",\"n\":\"" + utc(-50) + "\""),
                match("5", "102", "104", utc(61), "1", ""),
                match("6", "105", "101", "011220301200", "1", "")) + "]");
        openLiveTab();

        // Match 6 lies far ahead and is shown as not started; the page is only complete once its
        // row is present.
        String rows = waitFor("(Not started)");
        // A minute may pass while the test runs.
        for (String status : new String[] {"\\(1st half, 2[3-5]'\\)", "\\(1st half, 45\\+[5-7]'\\)", "\\(2nd half, 5[5-7]'\\)",
                "\\(2nd half, 90\\+[5-7]'\\)", "\\((00:5\\d|01:00):\\d\\d\\)"})
            assertTrue(status + "\n" + rows, Pattern.compile(status).matcher(rows).find());
    }

    @Test
    public void timerRedrawsAChangedScoreFromTheCacheWithoutDownloading() throws Exception {
        sample();
        openLiveTab();
        waitFor("Riverside FC (#2) | 1 | Harbour United (#3) | 1");

        // As a push message patches the cache; a partial redraw updates the rows it has, adds none.
        String cache = FileUtilities.readFromCacheFile(live, "live");
        // Turns the 1-1 score into 2-1 and appends match 9004 marked "NEW" directly in the cache
        // file, as if a push message had changed it.
        FileUtilities.writeToCacheFile(live, "live", cache.replace("\"f\":\"1\",\"g\":\"1\"", "\"f\":\"2\",\"g\":\"1\"")
                .replaceFirst("]\\s*$", "," + match("9004", "106", "101", "011220301200", "1", ",\"q\":\"NEW\"") + "]"));
        String rows = waitFor("Riverside FC (#2) | 2 | Harbour United (#3) | 1\n");
        assertFalse(rows, rows.contains("NEW"));
        // One request for package 2 means the change was read from the cache and not downloaded
        // again.
        assertEquals(1, server.requests().stream().filter(r -> r.contains("packageid=2&")).count());
    }

    @Test
    public void aTabLeftBeforeItsFirstDownloadEndsRedrawsOnlyOnceItIsBack() throws Exception {
        sample();
        main = AppHost.startMain();
        main.getTabHost().setCurrentTab(1);
        live = AppHost.tab(main, 1);
        // The tab is left again before its first download finishes.
        main.getTabHost().setCurrentTab(0);
        waitFor("Riverside FC (#2) | 1 | Harbour United (#3) | 1");

        String cache = FileUtilities.readFromCacheFile(live, "live");
        FileUtilities.writeToCacheFile(live, "live", cache.replace("\"f\":\"1\",\"g\":\"1\"", "\"f\":\"2\",\"g\":\"1\""));
        // Three seconds away from the tab must not redraw it, even though the cache has changed.
        AppHost.run(3000);
        assertFalse(AppHost.texts(live.findViewById(R.id.maintable)).contains("Riverside FC (#2) | 2 |"));
        main.getTabHost().setCurrentTab(1);
        // Coming back to the tab triggers the redraw that shows the cached 2-1.
        assertTrue(waitFor("Riverside FC (#2) | 2 | Harbour United (#3) | 1").contains("Riverside FC (#2) | 2 |"));
    }

    @Test
    public void aPageLeftDuringItsDownloadStoresItsReplyAsItsOwn() throws Exception {
        sample();
        // Only the cup page has a reply that contains match 7001.
        server.put("SuperligaHandler", "20", "[" + match("7001", "101", "102", "011220301200", "1", "") + "]");
        openLiveTab();
        waitFor("Lakeside");

        page(1);
        // Leaving the cup page while its download is still running must not let its reply land in
        // the league page's cache.
        page(0);
        assertTrue(AppHost.runUntil(() -> FileUtilities.readFromCacheFile(live, "cup").contains("7001"), 5000));
        waitFor("Lakeside");
        assertFalse(FileUtilities.readFromCacheFile(live, "live").contains("7001"));
    }

    @Test
    public void europeanPagesAskForTheirCompetitionAndCurrentRound() throws Exception {
        sample();
        // For each European page: its gt value, its current round and its cache file name; the
        // stubs answer only when gt and round match.
        String[][] pages = {{"6", "Group stage 2", "eurocl"}, {"5", "Group stage 1", "euroel"}, {"20", "Group stage 1", "eurouecl"}};
        for (int i = 0; i < 3; i++)
            server.put("SuperligaHandler", "62", "[" + match("600" + i, "101", "10" + (i + 2), "011220301800", "1", "") + "]",
                    "gt", pages[i][0], "round", pages[i][1]);
        openLiveTab();
        waitFor("Lakeside");

        String[] teams = {"Harbour United", "Lakeside", "Riverside FC"};
        for (int i = 0; i < 3; i++) {
            page(i + 2);
            // The round is sent form-encoded, so "Group stage 2" travels as "Group+stage+2".
            assertTrue(waitFor(teams[i]), asked("packageid=62&gt=" + pages[i][0] + "&round=" + pages[i][1].replace(' ', '+') + "&oa=1"));
            assertTrue(FileUtilities.readFromCacheFile(live, pages[i][2]).contains("600" + i));
        }
    }

    @Test
    public void roundSpinnerDownloadsTheChosenRound() throws Exception {
        sample();
        // Both CL rounds are stubbed, so that picking another round in the spinner gets a
        // different match back.
        server.put("SuperligaHandler", "62", "[" + match("6001", "101", "104", "011220301800", "1", "") + "]", "gt", "6", "round", "Group stage 2");
        server.put("SuperligaHandler", "62", "[" + match("6002", "102", "103", "011220301800", "1", "") + "]", "gt", "6", "round", "Group stage 1");
        openLiveTab();
        waitFor("Lakeside");
        page(2);
        waitFor("Riverside FC");

        // The online settings' current CL round is chosen first.
        Spinner rounds = live.findViewById(R.id.spinner_clel);
        assertEquals("GROUP STAGE 2 | ", AppHost.texts(rounds.getSelectedView()));
        // Position 0 is "Group stage 1", as the request checked below shows.
        rounds.setSelection(0);
        String rows = waitFor("Lakeside");
        assertTrue(rows, rows.contains("| Harbour United | - | Lakeside | -\n"));
        assertTrue(asked("packageid=62&gt=6&round=Group+stage+1&oa=1"));
    }

    @Test
    public void europeanGroupsAndTheTeamSheetOfARow() throws Exception {
        sample();
        // One EL group with a single standings row for team 104; its group name arrives as
        // "GROUP*B" and is shown as "Group B".
        server.put("CLHandler", "2002", "[{\"groupName\":\"GROUP*B\",\"standings\":[{\"a\":\"1\",\"c\":\"2\",\"d\":\"+3\",\"e\":\"6\","
                + "\"f\":\"104\",\"g\":\"2\",\"h\":\"0\",\"i\":\"0\",\"j\":\"4\",\"k\":\"1\",\"m\":\"0\",\"n\":\"\",\"tlg\":\"riv\"}]}]", "gt", "5");
        openLiveTab();
        waitFor("Lakeside");
        // Page 3 is the EL page, which sends gt 5.
        page(3);

        live.findViewById(R.id.btnCLELGroups).performClick();
        ViewGroup groups = live.findViewById(R.id.tlGroups);
        assertTrue(AppHost.runUntil(() -> AppHost.texts(groups).contains("Riverside FC"), 10000));
        assertTrue(AppHost.texts(groups), AppHost.texts(groups).contains("Group B | W | D | L | Goals | P | GD | Pts\n1 | Riverside FC | 2 | 0 | 0 | 4-1 | 2 | +3 | 6\n"));
        assertTrue(asked("CLHandler 2002 myCheck=YOUR_HANDLER_KEY&packageid=2002&gt=5&oa=1"));
        // The groups reply is cached under "CACHE_625" as it came, team id 104 included.
        assertTrue(FileUtilities.readFromCacheFile(live, "CACHE_625").contains("\"f\":\"104\""));

        // Each group row is tagged with its rank; tapping it opens a team sheet, which asks for
        // package 93 with that team's id and the page's gt.
        groups.findViewWithTag("1").performClick();
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(sheet.getWindow().getDecorView()).startsWith("RIVERSIDE FC | "));
        assertTrue(AppHost.runUntil(() -> asked("packageid=93&tid=104&gt=5&oa=1"), 5000));
    }

    @Test
    public void europeanTopScorers() throws Exception {
        sample();
        // Top scorers are package 4 with the CL page's gt 6; team id 101 is shown by name.
        server.put("SuperligaHandler", "4", "[{\"a\":\"Ole Dahl\",\"c\":\"3\",\"d\":\"505\",\"e\":\"101\"}]", "gt", "6");
        openLiveTab();
        waitFor("Lakeside");
        page(2);

        live.findViewById(R.id.btnTopScorer).performClick();
        // A row reads rank, player, team and goals.
        assertEquals("1 | Ole Dahl | FC North | 3\n", waitFor("Ole Dahl"));
    }

    @Test
    public void aNotificationOpensTheLiveTabOnItsPage() throws Exception {
        sample();
        server.put("SuperligaHandler", "20", "[" + match("7001", "101", "102", "011220301800", "1", "") + "]");
        // A notification intent asks for live tab number 2, which shows the cup reply and never
        // requests the league page's package 2.
        main = AppHost.startMain(new Intent(RuntimeEnvironment.getApplication(), Main.class)
                .putExtra("FROM_NOTIFICATION", true).putExtra("GOTO_LIVETAB_NO", 2));
        // The tab's activity is created asynchronously, so the test polls before reading it.
        assertTrue(AppHost.runUntil(() -> AppHost.tab(main, 1) != null, 5000));
        live = AppHost.tab(main, 1);

        assertEquals(1, main.getTabHost().getCurrentTab());
        assertTrue(waitFor("Harbour United").contains("| FC North | - | Harbour United | -\n"));
        assertFalse(asked("packageid=2&oa=1"));
    }

    @Test
    public void refreshButtonDownloadsThePageAgain() throws Exception {
        sample();
        openLiveTab();
        waitFor("Riverside FC (#2) | 1 | Harbour United (#3) | 1");

        // The new reply holds only one match, so after the refresh Valley Athletic, which was in
        // the old list, must be gone.
        server.put("SuperligaHandler", "2", "[" + match("9002", "104", "102", utc(-30), "7", ",\"m\":\"" + utc(-30) + "\",\"f\":\"2\",\"g\":\"1\"") + "]");
        main.findViewById(R.id.llRefresh).performClick();
        assertFalse(waitFor("Riverside FC (#2) | 2 | Harbour United (#3) | 1").contains("Valley Athletic"));
    }

    private void openLiveTab() {
        main = AppHost.startMain();
        main.getTabHost().setCurrentTab(1);
        // Gives the tab 300 ms to be created before AppHost.tab fetches it.
        AppHost.run(300);
        live = AppHost.tab(main, 1);
    }

    /** Taps a page button: 0 league, 1 cup, 2 CL, 3 EL, 4 UECL. */
    private void page(int index) {
        ((ViewGroup) live.findViewById(R.id.cupNavigation)).findViewWithTag(String.valueOf(index)).performClick();
    }

    /** The texts of the page's table once they hold the text. */
    private String waitFor(String text) {
        // runUntil's result is ignored: after 10 s without the text the table is returned as it
        // is, so each caller asserts on the returned string.
        AppHost.runUntil(() -> AppHost.texts(live.findViewById(R.id.maintable)).contains(text), 10000);
        return AppHost.texts(live.findViewById(R.id.maintable));
    }

    private boolean asked(String request) {
        // Matches on a substring of each request the server has logged, so a fragment of a query
        // is enough.
        return server.requests().stream().anyMatch(r -> r.contains(request));
    }

    /** A Live item; more adds keys, e.g. ",\"m\":\"...\"". */
    static String match(String id, String home, String away, String time, String status, String more) {
        // The game type is fixed at "1"; more is appended as it stands, so it must start with a
        // comma.
        return "{\"j\":\"" + id + "\",\"b\":\"" + home + "\",\"c\":\"" + away + "\",\"k\":\"" + time + "\",\"l\":\"" + status + "\",\"gt\":\"1\"" + more + "}";
    }

    /** Now plus the minutes, UTC ddMMyyyyHHmm. */
    static String utc(int minutes) {
        // The pattern has no seconds, so a time built from now can lie up to a minute earlier than
        // now plus the minutes.
        SimpleDateFormat format = new SimpleDateFormat("ddMMyyyyHHmm");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }
}
