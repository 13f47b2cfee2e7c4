/*
 * Robolectric tests for the standings tab, tab 0 of Main, run on the sample data. They check the
 * colour and arrow each row gets, the switch between the package 2002 and package 2003 tables, and
 * the column expand. They also check the refresh paths, including an empty reply, and the team
 * sheet with its players and per-player statistics. The helpers pick standing rows by their
 * Standings tag, turn a drawable into the resource id it came from, read a LinearLayout weight and
 * call the pull-to-refresh listener directly. Every step that downloads or animates is followed by
 * AppHost.run so the result is drawn before it is checked.
 */
package com.renretia.apps.superliga.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renretia.apps.footballgeneral.contracts.Standings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;
import host.AppTest;

/** The standings tab: the table, the Blitz toggle, the column expand, pull-to-refresh and the team sheet. */
public class StandingsTest extends AppTest {

    @Test
    public void positionsAreColouredBySectionWithALegendAndMovementArrows() throws Exception {
        sample();
        TableStandings tab = AppHost.tab(AppHost.startMain(), 0);

        List<View> rows = rows(tab);
        // Sections m of the sample: 1, 3, 0, 0, 6, 5.
        int[] circles = {R.drawable.circle_background_green2, R.drawable.circle_background_blue2, R.drawable.circle_background_grey,
                R.drawable.circle_background_grey, R.drawable.circle_background_red2, R.drawable.circle_background_red};
        // Each expected drawable is matched against the row of the same index, so rows 2 and 3,
        // both in section 0, both get the grey circle.
        for (int i = 0; i < circles.length; i++)
            assertEquals(circles[i], res(rows.get(i).findViewById(R.id.position1).getBackground()));
        // Section 0 is never explained.
        assertEquals("Champions League\nEuropa League\nRelegation play-off\nRelegation\n", AppHost.texts(tab.findViewById(R.id.tlStandingInfoExplain)));

        // Movement n: U, L, D, then none.
        ImageView up = rows.get(0).findViewById(R.id.updown), live = rows.get(1).findViewById(R.id.updown);
        ImageView down = rows.get(2).findViewById(R.id.updown), none = rows.get(3).findViewById(R.id.updown);
        // Up and down share the arrow drawable and differ in rotation, 270 degrees for up and 90
        // for down; the live row gets the clock icon.
        assertEquals(R.drawable.ic_baseline_arrow_forward_ios_24, res(up.getDrawable()));
        assertEquals(270f, up.getRotation(), 0);
        assertEquals(R.drawable.ic_baseline_arrow_forward_ios_24, res(down.getDrawable()));
        assertEquals(90f, down.getRotation(), 0);
        assertEquals(R.drawable.ic_baseline_access_time_24, res(live.getDrawable()));
        // A row with no movement still has a drawable, a BitmapDrawable holding no bitmap.
        assertNull(((BitmapDrawable) none.getDrawable()).getBitmap());
    }

    @Test
    public void blitzToggleSwitchesBetweenTheLiveAndTheNormalTable() throws Exception {
        sample();
        Main main = AppHost.startMain();
        TableStandings tab = AppHost.tab(main, 0);

        // The first tap switches to the package 2003 table and the icon to the unchecked radio
        // button; the second goes back to package 2002, and the rows differ between the two.
        tab.findViewById(R.id.llBlitz).performClick();
        AppHost.run(1500);
        assertTrue(server.requests().get(server.requests().size() - 1).contains("packageid=2003&gt=1"));
        assertTrue(AppHost.screen(main), AppHost.screen(main).contains("1 | FC North | 3 | 1 | 0 | 9-3 | 4 | +6 | 10\n"));
        assertEquals(R.drawable.baseline_radio_button_unchecked_24, res(((ImageView) tab.findViewById(R.id.ivBlitz)).getDrawable()));

        tab.findViewById(R.id.llBlitz).performClick();
        AppHost.run(1500);
        assertTrue(server.requests().get(server.requests().size() - 1).contains("packageid=2002&gt=1"));
        assertTrue(AppHost.screen(main).contains("1 | FC North | 4 | 1 | 0 | 11-3 | 5 | +8 | 13\n"));
    }

