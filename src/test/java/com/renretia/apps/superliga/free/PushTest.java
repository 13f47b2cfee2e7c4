/*
 * Robolectric tests that feed fake Firebase messaging intents to MyGcmListenerService and check
 * what follows: the notifications the shadow NotificationManager holds, the default shared
 * preferences, the "live" and "LIGA_EXCLUDED_MATCHES" cache files, and the requests the test
 * server from AppTest records. Most tests first load the sample data and start Main through
 * AppHost, then push, then run the main looper for a while so that posted work finishes before
 * anything is asserted. The helpers below share Robolectric's application state. Because started()
 * drains the queue of started activities, each intent it returns can be found only once.
 */
package com.renretia.apps.superliga.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renretia.apps.footballgeneral.FavoriteTeamsActivity;
import com.renretia.apps.footballgeneral.FileUtilities;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.NotificationDebugActivity;
import com.renretia.apps.footballgeneral.SettingsActivity;
import com.renretia.apps.footballgeneral.contracts.Live;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;
import host.AppTest;

/** Push messages: receiving and showing them, registering with the push server, match and team favourites. */
public class PushTest extends AppTest {

    // A goal for Riverside FC (104) against Harbour United (102), match 9002 of the sample data: 2-1.
    private static final String GOAL_9002 = "104¤102¤2¤1¤1¤Riverside¤Harbour¤9002";

    @Test
    public void aGoalPushIsShownAndTheLiveListTakesTheScore() throws Exception {
        Main main = startOnTheLiveTab();

        // The intent's "title" extra carries the push type, here a team id, and "message" carries
        // the ¤-separated fields.
        push("104", GOAL_9002);

        assertEquals(1, notifications().size());
        Notification goal = notifications().get(0);
        assertEquals("GOAL | GOAL | Riverside FC - Harbour United", shown(goal));
        // Two actions are expected on a goal notification.
        assertEquals(2, goal.actions.length);
        // The live tab redraws from its cache every second.
        String row = "Riverside FC (#2) | 2 | Harbour United (#3) | 1\n";
        // runUntil returns whether the condition held within 3000 ms, and the whole screen text is
        // the failure message.
        assertTrue(AppHost.screen(main), AppHost.runUntil(() -> AppHost.screen(main).contains(row), 3000));
    }

    @Test
    public void aGoalThatNamesItsScorerShowsTheScorersPicture() throws Exception {
        startOnTheLiveTab();

        // Built here instead of through push(), because the extra "p501" field starts a picture
        // load that takes longer than the 300 ms push() waits.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "104").putExtra("message", GOAL_9002 + "¤p501");
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        // The picture loads while the app goes on and collects its garbage.
        shadowOf(Looper.getMainLooper()).idle();
        System.gc();
        // Waits up to 5000 ms for the notification to appear, since it only appears once the
        // picture work is done.
        AppHost.runUntil(() -> !notifications().isEmpty(), 5000);

        assertEquals(1, notifications().size());
        assertNotNull(notifications().get(0).getLargeIcon());
    }

    @Test
    public void tappingANotificationOpensItsLivePage() throws Exception {
        sample();
        AppHost.startMain();
        // A Europa League goal of Riverside FC (104).
        push("104", "201¤202¤1¤0¤4¤X¤Y¤8001¤104¤301¤el");
        assertEquals("CLEL | GOAL | Riverside FC - Y", shown(notifications().get(0)));
        // Main is finished so that the notification's content intent opens a new Main.
        AppHost.finish();

        // getSavedIntent unwraps the PendingIntent and returns the Intent it would start.
        Main main = AppHost.startMain(shadowOf(notifications().get(0).contentIntent).getSavedIntent());
        AppHost.run(1000);

        // Tab 1 is the live tab, the same index startOnTheLiveTab selects.
        assertEquals(1, main.getTabHost().getCurrentTab());
        assertTrue(server.requests().toString(), server.requests().toString().contains("packageid=62&gt=5&round=Group+stage+1"));
        assertTrue(AppHost.screen(main).contains("GROUP STAGE 1 | Groups | Top scorers"));
    }

