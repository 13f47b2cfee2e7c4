/*
 * Opens the match details sheet, a Dialog, from the live, schedule and team tabs and from a team
 * sheet, with package 140 stubbed for each match. It checks the header, the events and their
 * filter, the stats, lineup and group tabs, the favourite star and its notification choice, the
 * calendar intent and the ads. openFromLive and click start Main, tap the first view whose tag the
 * predicate accepts and wait for the new dialog through latestDialog, while lineupTab goes on to
 * open the lineup tab. The static builders event, match9001, player and lineup assemble the JSON
 * the server returns, and shown reads the sheet's content area as joined texts.
 */
package com.renretia.apps.superliga.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.renretia.apps.footballgeneral.GUIMatchDetailsHelper;
import com.renretia.apps.footballgeneral.LineupView;
import com.renretia.apps.footballgeneral.NativePopup;
import com.renretia.apps.footballgeneral.NotificationFavorites;
import com.renretia.apps.footballgeneral.contracts.Lineup;
import com.renretia.apps.footballgeneral.contracts.Live;
import com.renretia.apps.footballgeneral.contracts.Schedule;
import com.renretia.apps.footballgeneral.contracts.Standings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import host.AppHost;
import host.AppTest;

/** The match sheet: its entry points, events and filter, stats, lineups, group table, favourite star, calendar, ads. */
public class MatchSheetTest extends AppTest {

    /**
     * Six events, eventBelongTo 1 for the home side and 2 for the away side; the filter test shows
     * that event types 14, 20 and 32 are the ones hidden when cards and substitutions are off.
     */
    private static final String EVENTS = "[" + event("1", "12", "8", "Finn Forward", "") + "," + event("2", "30", "14", "Max Mid", "")
            + "," + event("1", "45+2", "1", "Mo Mid", ",\"assistName\":\"Dan Back\"") + "," + event("2", "60", "20", "Dirk Back", ",\"subsOutReason\":\"injury\"")
            + "," + event("2", "60", "32", "Sam Sub", "") + "," + event("1", "70", "33", "", ",\"varReason\":\"var:disallowed_offside\"") + "]";
    /**
     * A home event reads name, then detail, then minute, and an away event reads minute, then
     * name, then detail: "Finn Forward | (penalty) | 12'" against "30' | Max Mid".
     */
    private static final String EVENT_ROWS = "Finn Forward | (penalty) | 12' | 30' | Max Mid | Mo Mid | (Dan Back) | 45+2' | 60' | Dirk Back | (injury) | "
            + "60' | Sam Sub | VAR | (VAR: offside) | VAR | 70' | ";

    @Test
    public void aLiveRowOpensTheSheetWithTheMatchEvents() throws Exception {
        // Stats available, lineup confirmed and a group id, so all three extra tabs are offered.
        Dialog sheet = openFromLive(match9001("true", "1", "100200"), "9001");

        // The sheet asks for package 140 with the match id as idl.
        assertTrue(server.requests().contains("SuperligaHandler 140 myCheck=YOUR_SECRET_KEY&packageid=140&idl=9001&oa=1"));
        assertEquals("3 - 1", text(sheet, R.id.tvScore));
        // The decor view reads the action buttons, the tab buttons and then the event rows, with
        // the events tab open first.
        assertEquals("Filter | Refresh | Close | Events | Stats | Lineups | Group | " + EVENT_ROWS, AppHost.texts(sheet.getWindow().getDecorView()));
    }

    @Test
    public void theSheetOffersOnlyTheTabsItsMatchHas() throws Exception {
        // No stats, no confirmed lineup, no group ids and an empty events list.
        Dialog sheet = openFromLive(match9001("false", "0", "12345").replace(EVENTS, "[]"), "9001");

        for (int tab : new int[]{R.id.btnPopupLiveStats, R.id.btnPopupLiveLineup, R.id.btnPopupLiveGroup})
            assertEquals(View.GONE, sheet.findViewById(tab).getVisibility());
        // No events: the "no information" row.
        assertEquals("No information yet | ", shown(sheet));
    }

