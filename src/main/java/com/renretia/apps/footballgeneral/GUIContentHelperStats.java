/*
 * Downloads a match's statistics and shows them as a stats panel: a possession donut with animated
 * percentages above a column of home-versus-away bars. getMatchStats fetches the data on a worker
 * thread and hands the string to a Handler. On success the Handler parses the data and builds the
 * panel through fillStats, then swaps the panel into the parent view. fillStats inflates one
 * scroll view and, when possession data exists, calls the per-statistic helpers in a fixed order;
 * each helper appends a bar row via addBarView and setupBars only if its statistic is present.
 * Without possession data it shows a single no-information row instead. Almost every step logs or
 * swallows its own exceptions, so a failing statistic only drops its own row.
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
import android.widget.ScrollView;
import android.widget.TextView;

import app.futured.donut.DonutProgressView;
import app.futured.donut.DonutSection;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.Stats;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stateless holder of static methods; every view it touches is passed in or inflated during the
 * call.
 */
public class GUIContentHelperStats {

    /**
     * Must be called on a thread with a Looper, normally the UI thread, because the no-argument
     * Handler binds to the calling thread's Looper. Without one, the constructor throws and the
     * outer catch logs it. The progress bar stays visible until the download finishes.
     */
    public static void getMatchStats(final Activity activity, final Downloader downloader, final String id_schedule, final LinearLayout parentView, final LinearLayout contentView, final String id_team_home, final String id_team_away, final ProgressBar pbLineup, final View pb_lineup_dummy)
    {
        try
        {
            // An unattached TextView used only as a holder: the worker thread stores the
            // downloaded string in it and the handler reads it back out.
            final TextView content = new TextView(activity);

            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try
                    {
                        // Runs before the switch, so the loading indicator is replaced by the
                        // dummy view for success and failure alike.
                        pbLineup.setVisibility(View.GONE);
                        pb_lineup_dummy.setVisibility(View.VISIBLE);

                        switch (msg.what)
                        {
                            case 0: //main success
                                final String data = content.getText().toString();
                                fillStats(activity, data, contentView, id_team_home, id_team_away);
                                // parentView is emptied first so that contentView, which may still
                                // be its child from an earlier call, can be added again without a
                                // parent conflict. Because fillStats catches its own failures,
                                // this swap happens even when parsing failed, leaving an empty
                                // contentView.
                                parentView.removeAllViews();
                                parentView.addView(contentView);
                                break;

                            // On failure nothing else changes, and parentView keeps whatever it
                            // showed before.
                            case 1: //error
                                break;
                        }
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }
            };

            //thread
            new Thread() {
                public void run() {
                    try {
                        // The request code and a query string built from the schedule id and both
                        // team ids go to the shared Downloader, which returns the response
                        // synchronously; that is why this runs off the UI thread.
                        final String data = downloader.getFromServer(activity, "2004", "&idl=" + id_schedule + "&th=" + id_team_home + "&ta=" + id_team_away);

                        content.setText(data);
                        handler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        // Any download exception becomes message 1; the exception itself is not
                        // logged.
                        handler.sendEmptyMessage(1);
                    }
                }
            }.start();

        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Clears content first, so repeated calls replace the panel rather than stacking panels. An
     * empty or unparsable response makes Gson fail or return null; the resulting exception is
     * logged and content stays empty.
     */
    private static void fillStats(final Activity activity, final String data, final LinearLayout content, final String teamIdHome, final String teamIdAway)
    {
        try
        {
            content.removeAllViews();

            Gson gson = new Gson();

            // Stats is not generic, so the TypeToken resolves to the same type as Stats.class.
            Type statsType = new TypeToken<Stats>(){}.getType();
            Stats stats = gson.fromJson(data, statsType);

            //inflater obj
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent so it can be attached to content afterwards; its
            // llScrollViewContent child receives the bar rows.
            ScrollView rootScrollView = (ScrollView) inflater.inflate(R.layout.popup_live_stats_content, null, false);

            final LinearLayout contentStatsItems = (LinearLayout) rootScrollView.findViewById(R.id.llScrollViewContent);

            //check if has any stats
            if (stats.hasPossession())
            {
                // Possession decides the whole layout: without it, no other statistic is shown,
                // even ones present in the data.
                possessionPie(rootScrollView, activity, stats, teamIdHome, teamIdAway);
                possessionText(rootScrollView, stats);

                // Rows appear in the order of these calls. Each helper adds its row only when its
                // presence check passes, so absent statistics leave no gap.
                shotsTotal(activity, inflater, contentStatsItems, stats);
                shotsOnTarget(activity, inflater, contentStatsItems, stats);
                shotsOffTarget(activity, inflater, contentStatsItems, stats);
                shotsBlocked(activity, inflater, contentStatsItems, stats);
                cornerKicks(activity, inflater, contentStatsItems, stats);
                goalKicks(activity, inflater, contentStatsItems, stats);
                freeKicks(activity, inflater, contentStatsItems, stats);
                foulsCommitted(activity, inflater, contentStatsItems, stats);
                offsides(activity, inflater, contentStatsItems, stats);
                crosses(activity, inflater, contentStatsItems, stats);
                counters(activity, inflater, contentStatsItems, stats);
                throwIns(activity, inflater, contentStatsItems, stats);
                yellowCards(activity, inflater, contentStatsItems, stats);
                redCards(activity, inflater, contentStatsItems, stats);
                substitutions(activity, inflater, contentStatsItems, stats);
                assists(activity, inflater, contentStatsItems, stats);
                saves(activity, inflater, contentStatsItems, stats);
                treatments(activity, inflater, contentStatsItems, stats);

                //add to content
                content.addView(rootScrollView);

            } else {
                //remove
                rootScrollView.findViewById(R.id.tvPossession).setVisibility(View.GONE);
                // The possession heading and graphics are part of the inflated layout, so they are
                // hidden here rather than never created.
                rootScrollView.findViewById(R.id.llPossessionGraphics).setVisibility(View.GONE);

                // A generic item layout is reused as the no-information row, with its title given
                // the theme's on-light font color.
                LinearLayout llNoData = (LinearLayout) inflater.inflate(R.layout.popup_live_item, null);
                TextView tvTitle = (TextView) llNoData.findViewById(R.id.tvTitle);
                tvTitle.setText(activity.getText(R.string.txtNoInformation));
                tvTitle.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));

                contentStatsItems.addView(llNoData);

                //add to content
                content.addView(rootScrollView);
            }

        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Each section is labelled with its team id and sized by that team's possession as an int. Any
     * exception is swallowed, leaving the donut as it was inflated.
     */
    private static void possessionPie(ScrollView rootScrollView, Activity activity, Stats stats, String homeTeamId, String awayTeamId)
    {
        try
        {
            DonutProgressView donutView = (DonutProgressView) rootScrollView.findViewById(R.id.donut_view);

            // Home is drawn yellow and away green, both colors read from theme attributes, and
            // home is submitted first.
            DonutSection home = new DonutSection(homeTeamId, GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyYellow), stats.getTeamHome().getPossession().intValue());
            DonutSection away = new DonutSection(awayTeamId, GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyGreen2), stats.getTeamAway().getPossession().intValue());

            List<DonutSection> donutSectionList = new ArrayList<>();
            donutSectionList.add(home);
            donutSectionList.add(away);

            donutView.submitData(donutSectionList);
        } catch (Exception e) {
        }
    }

    /**
     * Counts each team's label up from 0 to its possession over 800 ms at constant speed. With a
     * possession of 57, the label passes through values such as 28 and ends as "57%", because %%
     * prints a literal percent sign.
     */
    private static void possessionText(ScrollView rootScrollView, Stats stats)
    {
        try
        {
            ValueAnimator animation = ValueAnimator.ofInt(0, stats.getTeamHome().getPossession());
            animation.setDuration(800);
            animation.setStartDelay(0);
            animation.setInterpolator(new LinearInterpolator());
            animation.addUpdateListener(a -> {
                int value = (int) a.getAnimatedValue();
                // The label is looked up again on every animation frame; the lambda captures
                // rootScrollView, so it keeps working after fillStats returns.
                RobotoTextView tvPossession = (RobotoTextView)rootScrollView.findViewById(R.id.tvPossessionHome);
                tvPossession.setText(String.format(Locale.getDefault(), "%d%%", value));
            });
            animation.start();

            // Reusing the variable is harmless because the first animator has already started and
            // runs on its own.
            animation = ValueAnimator.ofInt(0, stats.getTeamAway().getPossession());
            animation.setDuration(800);
            animation.setStartDelay(0);
            animation.setInterpolator(new LinearInterpolator());
            animation.addUpdateListener(a -> {
                int value = (int) a.getAnimatedValue();
                RobotoTextView tvPossession = (RobotoTextView)rootScrollView.findViewById(R.id.tvPossessionAway);
                tvPossession.setText(String.format(Locale.getDefault(), "%d%%", value));
            });
            animation.start();
        } catch (Exception e) {
        }
    }

    /**
     * This helper and those below share one pattern: check the statistic's presence flag, then add
     * a bar with the localized title and the home and away counts. Each helper has its own empty
     * catch, so one failing statistic does not stop the rest.
     */
    private static void shotsTotal(Activity activity, LayoutInflater inflater, LinearLayout contentStatsItems, Stats stats)
    {
        try
        {
            if (stats.hasShotsTotal()) addBarView(inflater, contentStatsItems, activity.getString(R.string.shotsTotal), stats.getTeamHome().getShotsTotal(), stats.getTeamAway().getShotsTotal());
        } catch (Exception e) {
        }
    }

    private static void shotsOnTarget(Activity activity, LayoutInflater inflater, LinearLayout contentStatsItems, Stats stats)
    {
        try
        {
            if (stats.hasShotsOnTarget()) addBarView(inflater, contentStatsItems, activity.getString(R.string.shotsOnTarget), stats.getTeamHome().getShotsOnTarget(), stats.getTeamAway().getShotsOnTarget());
        } catch (Exception e) {
        }
    }

    private static void shotsOffTarget(Activity activity, LayoutInflater inflater, LinearLayout contentStatsItems, Stats stats)
    {
        try
        {
            if (stats.hasShotsOffTarget()) addBarView(inflater, contentStatsItems, activity.getString(R.string.shotsOffTarget), stats.getTeamHome().getShotsOffTarget(), stats.getTeamAway().getShotsOffTarget());
        } catch (Exception e) {
        }
    }

    private static void shotsBlocked(Activity activity, LayoutInflater inflater, LinearLayout contentStatsItems, Stats stats)
    {
        try
        {
            if (stats.hasShotsBlocked()) addBarView(inflater, contentStatsItems, activity.getString(R.string.shotsBlocked), stats.getTeamHome().getShotsBlocked(), stats.getTeamAway().getShotsBlocked());
        } catch (Exception e) {
        }
    }

    private static void cornerKicks(Activity activity, LayoutInflater inflater, LinearLayout contentStatsItems, Stats stats)
    {
        try
        {
            if (stats.hasCornerKicks()) addBarView(inflater, contentStatsItems, activity.getString(R.string.cornerKicks), stats.getTeamHome().getCornerKicks(), stats.getTeamAway().getCornerKicks());
        } catch (Exception e) {
        }
    }

    private static void goalKicks(Activity activity, LayoutInflater inflater, LinearLayout contentStatsItems, Stats stats)
    {
        try
        {
            if (stats.hasGoalKicks()) addBarView(inflater, contentStatsItems, activity.getString(R.string.goalKicks), stats.getTeamHome().getGoalKicks(), stats.getTeamAway().getGoalKicks());
        } catch (Exception e) {
        }
    }

    private static void freeKicks(Activity activity, LayoutInflater inflater, LinearLayout contentStatsItems, Stats stats)
    {
        try
        {
            if (stats.hasFreeKicks()) addBarView(inflater, contentStatsItems, activity.getString(R.string.freeKicks), stats.getTeamHome().getFreeKicks(), stats.getTeamAway().getFreeKicks());
        } catch (Exception e) {
        }
    }

    private static void foulsCommitted(Activity activity, LayoutInflater inflater, LinearLayout contentStatsItems, Stats stats)
    {
        try
        {
            if (stats.hasFoulsCommitted()) addBarView(inflater, contentStatsItems, activity.getString(R.string.foulsCommitted), stats.getTeamHome().getFoulsCommitted(), stats.getTeamAway().getFoulsCommitted());
        } catch (Exception e) {
        }
    }

    private static void offsides(Activity activity, LayoutInflater inflater, LinearLayout contentStatsItems, Stats stats)
    {
        try
        {
            if (stats.hasOffsides()) addBarView(inflater, contentStatsItems, activity.getString(R.string.offsides), stats.getTeamHome().getOffsides(), stats.getTeamAway().getOffsides());
        } catch (Exception e) {
        }
    }

    private static void crosses(Activity activity, LayoutInflater inflater, LinearLayout contentStatsItems, Stats stats)
    {
        try
        {
            if (stats.hasCrosses()) addBarView(inflater, contentStatsItems, activity.getString(R.string.crosses), stats.getTeamHome().getCrosses(), stats.getTeamAway().getCrosses());
        } catch (Exception e) {
        }
    }

    private static void counters(Activity activity, LayoutInflater inflater, LinearLayout contentStatsItems, Stats stats)
    {
        try
        {
            if (stats.hasCounters()) addBarView(inflater, contentStatsItems, activity.getString(R.string.counters), stats.getTeamHome().getCounters(), stats.getTeamAway().getCounters());
        } catch (Exception e) {
        }
    }

    private static void throwIns(Activity activity, LayoutInflater inflater, LinearLayout contentStatsItems, Stats stats)
    {
        try
        {
            if (stats.hasThrowIns()) addBarView(inflater, contentStatsItems, activity.getString(R.string.throwIns), stats.getTeamHome().getThrowIns(), stats.getTeamAway().getThrowIns());
        } catch (Exception e) {
        }
    }

    private static void yellowCards(Activity activity, LayoutInflater inflater, LinearLayout contentStatsItems, Stats stats)
    {
        try
        {
            if (stats.hasYellowCards()) addBarView(inflater, contentStatsItems, activity.getString(R.string.yellowCards), stats.getTeamHome().getYellowCards(), stats.getTeamAway().getYellowCards());
        } catch (Exception e) {
        }
    }

    private static void redCards(Activity activity, LayoutInflater inflater, LinearLayout contentStatsItems, Stats stats)
    {
        try
        {
            if (stats.hasRedCards()) addBarView(inflater, contentStatsItems, activity.getString(R.string.redCards), stats.getTeamHome().getRedCards(), stats.getTeamAway().getRedCards());
        } catch (Exception e) {
        }
    }

    private static void substitutions(Activity activity, LayoutInflater inflater, LinearLayout contentStatsItems, Stats stats)
    {
        try
        {
            if (stats.hasSubstitutions()) addBarView(inflater, contentStatsItems, activity.getString(R.string.substitutions), stats.getTeamHome().getSubstitutions(), stats.getTeamAway().getSubstitutions());
        } catch (Exception e) {
        }
    }

    private static void assists(Activity activity, LayoutInflater inflater, LinearLayout contentStatsItems, Stats stats)
    {
        try
        {
            if (stats.hasAssists()) addBarView(inflater, contentStatsItems, activity.getString(R.string.assists), stats.getTeamHome().getAssists(), stats.getTeamAway().getAssists());
        } catch (Exception e) {
        }
    }

    private static void saves(Activity activity, LayoutInflater inflater, LinearLayout contentStatsItems, Stats stats)
    {
        try
        {
            if (stats.hasSaves()) addBarView(inflater, contentStatsItems, activity.getString(R.string.saves), stats.getTeamHome().getSaves(), stats.getTeamAway().getSaves());
        } catch (Exception e) {
        }
    }

    private static void treatments(Activity activity, LayoutInflater inflater, LinearLayout contentStatsItems, Stats stats)
    {
        try
        {
            // Added last, because fillStats calls this helper last.
            if (stats.hasTreatments()) addBarView(inflater, contentStatsItems, activity.getString(R.string.treatments), stats.getTeamHome().getTreatments(), stats.getTeamAway().getTreatments());
        } catch (Exception e) {
        }
    }

    /**
     * Builds one stats row from a header, the raw home and away counts as labels, and two bars
     * that split the row by share. addView is the final step, so a failure anywhere before it
     * drops the whole row silently.
     */
    private static void addBarView(LayoutInflater inflater, LinearLayout contentStatsItems, String title, int valueHome, int valueAway)
    {
        try
        {
            // Inflated with no parent and not attached; the row is attached explicitly at the end,
            // after its bars are weighted.
            LinearLayout root = (LinearLayout) inflater.inflate(R.layout.popup_live_stats_bar, null, false);

            RobotoTextView tvHeader = (RobotoTextView)root.findViewById(R.id.tvHeader);
            tvHeader.setText(title);

            RobotoTextView tvBarTextHome = (RobotoTextView)root.findViewById(R.id.tvBarTextHome);
            tvBarTextHome.setText(String.valueOf(valueHome));

            RobotoTextView tvBarTextAway = (RobotoTextView)root.findViewById(R.id.tvBarTextAway);
            tvBarTextAway.setText(String.valueOf(valueAway));

            //setup bars
            setupBars(root, valueHome, valueAway);

            //add to view
            contentStatsItems.addView(root);

        } catch (Exception e) {
        }
    }

    /**
     * Gives the home bar a weight equal to the home share of the total and the away bar the
     * remainder. With home 6 and away 4 the weights become 0.6 and 0.4, so the bars take 60% and
     * 40% of the space shared by weight.
     */
    private static void setupBars(LinearLayout root, int valueHome, int valueAway)
    {
        try
        {
            //get bars
            View homeBar = root.findViewById(R.id.barHome);
            View awayBar = root.findViewById(R.id.barAway);

            // The float cast applies before the division. Without it, integer division would give
            // 0 for any home count below the total, such as 6 / 10.
            float percentageHome = (float) valueHome / (valueAway + valueHome);
            float percentageAway = 1 - percentageHome;


            // The cast requires both bars to sit directly in a LinearLayout. The params are
            // changed in place without a layout request, which is enough because the row is not
            // yet attached when addBarView calls this.
            LinearLayout.LayoutParams homeBarLP = (LinearLayout.LayoutParams) homeBar.getLayoutParams();
            homeBarLP.weight = percentageHome;

            LinearLayout.LayoutParams awayBarLP = (LinearLayout.LayoutParams) awayBar.getLayoutParams();
            awayBarLP.weight = percentageAway;


        } catch (Exception e) {
        }
    }

}
