/*
 * Drives the team tab of Main against the sample server data. It checks how active team ids pair
 * with their names, which team the spinner selects when nothing is saved, and how a choice is
 * stored in the SPINNER_SELECTED_TEAM preferences under TEAM_ID. It also checks that a saved
 * choice is restored without requesting the first team, and that a row of the team's matches opens
 * a match sheet dialog.
 */
package com.renretia.apps.superliga.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;
import android.widget.Spinner;

import com.renretia.apps.footballgeneral.Team;
import com.renretia.apps.footballgeneral.TeamSpinnerItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.AppHost;
import host.AppTest;

/** The team tab: the active teams, picking a team, its matches and the match sheet from a row. */
public class TeamTest extends AppTest {

    @Test
    public void activeTeamsAndTheirNamesArePairedInOrder() throws Exception {
        sample().put("SuperligaHandler", "40", "104;107;101");
        Main main = AppHost.startMain();

        // The ids come back in the order the server held them, with 104 before 101, so the names
        // list must follow that order rather than a sorted one.
        assertEquals("104;107;101", Team.getActiveTeamIds(main));
        // A team without a name keeps its place, under its id.
        assertEquals("Riverside FC;107;FC North", Team.getActiveTeamNames(main));
    }

    @Test
    public void teamTabShowsTheFirstTeamsMatchesAndSavesIt() throws Exception {
        sample();
        Main main = AppHost.startMain();
        TableTeam tab = AppHost.showTab(main, 4);

        Spinner teams = tab.findViewById(R.id.spinner_teams);
        // Six teams are listed, and with no saved team the first one, 101, is selected.
        assertEquals(6, teams.getCount());
        TeamSpinnerItem first = (TeamSpinnerItem) teams.getSelectedItem();
        assertEquals("101", first.team_id);
        assertEquals("fcn", first.logo_guid);
        // Opening the tab saves the selected team at once, before any user choice.
        assertEquals("101", saved());
        String screen = AppHost.screen(main);
        // A match line reads team, kick-off, opponent, home or away, then the result; an unplayed
        // match shows "-".
        assertTrue(screen, screen.contains("FC North | Sunday, November 1, 6:00 PM | City Rovers | Home | 2-0\n"));
        assertTrue(screen, screen.endsWith(" | Valley Athletic | Home | 3-1\nSunday, December 20, 6:00 PM | Riverside FC | Away | -\n"));
    }

    @Test
    public void theSavedTeamIsSelectedAgain() throws Exception {
        sample().put("SuperligaHandler", "5", "[{\"a\":\"8004\",\"b\":\"101\",\"c\":\"081020261600\",\"d\":\"1-2\",\"g\":\"H\",\"w\":\"1\"}]", "tid", "104");
        // This is set before startMain because the tab reads the saved team while it is built;
        // commit() writes it before the next line runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("SPINNER_SELECTED_TEAM", Context.MODE_PRIVATE).edit().putString("TEAM_ID", "104").commit();
        Main main = AppHost.startMain();
        TableTeam tab = AppHost.showTab(main, 4);

        assertEquals(3, ((Spinner) tab.findViewById(R.id.spinner_teams)).getSelectedItemPosition());
        assertTrue(AppHost.screen(main).endsWith("Riverside FC | Thursday, October 8, 4:00 PM | FC North | Home | 1-2\n"));
        // Because the saved team is restored, the default first team's matches are never
        // requested.
        assertFalse(server.requests().toString().contains("tid=101"));
    }

    @Test
    public void choosingATeamShowsItsMatchesAndARowOpensTheMatchSheet() throws Exception {
        sample().put("SuperligaHandler", "5", "[{\"a\":\"8004\",\"b\":\"101\",\"c\":\"081020261600\",\"d\":\"1-2\",\"g\":\"H\",\"w\":\"1\"}]", "tid", "104");
        Main main = AppHost.startMain();
        TableTeam tab = AppHost.showTab(main, 4);

        ((Spinner) tab.findViewById(R.id.spinner_teams)).setSelection(3);
        // The real spinner code reports the new selection only after layout, so the looper must
        // run before the list and the saved id change.
        AppHost.run(1500);
        assertTrue(AppHost.screen(main).endsWith("Riverside FC | Thursday, October 8, 4:00 PM | FC North | Home | 1-2\n"));
        assertEquals("104", saved());

        ((ListView) tab.findViewById(R.id.lvTeam)).getChildAt(0).performClick();
        AppHost.run(1500);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The newest request is the match sheet's, and it carries the match id 8004 that the row's
        // data held.
        assertTrue(server.requests().get(server.requests().size() - 1).contains("packageid=140&idl=8004"));
    }

    private static String saved() {
        // Gives "" when no team has been saved yet.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SPINNER_SELECTED_TEAM", Context.MODE_PRIVATE).getString("TEAM_ID", "");
    }
}
