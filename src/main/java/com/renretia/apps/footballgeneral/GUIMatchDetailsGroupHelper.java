/*
 * Loads the group standings for a match popup on a background thread and draws them on the UI
 * thread. getMatchGroup dims and disables the Goals, Stats and Lineups buttons and shows a
 * progress bar. It then starts a thread that downloads the data into a shared TextView and signals
 * a Handler on the main looper. The Handler restores the buttons and, on success, has
 * fillStandings parse the JSON and build one table per group. With exactly one group,
 * fillStandings also adds that group's explanation and its live matches through fillLivesForGroup;
 * with several groups it adds one explanation for all of them.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.GroupStanding;
import com.renretia.apps.footballgeneral.contracts.GroupStandingWithNameAndLive;
import com.renretia.apps.footballgeneral.contracts.LastFiveMatch;
import com.renretia.apps.footballgeneral.contracts.Live;
import com.renretia.apps.footballgeneral.contracts.PopupMatchDetails;
import com.renretia.apps.footballgeneral.contracts.Standings;

import java.util.ArrayList;
import java.util.List;

public class GUIMatchDetailsGroupHelper {
    public void getMatchGroup(final Activity activity, final Downloader downloader, final String groupTournamentIds, final LinearLayout ll_PopupLive, final LinearLayout ll_GroupContent, final ProgressBar pb_Lineups, final View btn_Refresh, final View btn_Goals, final View btn_Stats, final View btn_Lineups, final String gameType) {
        try {
            btn_Refresh.setVisibility(View.GONE);
            pb_Lineups.setVisibility(View.VISIBLE);

            btn_Goals.setAlpha(0.5f);
            btn_Stats.setAlpha(0.5f);
            btn_Lineups.setAlpha(0.5f);

            btn_Goals.setEnabled(false);
            btn_Stats.setEnabled(false);
            btn_Lineups.setEnabled(false);

            // Holds the downloaded text so the Handler can read it. It is the only state shared
            // between the worker thread and handleMessage.
            final TextView content = new TextView(activity);

            // Bound to the main looper, so every view change in handleMessage runs on the UI
            // thread. A what of 0 means the download succeeded; the thread's failure message (1)
            // only restores the buttons and leaves ll_PopupLive as it was.
            final Handler handler = new Handler(activity.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        // The buttons and progress bar are restored for both outcomes, so the
                        // buttons never stay disabled after the thread finishes.
                        btn_Refresh.setVisibility(View.VISIBLE);
                        pb_Lineups.setVisibility(View.GONE);

                        btn_Goals.setAlpha(1.0f);
                        btn_Stats.setAlpha(1.0f);
                        btn_Lineups.setAlpha(1.0f);

                        btn_Goals.setEnabled(true);
                        btn_Stats.setEnabled(true);
                        btn_Lineups.setEnabled(true);

                        if (msg.what == 0) {
                            String response = content.getText().toString();
                            fillStandings(activity, response, ll_GroupContent, gameType);

                            // removeAllViews also detaches ll_GroupContent if an earlier refresh
                            // had already put it here, because addView rejects a child that still
                            // has a parent.
                            ll_PopupLive.removeAllViews();
                            ll_PopupLive.addView(ll_GroupContent);
                        }
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }

            };

            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        // The group tournament ids go to the server as the gs parameter of request
                        // "141".
                        String groupStandings = downloader.getFromServer(activity, "141", "&gs=" + groupTournamentIds);

                        content.setText(groupStandings);

                        handler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        // Any download or setText failure becomes message 1 and is not logged
                        // here, so the user only sees the buttons come back.
                        handler.sendEmptyMessage(1);
                    }
                }
            };
            t.start();
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    private void fillStandings(final Activity activity, String response, LinearLayout ll, String gameType) {
        try {
            // Parsing runs before ll is cleared, so malformed JSON throws, gets logged below and
            // leaves the previous contents in place. Gson returns null for empty input, which the
            // check below handles.
            List<GroupStandingWithNameAndLive> groupStandingWithNameAndLives = new Gson().fromJson(response, new TypeToken<ArrayList<GroupStandingWithNameAndLive>>() {
            }.getType());

            ll.removeAllViews();

            LayoutInflater linflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A null or empty list shows the "no info" layout with a double element margin above
            // and below.
            if (groupStandingWithNameAndLives == null || groupStandingWithNameAndLives.size() == 0) {
                LinearLayout line = (LinearLayout) linflater.inflate(R.layout.popup_no_info, null);

                ll.addView(line);

                int margin = activity.getResources().getDimensionPixelSize(R.dimen.ElementMarginDouble);

                line.setPadding(line.getPaddingLeft(), margin, line.getPaddingRight(), margin);
            } else {
                // A single listener is shared by every group table, and each row identifies itself
                // through its tag.
                final View.OnClickListener onClickListener = v -> {
                    try {
                        // The clicked view's tag is expected to be a Standings object set by
                        // GUIContentHelper.fillStandings. Any other tag causes a ClassCastException, which is
                        // only logged.
                        Standings standings = (Standings) v.getTag();

                        StandingsHelper.showStandingsPopupBS(activity, standings, gameType);
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                };

                int margin = activity.getResources().getDimensionPixelSize(R.dimen.ElementMargin);

                // Collects every group so that a combined explanation can be built after the loop
                // when there is more than one group.
                List<GroupStanding> groupStandings = new ArrayList<>();

                for (int i = 0; i < groupStandingWithNameAndLives.size(); i++) {

                    groupStandings.add(groupStandingWithNameAndLives.get(i).getGroupStanding());

                    GroupStanding groupStanding = groupStandingWithNameAndLives.get(i).getGroupStanding();

                    View groupView = activity.getLayoutInflater().inflate(R.layout.standings_group, null);

                    GUIContentHelper.fillStandings(activity, onClickListener, groupView, groupStanding.getStandings(), false, null);

                    ((TextView) groupView.findViewById(R.id.teamname)).setText(groupStanding.getGroupName(activity));

                    ll.addView(groupView);

                    GUIGeneralHelper.addSpacer(activity, ll, margin);

                    // This is true only when the list has one element, so the block runs on the
                    // single pass. For one group the order is table, spacer, explanation, spacer,
                    // live list. For three groups it is three tables each followed by a spacer,
                    // then one explanation covering all three.
                    if (groupStandingWithNameAndLives.size() == 1){
                        LinearLayout llInfo = new LinearLayout(activity);

                        llInfo.setOrientation(LinearLayout.VERTICAL);

                        GUIContentHelper.fillStandingInfoExplanation(activity, groupStanding, llInfo, false);

                        ll.addView(llInfo);

                        LinearLayout llLive = new LinearLayout(activity);
                        llLive.setOrientation(LinearLayout.VERTICAL);
                        llLive.setBackgroundResource(R.drawable.rounded_list_background);
                        llLive.setPadding(0,margin,0,margin);

                        // Adds a gap between the explanation and the live list before llLive is
                        // added.
                        GUIGeneralHelper.addSpacer(activity, ll, margin);

                        fillLivesForGroup(activity, linflater, llLive, groupStandingWithNameAndLives.get(i).getLives());

                        ll.addView(llLive);

                    }
                }



                // Reuses the list collected in the loop. The single-group case is already handled
                // inside the loop, so this handles two or more groups.
                if (groupStandingWithNameAndLives.size() > 1) {

                    LinearLayout llInfo = new LinearLayout(activity);
                    llInfo.setOrientation(LinearLayout.VERTICAL);

                    GUIContentHelper.fillStandingInfoExplanation(activity, groupStandings, llInfo, false);

                    ll.addView(llInfo);
                }

            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Adds one tappable row per live match to llInfo. A null list throws on size(); the exception
     * is logged and nothing is added.
     */
    private void fillLivesForGroup(final Activity activity, LayoutInflater linflater, LinearLayout llInfo, List<Live> lives) {
        try {
            for (int i = 0; i < lives.size(); i++) {
                Live live = lives.get(i);

                // Wraps the Live so its start time, names, logos and scores can be read in display
                // form.
                LastFiveMatch lastFiveMatch = new LastFiveMatch(activity, live);

                LinearLayout line = (LinearLayout) linflater.inflate(R.layout.popup_standings_with_players_team_info_last_five_match, null);

                // The UTC start time is converted to the phone's time zone, and a space is
                // appended before the first character is uppercased.
                String matchTime = Globals.convertUtcMatchTimeToPhoneTimeZone_Long(lastFiveMatch.getMatchStart()) + " ";

                ((TextView) line.findViewById(R.id.tvMatchTime)).setText(Globals.firstCharToUpper(matchTime));

                ((TextView) line.findViewById(R.id.tvTournamentName)).setText(lastFiveMatch.getTournamentName());

                AppCompatImageView ivTeamLogoHome = line.findViewById(R.id.ivTeamLogoHome);
                AppCompatImageView ivTeamLogoAway = line.findViewById(R.id.ivTeamLogoAway);

                // Logos load only when the online settings allow them; otherwise both image views
                // are removed from the layout.
                if (Globals.getSettingsOnline(activity).showTeamLogos()){
                    Team.setTeamLogo(activity, ivTeamLogoHome, lastFiveMatch.getTeamLogoHome());
                    Team.setTeamLogo(activity, ivTeamLogoAway, lastFiveMatch.getTeamLogoAway());
                }else{
                    ivTeamLogoHome.setVisibility(View.GONE);
                    ivTeamLogoAway.setVisibility(View.GONE);
                }

                ((TextView) line.findViewById(R.id.tvTeamNameHome)).setText(lastFiveMatch.getTeamNameHome());
                ((TextView) line.findViewById(R.id.tvTeamNameAway)).setText(lastFiveMatch.getTeamNameAway());

                ((TextView) line.findViewById(R.id.tvScoreHome)).setText(lastFiveMatch.getScoreHome());
                ((TextView) line.findViewById(R.id.tvScoreAway)).setText(lastFiveMatch.getScoreAway());

                line.setBackgroundResource(R.drawable.ripple_list_middle_accent);

                // Each lambda captures its own live, so a tap opens the details of the match in
                // that row.
                line.setOnClickListener((view) -> {
                    try {
                        PopupMatchDetails popupMatchDetails = new PopupMatchDetails(activity, -1, live, null);

                        new GUIMatchDetailsHelper().showMatchDetails(activity, popupMatchDetails);
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                });

                llInfo.addView(line);

                // Dividers go only between rows; for example, three lives give two dividers and
                // none after the last row.
                if (i < lives.size() - 1){
                    GUIGeneralHelper.addDivider(linflater, llInfo, activity);
                }

            }
        } catch (Exception e) {
            // An exception ends the loop early, but the rows already added stay in llInfo.
            Globals.log(e);
        }
    }

}