    @Test
    public void theFilterHidesCardsAndSubstitutionsAndShowsTheHeader() throws Exception {
        Dialog sheet = openFromLive(match9001("true", "1", ""), "9001");
        // The score header stays hidden until the filter turns it on.
        assertEquals(View.GONE, sheet.findViewById(R.id.llMatchScore).getVisibility());

        sheet.findViewById(R.id.btnPopupLiveFilter).performClick();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.includeFilter).getVisibility());
        ((CheckBox) sheet.findViewById(R.id.cbFilterCards)).setChecked(false);
        ((CheckBox) sheet.findViewById(R.id.cbFilterSubs)).setChecked(false);
        ((CheckBox) sheet.findViewById(R.id.cbFilterHeader)).setChecked(true);
        sheet.findViewById(R.id.btnApplyFilter).performClick();
        AppHost.run(1500);

        // Applying the filter downloads the match details a second time.
        assertEquals(2, server.requests().stream().filter(r -> r.contains("packageid=140&idl=9001")).count());
        assertEquals("Finn Forward | (penalty) | 12' | Mo Mid | (Dan Back) | 45+2' | VAR | (VAR: offside) | VAR | 70' | ", shown(sheet));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.llMatchScore).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.includeFilter).getVisibility());
        // The choice is stored in the default shared preferences, so it holds for later sheets as
        // well.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("FILTER_CARDS", true));
        assertEquals(R.drawable.rounded_purple, shadowOf(sheet.findViewById(R.id.btnPopupLiveFilter).getBackground()).getCreatedFromResId());
    }

    @Test
    public void theStatsTabShowsPossessionAndBars() throws Exception {
        // Stats are package 2004, keyed by the match id and both team ids.
        server.put("SuperligaHandler", "2004", "{\"a\":{\"possession\":58,\"shotsTotal\":12,\"cornerKicks\":6,\"yellowCards\":0},"
                + "\"b\":{\"possession\":42,\"shotsTotal\":7,\"cornerKicks\":3,\"yellowCards\":1}}", "idl", "9001", "th", "101", "ta", "106");
        Dialog sheet = openFromLive(match9001("true", "1", ""), "9001");

        sheet.findViewById(R.id.btnPopupLiveStats).performClick();
        AppHost.run(1500);

        // Possession reads label first with percentages; every other stat reads home value, label,
        // away value.
        assertEquals("Possession | 58% | 42% | 12 | Shots | 7 | 6 | Corner kicks | 3 | 0 | Yellow cards | 1 | ", shown(sheet));
    }

    @Test
    public void theLineupTabDrawsBothTeamsOnThePitch() throws Exception {
        Dialog sheet = lineupTab(true);

        assertTrue(server.requests().contains("SuperligaHandler 80 myCheck=YOUR_SECRET_KEY&packageid=80&idl=9001&oa=1"));
        // The pitch is the first child of the first child of llPopupLive.
        LineupView pitch = (LineupView) ((ViewGroup) ((ViewGroup) sheet.findViewById(R.id.llPopupLive)).getChildAt(0)).getChildAt(0);
        int width = pitch.getLayoutParams().width;
        // The pitch is as wide as the screen.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels, width);
        List<String> texts = new ArrayList<>();
        // A Canvas that records each drawText call, so the test sees the words the pitch draws
        // without comparing pixels.
        pitch.draw(new Canvas(Bitmap.createBitmap(width, pitch.getLayoutParams().height, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        // Names are drawn as an initial and a surname, such as G.Keeper, and the 12345 spectators
        // are drawn with a thousands separator.
        assertTrue(texts.toString(), texts.containsAll(List.of("North Park", "12,345", "4-4-2", "G.Keeper", "F.Forward", "FC North", "Valley Athletic",
                "Carl Coach", "Coach", "Sam Sub", "R.Ref")));
    }

    @Test
    public void teamLogosThatLoadAfterADrawOfThePitchAreDrawnOnTheNext() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Logos are only loaded when SHOW_LOGO is on.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("SHOW_LOGO", true).commit();
        String team = "{\"teamLogoGuid\":\"fcn\",\"defenders\":[],\"midfielders\":[],\"forwarders\":[],\"substitutions\":[]}";
        Lineup lineup = new Gson().fromJson("{\"teamHome\":" + team + ",\"teamAway\":" + team + "}", Lineup.class);
        LineupView pitch = new LineupView(activity, 320, 480, 300, 0, lineup, new ArrayList<>(), "Home", "Away", true);

        // The first draw starts the logo loads.
        bitmapsDrawn(pitch);
        // Clears the invalidated flag so that the wait below only sees an invalidate that comes
        // after the logos load.
        shadowOf(pitch).clearWasInvalidated();
        System.gc();
        assertTrue(AppHost.runUntil(() -> shadowOf(pitch).wasInvalidated(), 10000));
        // On the field and beside each team's name; the lineup has no players to draw.
        assertEquals(4, bitmapsDrawn(pitch));
    }

    /**
     * Counts only drawBitmap calls of the (Bitmap, float, float, Paint) form; any other overload
     * the pitch uses is not counted.
     */
    private static int bitmapsDrawn(LineupView pitch) {
        int[] bitmaps = new int[1];
        pitch.draw(new Canvas(Bitmap.createBitmap(320, 780, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                bitmaps[0]++;
            }
        });
        return bitmaps[0];
    }

    @Test
    public void aLineupWithoutElevenPlayersASideIsATable() throws Exception {
        Dialog sheet = lineupTab(false);

        // Each player reads shirt number, name and position; the coach has "-" for a number, and
        // the substitutes come under their own label.
        String home = "FC NORTH | 4-4-2 | 1 | Gus Keeper | GK | 2 | Dan Back | DEF | 3 | Dave Back | DEF | 4 | Don Back | DEF | 5 | Dirk Back | DEF | "
                + "6 | Mo Mid | MID | 7 | Max Mid | MID | 8 | Mats Mid | MID | 9 | Mick Mid | MID | 10 | Finn Forward | FWD | - | Carl Coach | Coach | "
                + "12 | Sam Sub | Substitutes | ";
        // Both teams share the same data, so the away table is the home table under the away
        // team's name.
        assertEquals(home + home.replace("FC NORTH", "VALLEY ATHLETIC"), shown(sheet));
    }

    @Test
    public void aLineupTabWithoutALineupSaysSoAndItsRefreshDrawsTheLineupThatCame() throws Exception {
        // No package 80 is stubbed, so there is no lineup for the match.
        Dialog sheet = openFromLive(match9001("true", "1", ""), "9001");
        sheet.findViewById(R.id.btnPopupLiveLineup).performClick();
        AppHost.run(1500);

        // The server has no lineup for the match.
        assertEquals("No information yet | ", shown(sheet));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btnRefresh).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.pb_lineup).getVisibility());
        // A failed lineup load leaves the other tabs usable.
        assertTrue(sheet.findViewById(R.id.btnPopupLiveStats).isEnabled());

        // The refresh reads the match details again; unreadable ones leave the sheet's own.
        server.put("SuperligaHandler", "80", lineup(true), "idl", "9001");
        // The details reply cannot be read, so the refresh must keep the details the sheet already
        // has.
        server.put("SuperligaHandler", "140", "unavailable", "idl", "9001");
        sheet.findViewById(R.id.btnRefresh).performClick();
        AppHost.run(1500);
        // The lineup that came on the refresh is drawn as a pitch.
        assertTrue(((ViewGroup) ((ViewGroup) sheet.findViewById(R.id.llPopupLive)).getChildAt(0)).getChildAt(0) instanceof LineupView);
    }

    @Test
    public void theGroupTabShowsTheGroupAndItsMatchesAndItsRowsOpenTheTeamSheet() throws Exception {
        // The group reply, package 141 keyed by the group id, holds the standings and the group's
        // matches; "GROUP*3" is shown as "Group 3".
        server.put("SuperligaHandler", "141", "[{\"groupStanding\":{\"groupName\":\"GROUP*3\",\"standings\":["
                + "{\"a\":\"1\",\"c\":\"1\",\"d\":\"+2\",\"e\":\"3\",\"f\":\"101\",\"g\":\"1\",\"h\":\"0\",\"i\":\"0\",\"j\":\"3\",\"k\":\"1\",\"m\":\"0\",\"n\":\"\",\"tlg\":\"fcn\"},"
                + "{\"a\":\"2\",\"c\":\"1\",\"d\":\"-2\",\"e\":\"0\",\"f\":\"106\",\"g\":\"0\",\"h\":\"0\",\"i\":\"1\",\"j\":\"1\",\"k\":\"3\",\"m\":\"0\",\"n\":\"\",\"tlg\":\"vaa\"}]},\"lives\":[{\"j\":\"9001\",\"b\":\"101\",\"c\":\"106\",\"k\":\"011020261200\","
                + "\"l\":\"6\",\"f\":\"3\",\"g\":\"1\",\"m\":\"011020261200\",\"tlg1\":\"fcn\",\"tlg2\":\"vaa\"}]}]", "gs", "100200");
        Main main = start(match9001("true", "1", "100200"));
        // Tab 1 is the live tab; the row tagged with match 9001's Live item is tapped.
        Dialog sheet = click(main, 1, v -> v.getTag() instanceof Live && ((Live) v.getTag()).j.equals("9001"));

        sheet.findViewById(R.id.btnPopupLiveGroup).performClick();
        AppHost.run(1500);

        assertTrue(server.requests().contains("SuperligaHandler 141 myCheck=YOUR_SECRET_KEY&packageid=141&gs=100200&oa=1"));
        String group = "Group 3 | W | D | L | Goals | P | GD | Pts\n1 | FC North | 1 | 0 | 0 | 3-1 | 1 | +2 | 3\n2 | Valley Athletic | 0 | 0 | 1 | 1-3 | 1 | -2 | 0\n"
                + "Thursday, October 1, 12:00 PM | (Finished) | FC North | 3 | Valley Athletic | 1 | ";
        assertEquals(group, shown(sheet));
        // The standings row of team 106 opens its team sheet, which asks for package 93 with gt 1.
        find(sheet.getWindow().getDecorView(), v -> v.getTag() instanceof Standings && ((Standings) v.getTag()).getIdTeam().equals("106")).performClick();
        Dialog teamSheet = latestDialog(sheet);
        assertTrue(AppHost.texts(teamSheet.getWindow().getDecorView()).startsWith("VALLEY ATHLETIC | "));
        assertTrue(server.requests().contains("SuperligaHandler 93 myCheck=YOUR_SECRET_KEY&packageid=93&tid=106&gt=1&oa=1"));

        // A sheet opened by the match id alone takes the game type from the match details.
        teamSheet.dismiss();
        // This sheet is opened with only the match id, so the group tab has to take the game type
        // from the downloaded details.
        new GUIMatchDetailsHelper().showMatchDetails(AppHost.tab(main, 1), "9001", 2);
        Dialog byId = latestDialog(teamSheet);
        byId.findViewById(R.id.btnPopupLiveGroup).performClick();
        AppHost.run(1500);
        assertEquals(group, shown(byId));
    }

    @Test
    public void scheduleTeamPageAndLastMatchRowsOpenTheSheetToo() throws Exception {
        Main main = start(match9001("true", "1", ""));
        // Team 101's last matches include match 9001, so the team sheet below has a row that opens
        // it.
        server.put("SuperligaHandler", "93", "{\"lastFiveMatches\":[{\"idSchedule\":\"9001\",\"teamIdHome\":\"101\",\"teamIdAway\":\"106\",\"scoreHome\":\"3\","
                + "\"scoreAway\":\"1\",\"matchStart\":\"011020261200\",\"tournamentName\":\"Liga\",\"gameType\":\"1\"}]}", "tid", "101", "gt", "1");

        // Tab 2 is the schedule, whose rows carry Schedule items with the match id in getB.
        Dialog fromSchedule = click(main, 2, v -> v.getTag() instanceof Schedule && ((Schedule) v.getTag()).getB().equals("9001"));
        assertHeader(fromSchedule);
        fromSchedule.dismiss();

        main.getTabHost().setCurrentTab(4);
        AppHost.run(2500);
        ((ListView) AppHost.tab(main, 4).findViewById(R.id.lvTeam)).getChildAt(1).performClick();
        assertHeader(latestDialog(fromSchedule));
        ShadowDialog.getLatestDialog().dismiss();

        // Tab 0's standings row of team 101 opens its team sheet.
        Dialog teamSheet = click(main, 0, v -> v.getTag() instanceof Standings && ((Standings) v.getTag()).getIdTeam().equals("101"));
        ((ViewGroup) teamSheet.findViewById(R.id.llMatches)).getChildAt(0).performClick();
        assertHeader(latestDialog(teamSheet));
        // Three sheets were opened, and each one downloaded the match details again.
        assertEquals(3, server.requests().stream().filter(r -> r.contains("packageid=140&idl=9001")).count());
    }

    @Test
    public void theStarTogglesTheMatchNotificationsAndTheCalendarButtonAddsTheMatch() throws Exception {
        // No details are stubbed for 9002, and start skips the stub for an empty string.
        Dialog sheet = openFromLive("", "9002");
        ImageView star = sheet.findViewById(R.id.ivFavorite);
        assertEquals(R.drawable.favorite_checked, shadowOf(star.getDrawable()).getCreatedFromResId());

        sheet.findViewById(R.id.btnFavorite).performClick();
        assertEquals(R.drawable.favorite_unchecked, shadowOf(star.getDrawable()).getCreatedFromResId());
        // Unchecking the star marks the match as excluded from notifications, and checking it
        // again stores false.
        assertTrue(NotificationFavorites.LigaExcludedMatches.get("9002"));
        sheet.findViewById(R.id.btnFavorite).performClick();
        assertEquals(R.drawable.favorite_checked, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertFalse(NotificationFavorites.LigaExcludedMatches.get("9002"));

        sheet.findViewById(R.id.btnCalendar).performClick();
        // The calendar intent is started from the application context and carries the match as its
        // title.
        Intent calendar = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Riverside FC - Harbour United", calendar.getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void theFirstTapOnTheStarOfAMatchWithNoChoiceYetTurnsItsNotificationsOff() throws Exception {
        Main main = start("");
        main.getTabHost().setCurrentTab(4);
        AppHost.run(2500);
        // The team's coming match 9101 is in no downloaded list, so no choice is stored for it.
        ListView matches = AppHost.tab(main, 4).findViewById(R.id.lvTeam);
        // The last row of the team list is its coming match 9101.
        matches.getChildAt(matches.getChildCount() - 1).performClick();
        // Passing null accepts any dialog that has appeared.
        Dialog sheet = latestDialog(null);
        assertFalse(NotificationFavorites.LigaExcludedMatches.containsKey("9101"));

        sheet.findViewById(R.id.btnFavorite).performClick();
        assertEquals(R.drawable.favorite_unchecked, shadowOf(((ImageView) sheet.findViewById(R.id.ivFavorite)).getDrawable()).getCreatedFromResId());
        assertTrue(NotificationFavorites.LigaExcludedMatches.get("9101"));
    }

    @Test
    public void aFinishedMatchKeepsItsStar() throws Exception {
        Dialog sheet = openFromLive(match9001("true", "1", ""), "9001");

        sheet.findViewById(R.id.btnFavorite).performClick();

        // Match 9001 is finished, so the tap only shows a toast; the star and the stored choice
        // stay as they were.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.txtNotificationsNoChange), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.favorite_checked, shadowOf(((ImageView) sheet.findViewById(R.id.ivFavorite)).getDrawable()).getCreatedFromResId());
        assertFalse(NotificationFavorites.LigaExcludedMatches.get("9001"));
    }

    @Test
    public void anUnpaidUserSeesABannerAndANativeAdInTheSheet() throws Exception {
        Dialog sheet = openFromLive(match9001("true", "1", ""), "9001");

        // The banner and the native ad both sit in the sheet; the native view is tagged
        // "HAS_NATIVE_AD".
        assertTrue(((ViewGroup) sheet.findViewById(R.id.bannerAd)).getChildAt(0) instanceof AdView);
        View nativeAd = sheet.findViewById(R.id.llNativeLarge);
        assertEquals(View.VISIBLE, nativeAd.getVisibility());
        assertEquals("HAS_NATIVE_AD", nativeAd.getTag());
        // The native ad whose value has first set is the one shown in the sheet.
        Long shown = NativePopup.AdMobNativeAds.entrySet().stream().filter(ad -> ad.getValue().first).findFirst().get().getKey();
        sheet.findViewById(R.id.btnPopupLiveClose).performClick();
        AppHost.run(200);
        // Closing the sheet destroys its native ad.
        assertFalse(sheet.isShowing());
        // Closing the sheet removes its native ad from the shared map.
        assertFalse(NativePopup.AdMobNativeAds.containsKey(shown));
    }

    // --- the data and the clicks

    private static String event(String side, String minute, String type, String player, String more) {
        // assistName is written as empty before more, so a later assistName in more repeats the
        // key, and EVENT_ROWS expects the later value to be shown.
        return "{\"idPlayer\":\"1\",\"idTeam\":\"101\",\"playerName\":\"" + player + "\",\"eventBelongTo\":\"" + side + "\",\"minuteAndExtra\":\"" + minute
                + "\",\"idEventType\":\"" + type + "\",\"assistName\":\"\"" + more + "}";
    }

    /** Match 9001 of the sample (FC North - Valley Athletic, 3-1, finished) as package 140 tells it. */
    private static String match9001(String statsAvailable, String lineupConfirmed, String groupTournamentIds) {
        // statsAvailable goes in unquoted, so it must be "true" or "false".
        return "{\"idTeamHome\":\"101\",\"idTeamAway\":\"106\",\"scoreHome\":\"3\",\"scoreAway\":\"1\",\"gameStatus\":\"6\",\"lineupConfirmed\":\"" + lineupConfirmed
                + "\",\"groupTournamentIds\":\"" + groupTournamentIds + "\",\"statsAvailable\":" + statsAvailable + ",\"liveMatchInfoExtras\":" + EVENTS + "}";
    }

    private static String player(int number, String name, int position) {
        // The person id is the shirt number.
        return "{\"shirtNumber\":" + number + ",\"personName\":\"" + name + "\",\"position\":" + position + ",\"personId\":" + number + "}";
    }

    /** Both teams 4-4-2 (positions: 11 keeper, tens digit the line, ones digit the column), or one forward short. */
    private static String lineup(boolean eleven) {
        // With eleven false the second forward is left out, which leaves ten players a side.
        String team = "{\"teamId\":1,\"goalKeeper\":" + player(1, "Gus Keeper", 11) + ",\"defenders\":[" + player(2, "Dan Back", 22) + ","
                + player(3, "Dave Back", 24) + "," + player(4, "Don Back", 26) + "," + player(5, "Dirk Back", 28) + "],\"midfielders\":["
                + player(6, "Mo Mid", 32) + "," + player(7, "Max Mid", 34) + "," + player(8, "Mats Mid", 36) + "," + player(9, "Mick Mid", 38)
                + "],\"forwarders\":[" + player(10, "Finn Forward", 44) + (eleven ? "," + player(11, "Fred Forward", 46) : "") + "],\"coach\":"
                + player(0, "Carl Coach", 0) + ",\"substitutions\":[" + player(12, "Sam Sub", 0) + "],\"starters\":[],\"unavailable\":[]}";
        return "{\"teamHome\":" + team + ",\"teamAway\":" + team + ",\"formationHome\":\"4-4-2\",\"formationAway\":\"4-4-2\",\"spectators\":\"12345\","
                + "\"referee\":\"Rob Ref\",\"venueName\":\"North Park\"}";
    }

    /** Opens match 9001's lineup tab, with both teams 4-4-2 or one forward short. */
    private Dialog lineupTab(boolean eleven) throws Exception {
        server.put("SuperligaHandler", "80", lineup(eleven), "idl", "9001");
        Dialog sheet = openFromLive(match9001("true", "1", ""), "9001");
        sheet.findViewById(R.id.btnPopupLiveLineup).performClick();
        AppHost.run(1500);
        return sheet;
    }

    private Main start(String details9001) throws Exception {
        sample();
        // An empty string leaves package 140 unstubbed for match 9001.
        if (!details9001.isEmpty())
            server.put("SuperligaHandler", "140", details9001, "idl", "9001");
        return AppHost.startMain();
    }

    /** Starts the app and taps the match's row on the live tab. */
    private Dialog openFromLive(String details9001, String match) throws Exception {
        return click(start(details9001), 1, v -> v.getTag() instanceof Live && ((Live) v.getTag()).j.equals(match));
    }

    /** Shows the tab and taps the first view whose tag the test accepts; the sheet it opened. */
    private Dialog click(Main main, int tab, Predicate<View> row) {
        // Remembers the dialog showing before the tap, so that only a new one counts.
        Dialog before = ShadowDialog.getLatestDialog();
        Activity activity = AppHost.showTab(main, tab);
        find(activity.getWindow().getDecorView(), row).performClick();
        return latestDialog(before);
    }

    private static Dialog latestDialog(Dialog before) {
        // Waits for a dialog other than before, then gives its downloads 1.5 s before checking
        // that it is showing.
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before, 5000));
        AppHost.run(1500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static View find(View view, Predicate<View> accept) {
        // Searches depth first, the view before its children and the children in order; null when
        // nothing matches.
        if (accept.test(view))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), accept);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static String text(Dialog sheet, int id) {
        return ((TextView) sheet.findViewById(id)).getText().toString();
    }

    private static String shown(Dialog sheet) {
        return AppHost.texts(sheet.findViewById(R.id.llPopupLive));
    }

    private static void assertHeader(Dialog sheet) {
        assertEquals("FC North", text(sheet, R.id.tvTeamNameHome));
        assertEquals("Valley Athletic", text(sheet, R.id.tvTeamNameAway));
        assertEquals("3 - 1", text(sheet, R.id.tvScore));
        assertEquals(EVENT_ROWS, shown(sheet));
    }
}