    @Test
    public void startRegistersWithThePushServer() throws Exception {
        sample();
        AppHost.startMain();
        registered();

        // The stored token is read back because the registration body carries it as "b".
        String token = prefs().getString("PUSH_URL", "");
        assertEquals("{\"a\":\"397\",\"b\":\"" + token + "\",\"c\":\"SL\",\"d\":\"31\",\"f\":\"false\",\"g\":\"0\",\"la\":\"en_US\",\"tz\":\"+0000\"}",
                last(server.pushBodies()));
        assertEquals("397", prefs().getString("PUSH_APP_VERSION", ""));
        // Registration must have been stamped within the last minute.
        assertTrue(prefs().getLong("PUSH_LAST_TIME", 0) >= System.currentTimeMillis() - 60000);
    }

    @Test
    public void registersAgainAfterThreeDaysWithANewTokenAndAfterSettings() throws Exception {
        sample();
        Main main = AppHost.startMain();
        registered();
        int sent = server.pushBodies().size();

        // A return within three days of the last registration sends nothing new.
        AppHost.leaveAndReturn();
        assertEquals(sent, server.pushBodies().size());

        // Moves the last registration back 3 × 86400000 ms plus one minute, so the next return is
        // past the three-day limit.
        prefs().edit().putLong("PUSH_LAST_TIME", System.currentTimeMillis() - 3 * 86400000L - 60000).commit();
        AppHost.leaveAndReturn();
        // The arguments are evaluated left to right, so the expected value is incremented before
        // sent() waits for that count.
        assertEquals(++sent, sent(sent));

        // A new token arriving through the service must trigger a registration that carries it.
        Intent newToken = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "new-token");
        Robolectric.buildService(MyGcmListenerService.class, newToken).create().startCommand(0, 1);
        assertEquals(++sent, sent(sent));
        assertTrue(last(server.pushBodies()).contains("\"b\":\"new-token\""));