    @Test
    public void expandGivesTheNameColumnsSpaceToTheResultColumnsAndBack() throws Exception {
        sample();
        TableStandings tab = AppHost.tab(AppHost.startMain(), 0);
        // header is the whole table, so findViewById from it returns the first match in the tree,
        // while row is the first Standings row.
        View header = ((ViewGroup) tab.findViewById(R.id.tlGroups)).getChildAt(0).findViewById(R.id.maintable);
        View row = rows(tab).get(0);
        // The click target is the parent of the left arrow.
        View expand = (View) tab.findViewById(R.id.arrow_left).getParent();

        // Expanding moves the 0.36 weight from the team name to the extra info columns in both
        // header and row and turns both arrows 180 degrees; run(1000) lets the animation end.
        expand.performClick();
        AppHost.run(1000);
        for (View v : new View[]{header, row}) {
            assertEquals(0f, weight(v.findViewById(R.id.teamname)), 0.001);
            assertEquals(0.36f, weight(v.findViewById(v == row ? R.id.llExpandInfo : R.id.llExpandInfoHeader)), 0.001);
        }
        assertEquals(180f, tab.findViewById(R.id.arrow_left).getRotation(), 0);
        assertEquals(180f, tab.findViewById(R.id.arrow_right).getRotation(), 0);

        // A second click moves the weight back to the team name and the arrow back to 0 degrees.
        expand.performClick();
        AppHost.run(1000);
        assertEquals(0.36f, weight(row.findViewById(R.id.teamname)), 0.001);
        assertEquals(0f, weight(row.findViewById(R.id.llExpandInfo)), 0.001);
        assertEquals(0f, tab.findViewById(R.id.arrow_left).getRotation(), 0);
    }

    @Test
    public void refreshDownloadsTheTableAgainAndAnEmptyTableSaysNoInformation() throws Exception {
        sample();
        Main main = AppHost.startMain();
        TableStandings tab = AppHost.tab(main, 0);

        // The replaced reply is fetched only by the refresh click, after Main has drawn the sample
        // table.
        server.put("SuperligaHandler", "2002", "[{\"groupName\":\"GRUND*\",\"standings\":[{\"a\":\"1\",\"c\":\"6\",\"d\":\"+9\",\"e\":\"16\","
                + "\"f\":\"104\",\"g\":\"5\",\"h\":\"1\",\"i\":\"0\",\"j\":\"12\",\"k\":\"3\",\"m\":\"1\",\"n\":\"U\",\"tlg\":\"riv\"}]}]", "gt", "1");
        main.findViewById(R.id.llRefresh).performClick();
        AppHost.run(1500);
        assertTrue(AppHost.screen(main), AppHost.screen(main).contains("1 | Riverside FC | 5 | 1 | 0 | 12-3 | 6 | +9 | 16\n"));

        // No reply leaves the table as it was.
        server.clear();
        pullToRefresh(tab);
        assertTrue(AppHost.screen(main).contains("1 | Riverside FC |"));

        // An empty array for 2002 leaves the single line "No information yet".
        server.put("SuperligaHandler", "2002", "[]", "gt", "1");
        pullToRefresh(tab);
        assertEquals("No information yet\n", AppHost.texts(tab.findViewById(R.id.tlGroups)));
        // A count of 2 fits only if server.clear() also dropped the earlier recorded requests,
        // leaving the two pulls.
        assertEquals(2, server.requests().size());
    }

