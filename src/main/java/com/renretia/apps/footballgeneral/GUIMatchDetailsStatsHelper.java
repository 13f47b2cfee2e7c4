/*
 * Fetches a match's statistics on a background thread and renders them in the live popup.
 * getMatchStats dims and disables the three popup tab buttons and shows a progress bar, then
 * downloads. A main-looper handler restores the buttons and, on success, calls fillStats.
 * fillStats parses the JSON into Stats and either builds a possession donut, animated percentage
 * texts and one comparison bar row per stat that is present, or shows a no-info view when
 * possession is absent. Each stat method returns early when its has-check fails and swallows its
 * own errors, so a bad stat drops only its own row.
 */
package com.renretia.apps.footballgeneral;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.futured.donut.DonutProgressView;
import app.futured.donut.DonutSection;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.Stats;

import java.util.ArrayList;
import java.util.Locale;

public class GUIMatchDetailsStatsHelper {

    /**
     * Returns as soon as the worker thread starts; the popup is updated later on the main thread.
     * The caller must pass views that belong to the activity's UI, because the handler changes
     * them from the main looper.
     */
    public void getMatchStats (Activity activity, Downloader downloader, String scheduleId, LinearLayout llPopupLive,
                               LinearLayout llStatsContent, String teamIdHome, String teamIdAway, ProgressBar pbLineup, View btnRefresh,
                               View btnPopupLiveGoals, View btnPopupLiveLineup, View btnPopupLiveGroup) {
        try {

            // set GUI
            btnRefresh.setVisibility(View.GONE);
            pbLineup.setVisibility(View.VISIBLE);
            // Tabs are dimmed to half alpha and disabled while loading so the popup cannot switch
            // away mid-request; the handler puts back full alpha and enabled state whatever the
            // outcome.
            btnPopupLiveGoals.setAlpha(0.5f);
            btnPopupLiveLineup.setAlpha(0.5f);
            btnPopupLiveGroup.setAlpha(0.5f);
            btnPopupLiveGoals.setEnabled(false);
            btnPopupLiveLineup.setEnabled(false);
            btnPopupLiveGroup.setEnabled(false);

            // This TextView is never attached to a layout; it only carries the downloaded string
            // from the worker thread to the handler, which reads it back when message 0 arrives.
            final TextView content = new TextView(activity);
            // Bound to the activity's main looper so handleMessage runs on the UI thread, the only
            // place these views may be changed.
            final Handler handler = new Handler(activity.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    try {
                        // set GUI
                        btnRefresh.setVisibility(View.VISIBLE);
                        pbLineup.setVisibility(View.GONE);
                        btnPopupLiveGoals.setAlpha(1.0f);
                        btnPopupLiveLineup.setAlpha(1.0f);
                        btnPopupLiveGroup.setAlpha(1.0f);
                        btnPopupLiveGoals.setEnabled(true);
                        btnPopupLiveLineup.setEnabled(true);
                        btnPopupLiveGroup.setEnabled(true);

                        switch (message.what) {
                            // Only 0 means success; 1 matches no case, so on failure llPopupLive
                            // keeps whatever it showed before.
                            case 0:
                                String sContent = content.getText().toString();
                                fillStats(activity, sContent, llStatsContent, teamIdHome, teamIdAway);
                                // llStatsContent replaces the popup's current content only after
                                // fillStats has rebuilt its children, so the popup never shows a
                                // half-cleared container.
                                llPopupLive.removeAllViews();
                                llPopupLive.addView(llStatsContent);
                                break;
                        }

                    } catch (Exception ex) {
                        Globals.log(ex);
                    }
                }
            };

            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        String sContent;
                        // The schedule id and both team ids are sent as the idl, th and ta
                        // parameters, in that order, exactly as given.
                        String sFunctionParams = "&idl=" + scheduleId + "&th=" + teamIdHome + "&ta=" + teamIdAway;
                        // Blocking network call; running it here keeps it off the UI thread.
                        sContent = downloader.getFromServer(activity, "2004", sFunctionParams);
                        content.setText(sContent);
                        // Sent only after setText, so the handler reads the downloaded text and
                        // not the empty initial value.
                        handler.sendEmptyMessage(0);
                    } catch (Exception ex) {
                        // Any exception from the download or setText becomes message 1, which only
                        // restores the buttons.
                        handler.sendEmptyMessage(1);
                    }
                }
            };

            thread.start();

        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Rebuilds llStatsContent from the JSON response. Bar rows are appended to the scroll content
     * in the order the stat methods are called, so the list order on screen is the call order in
     * the possession branch.
     */
    private void fillStats(Activity activity, String sContent, LinearLayout llStatsContent, String teamIdHome, String teamIdAway) {
        try {

            // clear content
            llStatsContent.removeAllViews();

            // convert response to data
            Gson gson = new Gson();
            // Gson returns null for null or empty input; stats.hasPossession then throws, the
            // catch below logs it, and llStatsContent stays empty after the removeAllViews above.
            Stats stats = gson.fromJson(sContent, new TypeToken<Stats>() {}.getType());

            // A single inflater is shared by every row method so each bar is inflated against the
            // same context.
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // get content for stats
            View llStats = inflater.inflate(R.layout.popup_live_stats_content, llStatsContent, false);
            // Bar rows go into this inner container, not llStats itself; the possession views stay
            // fixed above it in the inflated layout.
            LinearLayout llScrollViewContent = llStats.findViewById(R.id.llScrollViewContent);

            // fill stats
            if (stats.hasPossession()) {
                // Possession gates the whole stats view: without it no bar rows are built even if
                // other stats are present. The pie and the text read the same possession values.
                possessionPie(llStats, activity, stats, teamIdHome, teamIdAway);
                possessionText(llStats, stats);
                shotsTotal(activity, inflater, llScrollViewContent, stats);
                shotsOnTarget(activity, inflater, llScrollViewContent, stats);
                shotsOffTarget(activity, inflater, llScrollViewContent, stats);
                shotsBlocked(activity, inflater, llScrollViewContent, stats);
                cornerKicks(activity, inflater, llScrollViewContent, stats);
                goalKicks(activity, inflater, llScrollViewContent, stats);
                freeKicks(activity, inflater, llScrollViewContent, stats);
                foulsCommitted(activity, inflater, llScrollViewContent, stats);
                offsides(activity, inflater, llScrollViewContent, stats);
                crosses(activity, inflater, llScrollViewContent, stats);
                counters(activity, inflater, llScrollViewContent, stats);
                throwIns(activity, inflater, llScrollViewContent, stats);
                yellowCards(activity, inflater, llScrollViewContent, stats);
                redCards(activity, inflater, llScrollViewContent, stats);
                substitutions(activity, inflater, llScrollViewContent, stats);
                assists(activity, inflater, llScrollViewContent, stats);
                saves(activity, inflater, llScrollViewContent, stats);
                treatments(activity, inflater, llScrollViewContent, stats);

                // set stats
                llStatsContent.addView(llStats);

            } else {
                // set GUI
                llStats.findViewById(R.id.tvPossession).setVisibility(View.GONE);
                // With the possession header hidden just above, this hides the donut area, leaving
                // only the scroll content for the no-info message.
                llStats.findViewById(R.id.llPossessionGraphics).setVisibility(View.GONE);

                // add no info view
                LinearLayout llNoInfo = (LinearLayout) inflater.inflate(R.layout.popup_no_info, null);
                // Padding is cleared on both containers so the no-info view sits flush; its top
                // spacing is then set back on the view itself.
                llScrollViewContent.addView(llNoInfo);
                llScrollViewContent.setPadding(0, 0, 0, 0);
                llStatsContent.setPadding(0, 0, 0, 0);

                // fix padding
                int margin = activity.getResources().getDimensionPixelSize(R.dimen.ElementMarginDouble);
                // Keeps the view's own left and right padding, sets the top to the double element
                // margin and sets the bottom to zero.
                llNoInfo.setPadding(llNoInfo.getPaddingLeft(), margin, llNoInfo.getPaddingRight(), 0);

                // set GUI
                llStatsContent.addView(llStats);
            }

        } catch (Exception ex) {
            // Errors here are logged, unlike the per-stat methods below, which drop their errors
            // without logging.
            Globals.log(ex);
        }
    }

    /**
     * Builds two donut sections named by the team ids, home first in the yellow theme color and
     * away in the green one, with each team's possession as the amount (home 58 and away 42 give
     * sections of 58 and 42).
     */
    private void possessionPie(View llStats, Activity activity, Stats stats, String teamIdHome, String teamIdAway) {
        try {
            DonutProgressView donut = llStats.findViewById(R.id.donut_view);

            // intValue() unboxes the possession; a null value throws, the catch logs it and the
            // donut gets no data.
            DonutSection section1 = new DonutSection(teamIdHome, GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyYellow), stats.getTeamHome().getPossession().intValue());
            DonutSection section2 = new DonutSection(teamIdAway, GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyGreen2), stats.getTeamAway().getPossession().intValue());

            ArrayList<DonutSection> sections = new ArrayList<>();
            sections.add(section1);
            sections.add(section2);

            donut.submitData(sections);

        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Counts each side's percentage up from 0 over 800 ms at a linear rate. Each frame writes the
     * current value with a percent sign, so 58 shows 0%, 1%, and so on up to 58%.
     */
    private void possessionText(View llStats, Stats stats) {
        try {
            // The text view is looked up again on every animation frame inside the listener rather
            // than held outside it.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, stats.getTeamHome().getPossession());
            valueAnimator.setDuration(800L);
            valueAnimator.setStartDelay(0L);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(animation -> ((RobotoTextView) llStats.findViewById(R.id.tvPossessionHome)).setText(String.format(Locale.getDefault(), "%d%%",
                    (Integer) animation.getAnimatedValue())));
            valueAnimator.start();

            // Started right after the home animator with the same duration and delay, so both
            // counters run side by side and finish together.
            ValueAnimator valueAnimator2 = ValueAnimator.ofInt(0, stats.getTeamAway().getPossession());
            valueAnimator2.setDuration(800L);
            valueAnimator2.setStartDelay(0L);
            valueAnimator2.setInterpolator(new LinearInterpolator());
            valueAnimator2.addUpdateListener(animation -> ((RobotoTextView) llStats.findViewById(R.id.tvPossessionAway)).setText(String.format(Locale.getDefault(), "%d%%",
                    (Integer) animation.getAnimatedValue())));
            valueAnimator2.start();

        } catch (Exception ex) {
            // If the home value throws before the first animator starts, the away animator is
            // never built, and both texts keep their layout values.
            Globals.log(ex);
        }
    }

    /**
     * Each stat method from here to treatments has the same shape: it returns when its has-check
     * on Stats fails, or it adds one bar row with its localized label and the home and away
     * counts. Any exception is dropped without logging, so that row is simply missing.
     */
    private void shotsTotal(Activity activity, LayoutInflater inflater, LinearLayout llScrollViewContent, Stats stats) {
        try {
            if (!stats.hasShotsTotal()) {
                return;
            }

            // Home count first, then away; addBarView and setupBars rely on this order to put the
            // home value and bar on the home side.
            addBarView(inflater, llScrollViewContent, activity.getString(R.string.shotsTotal),
                    stats.getTeamHome().getShotsTotal(),
                    stats.getTeamAway().getShotsTotal());

        } catch (Exception ex) {
            // no info
        }
    }

    private void shotsOnTarget(Activity activity, LayoutInflater inflater, LinearLayout llScrollViewContent, Stats stats) {
        try {
            if (!stats.hasShotsOnTarget()) {
                return;
            }

            addBarView(inflater, llScrollViewContent, activity.getString(R.string.shotsOnTarget),
                    stats.getTeamHome().getShotsOnTarget(),
                    stats.getTeamAway().getShotsOnTarget());

        } catch (Exception ex) {
            // no info
        }
    }

    private void shotsOffTarget(Activity activity, LayoutInflater inflater, LinearLayout llScrollViewContent, Stats stats) {
        try {
            if (!stats.hasShotsOffTarget()) {
                return;
            }

            addBarView(inflater, llScrollViewContent, activity.getString(R.string.shotsOffTarget),
                    stats.getTeamHome().getShotsOffTarget(),
                    stats.getTeamAway().getShotsOffTarget());

        } catch (Exception ex) {
            // no info
        }
    }

    private void shotsBlocked(Activity activity, LayoutInflater inflater, LinearLayout llScrollViewContent, Stats stats) {
        try{
            if (!stats.hasShotsBlocked()) {
                return;
            }

            addBarView(inflater, llScrollViewContent, activity.getString(R.string.shotsBlocked),
                    stats.getTeamHome().getShotsBlocked(),
                    stats.getTeamAway().getShotsBlocked());

        } catch (Exception ex) {
            // no info
        }
    }

    private void cornerKicks(Activity activity, LayoutInflater inflater, LinearLayout llScrollViewContent, Stats stats) {
        try {
            if (!stats.hasCornerKicks()) {
                return;
            }

            addBarView(inflater, llScrollViewContent, activity.getString(R.string.cornerKicks),
                    stats.getTeamHome().getCornerKicks(),
                    stats.getTeamAway().getCornerKicks());

        } catch (Exception ex) {
            // no info
        }
    }

    private void goalKicks(Activity activity, LayoutInflater inflater, LinearLayout llScrollViewContent, Stats stats) {
        try {
            if (!stats.hasGoalKicks()) {
                return;
            }

            addBarView(inflater, llScrollViewContent, activity.getString(R.string.goalKicks),
                    stats.getTeamHome().getGoalKicks(),
                    stats.getTeamAway().getGoalKicks());

        } catch (Exception ex) {
            // no info
        }
    }

    private void freeKicks(Activity activity, LayoutInflater inflater, LinearLayout llScrollViewContent, Stats stats) {
        try {
            if (!stats.hasFreeKicks()) {
                return;
            }

            addBarView(inflater, llScrollViewContent, activity.getString(R.string.freeKicks),
                    stats.getTeamHome().getFreeKicks(),
                    stats.getTeamAway().getFreeKicks());

        } catch (Exception ex) {
            // no info
        }
    }

    private void foulsCommitted(Activity activity, LayoutInflater inflater, LinearLayout llScrollViewContent, Stats stats) {
        try {
            if (!stats.hasFoulsCommitted()) {
                return;
            }

            addBarView(inflater, llScrollViewContent, activity.getString(R.string.foulsCommitted),
                    stats.getTeamHome().getFoulsCommitted(),
                    stats.getTeamAway().getFoulsCommitted());

        } catch (Exception ex) {
            // no info
        }
    }

    private void offsides(Activity activity, LayoutInflater inflater, LinearLayout llScrollViewContent, Stats stats) {
        try {
            if (!stats.hasOffsides()) {
                return;
            }

            addBarView(inflater, llScrollViewContent, activity.getString(R.string.offsides),
                    stats.getTeamHome().getOffsides(),
                    stats.getTeamAway().getOffsides());

        } catch (Exception ex) {
            // no info
        }
    }

    private void crosses(Activity activity, LayoutInflater inflater, LinearLayout llScrollViewContent, Stats stats) {
        try {
            if (!stats.hasCrosses()) {
                return;
            }

            addBarView(inflater, llScrollViewContent, activity.getString(R.string.crosses),
                    stats.getTeamHome().getCrosses(),
                    stats.getTeamAway().getCrosses());

        } catch (Exception ex) {
            // no info
        }
    }

    private void counters(Activity activity, LayoutInflater inflater, LinearLayout llScrollViewContent, Stats stats) {
        try {
            if (!stats.hasCounters()) {
                return;
            }

            addBarView(inflater, llScrollViewContent, activity.getString(R.string.counters),
                    stats.getTeamHome().getCounters(),
                    stats.getTeamAway().getCounters());

        } catch (Exception ex) {
            // no info
        }
    }

    private void throwIns(Activity activity, LayoutInflater inflater, LinearLayout llScrollViewContent, Stats stats) {
        try {
            if (!stats.hasThrowIns()) {
                return;
            }

            addBarView(inflater, llScrollViewContent, activity.getString(R.string.throwIns),
                    stats.getTeamHome().getThrowIns(),
                    stats.getTeamAway().getThrowIns());

        } catch (Exception ex) {
            // no info
        }
    }

    private void yellowCards(Activity activity, LayoutInflater inflater, LinearLayout llScrollViewContent, Stats stats) {
        try {
            if (!stats.hasYellowCards()) {
                return;
            }

            addBarView(inflater, llScrollViewContent, activity.getString(R.string.yellowCards),
                    stats.getTeamHome().getYellowCards(),
                    stats.getTeamAway().getYellowCards());

        } catch (Exception ex) {
            // no info
        }
    }

    /**
     * Red cards sit between yellow cards and substitutions in the call order in fillStats, which
     * sets their place on screen.
     */
    private void redCards(Activity activity, LayoutInflater inflater, LinearLayout llScrollViewContent, Stats stats) {
        try {
            if (!stats.hasRedCards()) {
                return;
            }

            addBarView(inflater, llScrollViewContent, activity.getString(R.string.redCards),
                    stats.getTeamHome().getRedCards(),
                    stats.getTeamAway().getRedCards());

        } catch (Exception ex) {
            // no info
        }
    }

    private void substitutions(Activity activity, LayoutInflater inflater, LinearLayout llScrollViewContent, Stats stats) {
        try {
            if (!stats.hasSubstitutions()) {
                return;
            }

            addBarView(inflater, llScrollViewContent, activity.getString(R.string.substitutions),
                    stats.getTeamHome().getSubstitutions(),
                    stats.getTeamAway().getSubstitutions());

        } catch (Exception ex) {
            // no info
        }
    }

    private void assists(Activity activity, LayoutInflater inflater, LinearLayout llScrollViewContent, Stats stats) {
        try {
            if (!stats.hasAssists()) {
                return;
            }

            addBarView(inflater, llScrollViewContent, activity.getString(R.string.assists),
                    stats.getTeamHome().getAssists(),
                    stats.getTeamAway().getAssists());

        } catch (Exception ex) {
            // no info
        }
    }

    private void saves(Activity activity, LayoutInflater inflater, LinearLayout llScrollViewContent, Stats stats) {
        try {
            if (!stats.hasSaves()) {
                return;
            }

            addBarView(inflater, llScrollViewContent, activity.getString(R.string.saves),
                    stats.getTeamHome().getSaves(),
                    stats.getTeamAway().getSaves());

        } catch (Exception ex) {
            // no info
        }
    }

    private void treatments(Activity activity, LayoutInflater inflater, LinearLayout llScrollViewContent, Stats stats) {
        try {
            if (!stats.hasTreatments()) {
                return;
            }

            // Treatments is the last call in fillStats, so when present it is the bottom row.
            addBarView(inflater, llScrollViewContent, activity.getString(R.string.treatments),
                    stats.getTeamHome().getTreatments(),
                    stats.getTeamAway().getTreatments());

        } catch (Exception ex) {
            // no info
        }
    }

    /**
     * Inflates one bar row without attaching it, sets its header and both counts, sizes its bars
     * and only then adds it. Because addView is the last step, a failure earlier leaves no partial
     * row in the list.
     */
    private void addBarView(LayoutInflater inflater, LinearLayout llScrollViewContent, String sName, int iH, int iA) {
        try {
            // add bar to stats
            LinearLayout barView = (LinearLayout) inflater.inflate(R.layout.popup_live_stats_bar, llScrollViewContent, false);

            // fill data to bar
            // text
            RobotoTextView tvHeader = barView.findViewById(R.id.tvHeader);
            tvHeader.setText(sName);
            RobotoTextView tvBarTextHome = barView.findViewById(R.id.tvBarTextHome);
            // Counts are shown as plain integers, for example 6 and 2, while the bar widths show
            // their 0.75 and 0.25 shares.
            tvBarTextHome.setText(String.valueOf(iH));
            RobotoTextView tvBarTextAway = barView.findViewById(R.id.tvBarTextAway);
            tvBarTextAway.setText(String.valueOf(iA));

            // bars weight
            setupBars(barView, iH, iA);

            // add bar to GUI
            llScrollViewContent.addView(barView);

        } catch (Exception ex) {
            // no info
        }
    }

    /**
     * Sizes the home and away bars by their share of the combined count. With home 6 and away 2,
     * the weights are 0.75 and 0.25; with none on either side they share the row evenly.
     */
    private void setupBars(LinearLayout barView, int iH, int iA) {
        try {
            View barHome = barView.findViewById(R.id.barHome);
            View barAway = barView.findViewById(R.id.barAway);
            // The home share of the total sets the home weight, and the away weight is its
            // complement; home 0 and away 3 give 0.0 and 1.0. The zero-total check avoids dividing
            // by zero when both counts are 0.
            float fHweight = iH + iA == 0 ? 0.5f : (float) iH / (float) (iH + iA);
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) barHome.getLayoutParams();
            // The weights are changed in place, with no setLayoutParams call; addBarView adds the
            // row to its parent only after this returns, so its first layout already uses them.
            params1.weight = fHweight;
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) barAway.getLayoutParams();
            params2.weight = 1.0f - fHweight;
        } catch (Exception ex) {
            // no info
        }
    }

}
