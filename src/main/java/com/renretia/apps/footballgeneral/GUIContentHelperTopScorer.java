/*
 * Downloads top-scorer lists and their detail data on a background thread, then posts the reply to
 * the main thread through a Handler on the main looper, where GUIContentHelper fills the table or
 * shows a popup. downloadTopScorer shows the progress layout through setInProgress and sets the
 * swipe listener so that a pull reruns the same download. infoExtra reads the ids from the tapped
 * row before its thread starts. A reply that does not start with "[" counts as an empty list.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.Topscorer;

import java.util.ArrayList;

/**
 * Top scorers of the European pages, and the detail popups of the top-scorer tab's rows.
 */
public class GUIContentHelperTopScorer {

    /**
     * Downloads the top scorers of the page's competition (package 4, "&gt=6|5|20" for the pages
     * 2, 3, 4) and fills maintable with them.
     */
    public static void downloadTopScorer(Activity activity, int pageIndex, SwipeRefreshLayout swipe, LinearLayout llProgress, LinearLayout llRefresh) {
        try {
            // Page 3 maps to "5" and page 4 to "20"; every other page, page 2 included, falls
            // through to "6".
            final String gameType = (pageIndex == 3) ? "5" : ((pageIndex == 4) ? "20" : "6");
            // The progress layout stays visible until the posted block on the main thread hides it
            // again.
            setInProgress(llProgress, llRefresh, true);
            // Each call replaces the listener. The swipe's own spinner is stopped at once because
            // the progress layout shows the reload instead.
            swipe.setOnRefreshListener(() -> {
                swipe.setRefreshing(false);
                downloadTopScorer(activity, pageIndex, swipe, llProgress, llRefresh);
            });

            // The Handler is bound to the main looper, so the view updates after the download run
            // on the UI thread whichever thread called this method.
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                String reply = new Downloader().getFromServer(activity, "4", "&gt=" + gameType);
                handler.post(() -> {
                    try {
                        setInProgress(llProgress, llRefresh, false);
                        // An error text or any other reply not starting with "[" reaches
                        // fillTopScorer as an empty list.
                        ArrayList<Topscorer> tops = reply.startsWith("[")
                                ? new Gson().fromJson(reply, new TypeToken<ArrayList<Topscorer>>() {}.getType())
                                : new ArrayList<>();
                        // maintable is looked up only after the download, and a null result skips
                        // the filling.
                        LinearLayout container = activity.findViewById(R.id.maintable);
                        if (container != null)
                            GUIContentHelper.fillTopScorer(activity, null, container, tops);
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                });
            }).start();
        } catch (Exception e) {
            // If the setup throws, the refresh layout is shown again so the page is not left
            // showing progress.
            setInProgress(llProgress, llRefresh, false);
            Globals.log(e);
        }
    }

    /**
     * A row of the top-scorer tab was tapped: for goals and assists (4, 500) the player's list
     * ("&pid=<player id>", TopscorerInfoExtra), for cards and penalties (14-17) the team's players
     * ("&tid=<team id>", TeamCounter), from the same package.
     */
    public static void infoExtra(Activity activity, View row, int packageId) {
        try {
            // Packages 4 and 500 are per-player lists; any other packageId takes the team path.
            final boolean player = packageId == 4 || packageId == 500;
            // The TextViews are read on the calling thread, before the background thread starts.
            // The player fields are read only for the player packages and are "" otherwise.
            final String teamId = ((TextView) row.findViewById(R.id.top_team_id)).getText().toString();
            final String playerId = player ? ((TextView) row.findViewById(R.id.top_player_id)).getText().toString() : "";
            final String playerName = player ? ((TextView) row.findViewById(R.id.top_player_name)).getText().toString() : "";

            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                // Example: packageId 4 with player id "123" requests package "4" with "&pid=123";
                // packageId 14 requests package "14" with "&tid=" and the row's team id.
                String reply = new Downloader().getFromServer(activity, String.valueOf(packageId), player ? "&pid=" + playerId : "&tid=" + teamId);
                // Nothing received shows the popup's "no information" row.
                final String json = reply.startsWith("[") ? reply : "[]";
                // Both popups are built on the main thread from the JSON list, which is "[]" when
                // nothing usable arrived.
                handler.post(() -> {
                    if (player)
                        GUIContentHelper.showTopScorerInfoExtraPopup(json, activity, row, teamId, playerName);
                    else
                        GUIContentHelper.showTeamCounterPopup(json, activity, row, teamId);
                });
            }).start();
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    private static void setInProgress(LinearLayout llProgress, LinearLayout llRefresh, boolean inProgress) {
        // If either layout is missing, the call does nothing, so callers without these layouts can
        // pass null.
        if (llProgress == null || llRefresh == null)
            return;

        // INVISIBLE keeps each layout's space, so swapping the two does not shift the screen.
        llProgress.setVisibility(inProgress ? View.VISIBLE : View.INVISIBLE);
        llRefresh.setVisibility(inProgress ? View.INVISIBLE : View.VISIBLE);
    }
}