    @Test
    public void aRowOpensTheTeamSheetWithTeamInfoPlayersAndPlayerStats() throws Exception {
        sample();
        TableStandings tab = AppHost.tab(AppHost.startMain(), 0);

        // Tapping the first row opens the team sheet for FC North, and run(1500) covers its
        // downloads.
        rows(tab).get(0).performClick();
        AppHost.run(1500);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        View content = sheet.findViewById(R.id.llTeamPlayers);
        String info = AppHost.texts(sheet.getWindow().getDecorView());
        assertTrue(info, info.startsWith("FC NORTH | Close | Team info | Players | Standings | Home | Away | Total\nPlayed | 3 | 2 | 5\n"));
        assertTrue(info, info.contains("Points | 9 | 4 | 13\nLast matches | Tuesday, October 20, 4:00 PM | Superliga | FC North | 2 | City Rovers | 0 | "
                + "Stadium | North Park | Capacity | 12,000 | Opened | 08/01/1950 | Pitch size | 105x68 meter | Location | Northtown | Show on map | "
                + "Top players | 9 | Jonas Berg | 6 | "));

        // The players button fills llTeamPlayers, which content was found from before the switch.
        sheet.findViewById(R.id.btnPopupStandingsPlayers).performClick();
        AppHost.run(1500);
        // Age from the date of birth; heights in feet and inches in a US locale.
        String age = " (" + Period.between(LocalDate.of(1998, 12, 14), LocalDate.now()).getYears() + ")";
        String players = AppHost.texts(content);
        assertTrue(players, players.startsWith("DEFENDERS | 4 | Ole Friis |"));
        // The age is computed from today's date, so the expected text holds on any day the test
        // runs.
        assertTrue(players, players.contains("FORWARDS | 9 | Jonas Berg | 12/14/1998 " + age + " | 5' 11\" | 165.35 pound | GOALKEEPERS |"));
        assertTrue(players, players.endsWith("COACH | Erik Dahl | "));

        View jonas = null;
        // Of the touchables, the last one with a click listener whose text contains Jonas Berg is
        // kept as the player's row.
        for (View v : content.getTouchables())
            if (v.hasOnClickListeners() && AppHost.texts(v).contains("Jonas Berg"))
                jonas = v;
        jonas.performClick();
        AppHost.run(1500);
        // The tap fetches package 92 for pid=501 and opens llPlayerStats to a positive height.
        assertTrue(server.requests().get(server.requests().size() - 1).contains("packageid=92&pid=501&gt=1"));
        assertTrue(AppHost.texts(jonas), AppHost.texts(jonas).contains("This season | Matches played | 6 | Minutes played | 480 |"));
        assertTrue(jonas.findViewById(R.id.llPlayerStats).getLayoutParams().height > 0);

        sheet.findViewById(R.id.btnPopupLiveClose).performClick();
        AppHost.run(300);
        assertFalse(sheet.isShowing());
    }

    /**
     * Only children tagged with a Standings object count, so the header and any other row in the
     * table are skipped.
     */
    private static List<View> rows(TableStandings tab) {
        ViewGroup table = ((ViewGroup) tab.findViewById(R.id.tlGroups)).getChildAt(0).findViewById(R.id.maintable);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++)
            if (table.getChildAt(i).getTag() instanceof Standings)
                rows.add(table.getChildAt(i));
        return rows;
    }

    /**
     * A null drawable gives 0, so an assertion fails on a number instead of a
     * NullPointerException.
     */
    private static int res(Drawable drawable) {
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Throws ClassCastException if the view's parent does not give it LinearLayout parameters.
     */
    private static float weight(View view) {
        return ((LinearLayout.LayoutParams) view.getLayoutParams()).weight;
    }

    /** What the pull gesture calls. */
    private static void pullToRefresh(TableStandings tab) throws Exception {
        SwipeRefreshLayout swipe = tab.findViewById(R.id.swipe);
        // Reads the private mListener field by reflection, so this depends on that field name in
        // the library, and calls onRefresh without any touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppHost.run(1500);
    }
}
