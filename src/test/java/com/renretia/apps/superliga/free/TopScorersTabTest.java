/*
 * Drives tab 3 of Main, the top scorers activity, against the sample data. It checks goal ranks,
 * switching among the goal, assist, yellow card and penalty lists, and that each list is requested
 * only once. It also checks the popups that a player row or a team row opens. Each test calls
 * openTab first, which sets main and top; waitFor, row and popup then read the tab's maintable and
 * the newest popup through AppHost.
 */
package com.renretia.apps.superliga.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.renretia.apps.footballgeneral.Globals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;
import host.AppTest;

/** The top scorers tab: goals, assists, cards and penalties, and the popups of their rows. */
public class TopScorersTabTest extends AppTest {

    private Main main;
    private TableTopscorer top;

    @Test
    public void goalsShowTheTopScorersWithSharedRanks() throws Exception {
        sample();
        openTab();

        // Peter Lund has as many goals as Mads Holm: no rank of his own; the next rank is 4.
        assertEquals("1 | Jonas Berg | FC North | 6 | 2 | Mads Holm | Riverside FC | 4 | Peter Lund | Harbour United | 4 | "
                + "4 | Anders Vik | City Rovers | 2 | ", waitFor("Anders Vik"));
        // AppHost.screen brackets the current tab's label, so this checks the label the tab shows
        // with the extended top.
        assertTrue(AppHost.screen(main), AppHost.screen(main).contains("[Stats]"));
        assertEquals(View.VISIBLE, top.findViewById(R.id.topNavigation).getVisibility());
    }

    @Test
    public void categoriesDownloadOnceThenRedrawFromTheCache() throws Exception {
        sample();
        server.put("SuperligaHandler", "16", "[]", "gt", "1");
        openTab();
        waitFor("Anders Vik");

        top.findViewById(R.id.btnAssist).performClick();
        assertEquals("1 | Mads Holm | Riverside FC | 3 | 2 | Ole Dahl | FC North | 2 | ", waitFor("Ole Dahl"));
        top.findViewById(R.id.btnYellow).performClick();
        String yellow = "1 | Valley Athletic | 11 | 2 | Lakeside | 9 | FC North | 9 | 4 | Riverside FC | 6 | ";
        assertEquals(yellow, waitFor("Riverside FC | 6"));
        top.findViewById(R.id.btnPenalty).performClick();
        assertEquals("No information yet | ", waitFor("No information"));

        top.findViewById(R.id.btnGoal).performClick();
        waitFor("Jonas Berg");
        top.findViewById(R.id.btnYellow).performClick();
        // No wait is used here: a list seen before must be redrawn at once from the cache.
        assertEquals(yellow, shown());
        // The goals and yellow card lists were each shown twice, yet each gt=1 request went out
        // only once.
        assertEquals(1, server.requests().stream().filter(r -> r.contains("packageid=14&gt=1&")).count());
        assertEquals(1, server.requests().stream().filter(r -> r.contains("packageid=4&gt=1&")).count());
    }

    @Test
    public void aScorersRowShowsHisGoalsWithPenaltiesMarked() throws Exception {
        sample();
        openTab();
        waitFor("Jonas Berg");

        row(0).performClick();
        String goals = popup();
        // The first row's popup requests that player's goals by his id, 501.
        assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.contains("packageid=4&pid=501&oa=1")));
        // Of the three goals only the first (incident type 8) is marked as a penalty.
        assertEquals(goals, 3, goals.split("FC North").length - 1);
        // Only the first goal carries "(penalty)"; the last part may contain no "(" at all.
        assertTrue(goals, goals.matches("Jonas Berg \\| [^|]+ \\| \\(penalty\\) \\| FC North \\| City Rovers \\| [^(]+"));
    }

    @Test
    public void aTeamsRowShowsItsPlayers() throws Exception {
        sample();
        openTab();
        waitFor("Jonas Berg");
        top.findViewById(R.id.btnYellow).performClick();
        waitFor("Valley Athletic");

        row(0).performClick();
        assertEquals("Valley Athletic | Karl Moe | 4 | Emil Sand | 3 | ", popup());
        // In the yellow card list, the first row is a team, so its popup requests that team's
        // players by id.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("packageid=14&tid=106&oa=1")));
        // The open popup is closed so that the next row's click opens its own popup.
        Globals.CurrentPopup.dismiss();

        // Nothing held for Lakeside.
        row(1).performClick();
        assertEquals("Lakeside | No information yet | ", popup());
    }

    @Test
    public void withoutTheExtendedTopTheTabIsTopScorersOnly() throws Exception {
        // freshApp does not reset this flag, so the finally block restores it for the tests that
        // follow.
        Globals.UseExtendedTop = false;
        try {
            sample();
            openTab();
            waitFor("Jonas Berg");
            assertTrue(AppHost.screen(main), AppHost.screen(main).contains("[Top scorers]"));
            assertEquals(View.GONE, top.findViewById(R.id.topNavigation).getVisibility());
        } finally {
            Globals.UseExtendedTop = true;
        }
    }

    private void openTab() {
        main = AppHost.startMain();
        main.getTabHost().setCurrentTab(3);
        // The tab's activity starts only once it is shown; the 300 ms only lets it start, and
        // waitFor then waits for its content.
        AppHost.run(300);
        top = AppHost.tab(main, 3);
    }

    private String shown() {
        return AppHost.texts(top.findViewById(R.id.maintable));
    }

    private String waitFor(String text) {
        // The result of runUntil is ignored; a timeout shows up as a mismatch in the text that is
        // returned.
        AppHost.runUntil(() -> shown().contains(text), 10000);
        return shown();
    }

    /** Row i of the table (rows and dividers alternate). */
    private View row(int i) {
        // Row 1 is child 2, because child 1 is the divider under row 0.
        return ((ViewGroup) top.findViewById(R.id.maintable)).getChildAt(2 * i);
    }

    /** The texts of the popup a row opened. */
    private String popup() {
        // The popup is cleared first, so the wait sees the popup this click opens and not an
        // earlier one.
        Globals.CurrentPopup = null;
        AppHost.runUntil(() -> Globals.CurrentPopup != null, 10000);
        return AppHost.texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
    }
}
