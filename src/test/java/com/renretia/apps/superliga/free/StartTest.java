package com.renretia.apps.superliga.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renretia.apps.footballgeneral.FileUtilities;
import com.renretia.apps.footballgeneral.Globals;

import android.view.ViewGroup;

import org.junit.Test;

import host.AppHost;
import host.AppTest;
import standin.StandInServer;

/** The start: settings, team names and the league table, and a start with nothing to download. */
public class StartTest extends AppTest {

    @Test
    public void firstStartDownloadsSettingsAndShowsTheLeagueTable() throws Exception {
        // The sample data set is loaded before Main starts, so the first start downloads settings,
        // team names and the table from it.
        sample();
        Main main = AppHost.startMain();

        assertTrue(FileUtilities.readFromCacheFile(main, "SETTINGS_ONLINE").contains("\"sv\":\"397\""));
        assertTrue(Globals.getSettingsOnline(main).showTeamLogos());
        String table = AppHost.texts(AppHost.tab(main, 0).findViewById(R.id.tlGroups));
        // Columns as the sample gives them: FC North has 4 wins, 1 draw and 0 losses in 5 games,
        // 11-3 is +8, and 4×3+1 makes 13 points.
        assertTrue(table, table.contains("1 | FC North | 4 | 1 | 0 | 11-3 | 5 | +8 | 13\n"
                + "2 | Riverside FC | 3 | 1 | 1 | 9-5 | 5 | +4 | 10\n"
                + "3 | Harbour United | 2 | 2 | 1 | 7-6 | 5 | +1 | 8\n"));
    }

    @Test
    public void withNothingToDownloadMainStillBuildsItsTabs() {
        // First the server holds nothing, then no server answers at all.
        assertTabsBuilt(AppHost.startMain());
        // Main is closed before the server stops, so the second start meets no server at all.
        AppHost.finish();
        StandInServer.stop();
        assertTabsBuilt(AppHost.startMain());
    }

    private static void assertTabsBuilt(Main main) {
        assertEquals(5, main.getTabHost().getTabWidget().getChildCount());
        // A tab's activity starts when the tab is first shown.
        Class<?>[] tabs = {TableStandings.class, TableLive.class, TableSchedule.class, TableTopscorer.class, TableTeam.class};
        for (int i = 4; i >= 0; i--) {
            main.getTabHost().setCurrentTab(i);
            AppHost.run(200);
            assertEquals(tabs[i], AppHost.tab(main, i).getClass());
        }
        // No table came, so the standings tab has nothing to draw.
        assertEquals(0, ((ViewGroup) AppHost.tab(main, 0).findViewById(R.id.tlGroups)).getChildCount());
    }
}