        main.onClickSettings(null);
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ((ShadowActivity) Shadow.extract(main)).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(++sent, sent(sent));
    }

    @Test
    public void aFiveTenAnswerResetsTheRegistration() throws Exception {
        sample();
        server.setPushStatus(510);
        AppHost.startMain();
        registered();

        // After a 510 answer the version drops to "1", the token is emptied and the time is
        // zeroed, so the next start registers anew.
        assertEquals("1", prefs().getString("PUSH_APP_VERSION", ""));
        assertEquals("", prefs().getString("PUSH_URL", "not-found"));
        assertEquals(0, prefs().getLong("PUSH_LAST_TIME", -1));

        server.setPushStatus(200);
        int sent = server.pushBodies().size();
        AppHost.leaveAndReturn();
        // With the server answering 200 again, one return sends exactly one more registration.
        assertEquals(sent + 1, sent(sent + 1));
        assertTrue(prefs().getLong("PUSH_LAST_TIME", 0) > 0);
    }

    @Test
    public void duplicatesAndMatchesOfOtherTeamsAreDropped() {
        // Only team 101 is a favourite, so the goal of 104 against 102 below is dropped.
        prefs().edit().putString("ACTIVE_TEAMS", "101;102;103;104").putString("MY_FAVORITE", "101").commit();

        push("104", "104¤102¤1¤0¤1¤Riverside¤Harbour¤9100");
        assertEquals(0, notifications().size());

        push("101", "101¤103¤1¤0¤1¤North¤Lakeside¤9101");
        // The same message twice yields a single notification.
        push("101", "101¤103¤1¤0¤1¤North¤Lakeside¤9101");
        assertEquals(1, notifications().size());
        assertEquals("GOAL | GOAL | North - Lakeside", shown(notifications().get(0)));
    }

    @Test
    public void pushesPatchTheCachedLiveList() {
        Context app = RuntimeEnvironment.getApplication();
        // The flag is set by hand because this test pushes without starting Main.
        Globals.HasSettingForPushLineup = true;  // as Main's start sets it
        FileUtilities.writeToCacheFile(app, "live", "[{\"j\":\"9003\",\"b\":\"105\",\"c\":\"103\",\"l\":\"1\",\"f\":\"\",\"g\":\"\",\"m\":\"\",\"n\":\"\",\"w\":\"\"}]");

        // A "gs" push for match 9003 must rewrite "l" to 7, set "w" to 1 and fill "m" with 12
        // digits in the cached entry.
        push("gs", "105¤103¤9003¤City¤Lakeside¤0¤0");
        String cached = FileUtilities.readFromCacheFile(app, "live");
        assertTrue(cached, cached.contains("\"l\":\"7\"") && cached.contains("\"w\":\"1\"") && cached.matches(".*\"m\":\"\\d{12}\".*"));

        // A goal push for the same match writes its score into "f" and "g".
        push("105", "105¤103¤1¤0¤1¤City¤Lakeside¤9003");
        cached = FileUtilities.readFromCacheFile(app, "live");
        assertTrue(cached, cached.contains("\"f\":\"1\",\"g\":\"0\""));

        // A "silent-live-live" push carries Base64 JSON that is merged into the cached entry with
        // the same "j". The fields it names change, and "f" keeps its value.
        push("silent-live-live", java.util.Base64.getEncoder().encodeToString("{\"j\":\"9003\",\"l\":\"8\",\"g\":\"1\"}".getBytes()));
        cached = FileUtilities.readFromCacheFile(app, "live");
        assertTrue(cached, cached.contains("\"f\":\"1\",\"g\":\"1\"") && cached.contains("\"l\":\"8\""));
    }

    @Test
    public void theStarOfALiveMatchTurnsItsNotificationsOffAndOn() throws Exception {
        Main main = startOnTheLiveTab();

        matchRow(main, "9002").findViewById(R.id.rlMatchFavorite).performClick();
        // The cache maps match ids to booleans, and the clicked match 9002 becomes true.
        assertEquals("{\"9003\":false,\"9001\":false,\"9002\":true}", FileUtilities.readFromCacheFile(main, "LIGA_EXCLUDED_MATCHES"));
        push("104", GOAL_9002);
        assertEquals(0, notifications().size());

        // A second click turns the match back on, so a push for the other team, 102, shows.
        matchRow(main, "9002").findViewById(R.id.rlMatchFavorite).performClick();
        push("102", GOAL_9002);
        assertEquals(1, notifications().size());
    }

    @Test
    public void theFirstStartAsksForTheFavouriteTeams() throws Exception {
        Main main = startOnTheLiveTab();
        // The first start must have launched FavoriteTeamsActivity.
        Intent prompt = started(FavoriteTeamsActivity.class);
        assertNotNull(prompt);

        ActivityController<FavoriteTeamsActivity> screen = Robolectric.buildActivity(FavoriteTeamsActivity.class, prompt).setup();
        // Laid out so the ListView creates its row views before they are read or clicked.
        ListView list = laidOut(screen.get().getListView());
        assertEquals("FC North\nHarbour United\nLakeside\nRiverside FC\nCity Rovers\nValley Athletic\n", AppHost.texts(list));
        assertNotNull(((android.widget.ImageView) list.getChildAt(0).findViewById(R.id.team_icon)).getDrawable());

        list.getChildAt(3).performClick();
        // All teams start selected, so tapping row 3, Riverside FC (104), leaves the other five.
        assertEquals("101;102;103;105;106", prefs().getString("MY_FAVORITE", ""));
        click(screen.get(), "None");
        assertEquals("", prefs().getString("MY_FAVORITE", null));
        click(screen.get(), "All");
        // "All" stores the ids in descending order.
        assertEquals("106;105;104;103;102;101", prefs().getString("MY_FAVORITE", ""));
        click(screen.get(), "None");
        // The list is laid out again after "None" before row 0, FC North, is tapped.
        laidOut(list).getChildAt(0).performClick();
        click(screen.get(), "Close");
        screen.pause().stop().destroy();

        // Leaving the screen sets the match favourites from the teams: only FC North's match stays on.
        assertEquals("{\"9003\":true,\"9001\":false,\"9002\":true}", FileUtilities.readFromCacheFile(main, "LIGA_EXCLUDED_MATCHES"));
    }

    @Test
    public void theNotificationDebugScreenHasNoMessagesForThisLeague() throws Exception {
        sample();
        Main main = AppHost.startMain();
        main.onClickSettings(null);
        // The settings screen is built from the intent Main started, not started by Robolectric
        // itself.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, started(SettingsActivity.class)).setup().get();
        click(settings, "Test notifications");
        Activity debug = Robolectric.buildActivity(NotificationDebugActivity.class, started(NotificationDebugActivity.class)).setup().get();

        String buttons = "Lineups are out | Kick-off | GOAL | Goal cancelled | Red card | Second yellow card | Half-time | 2nd half | Full time";
        // AppHost.texts joins the texts on screen with " | ", including a trailing one.
        assertEquals("Test notifications | " + buttons + " | ", AppHost.texts(debug.getWindow().getDecorView()));
        // The separator is escaped because split takes a regular expression.
        for (String button : buttons.split(" \\| "))
            click(debug, button);
        AppHost.run(500);
        assertEquals(0, notifications().size());
    }

    /** Main started with the sample data, the live tab shown. */
    private Main startOnTheLiveTab() throws Exception {
        sample();
        Main main = AppHost.startMain();
        main.getTabHost().setCurrentTab(1);
        AppHost.run(1500);
        return main;
    }

    /**
     * Delivers one message through the real service entry point, then runs the looper 300 ms so
     * posted work can finish.
     */
    private static void push(String type, String value) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", type).putExtra("message", value);
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        AppHost.run(300);
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** Channel (without the package), title and text. */
    private static String shown(Notification n) {
        // Channel ids start with the package name. Cutting off its length leaves the suffix, for
        // example "GOAL" or "CLEL".
        return n.getChannelId().substring(RuntimeEnvironment.getApplication().getPackageName().length()) + " | "
                + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Waits for the registration the start began. */
    private static void registered() {
        // Waits for PUSH_URL to appear, then 500 ms more so the other registration values are
        // stored too.
        AppHost.runUntil(() -> prefs().contains("PUSH_URL"), 5000);
        AppHost.run(500);
    }

    /** The number of registrations the push server got, once it got that many or the wait ended. */
    private int sent(int count) {
        // Returns the actual count even after a timeout, so a shortfall shows up in the caller's
        // assertEquals.
        AppHost.runUntil(() -> server.pushBodies().size() >= count, 5000);
        return server.pushBodies().size();
    }

    private static String last(List<String> list) {
        // Throws on an empty list.
        return list.get(list.size() - 1);
    }

    /** The last started activity of that class, or null. */
    private static Intent started(Class<?> type) {
        // Each getNextStartedActivity call removes an intent from the queue, so the loop empties
        // it and keeps the last match.
        Intent found = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()))
                found = next;
        return found;
    }

    private static ListView laidOut(ListView list) {
        // The raw ints carry no mode bits, so both specs are UNSPECIFIED. The layout then gives
        // the list 1000 by 2000 pixels.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static View matchRow(Main main, String matchId) {
        List<View> rows = new ArrayList<>();
        // The live tab's window is searched for rows tagged with their Live entry.
        collect(AppHost.tab(main, 1).getWindow().getDecorView(), rows);
        for (View row : rows)
            if (((Live) row.getTag()).j.equals(matchId))
                return row;
        throw new AssertionError("no row for match " + matchId);
    }

    private static void collect(View view, List<View> rows) {
        // A tagged view is collected, and its children are still searched.
        if (view.getTag() instanceof Live)
            rows.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), rows);
    }

    /** Clicks the clickable view that shows that text, as a user's tap. */
    private static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // Climbs from the label to the nearest clickable ancestor. A text not on screen makes find
        // return null, and this loop then throws.
        while (!view.isClickable())
            view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        // The text must match exactly. The search is depth first, so the first match in child
        // order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        // Null when no TextView in the subtree shows the text.
        return null;
    }
}
