/*
 * Shows a scorer table picked by six top buttons: goals, assists, yellow, red, penalties and
 * missed penalties. Each button sets the inherited cacheFile and packageId pair. refresh reads
 * that cache file and uses packageId to choose the parse: a Topscorer list for 4 or 500, otherwise
 * a TeamCounter list via refreshCounters. The result is drawn into the maintable layout by
 * GUIContentHelper. The first tap on each tab other than goals calls getOnlineData. Later taps
 * redraw only from the cached file.
 */
package com.renretia.apps.superliga.free;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.Downloader;
import com.renretia.apps.footballgeneral.GUIContentHelper;
import com.renretia.apps.footballgeneral.GUIContentHelperTopScorer;
import com.renretia.apps.footballgeneral.GUIGeneralHelper;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.contracts.TeamCounter;
import com.renretia.apps.footballgeneral.contracts.Topscorer;

import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class TableTopscorer extends TabBaseNew implements View.OnClickListener {

    /**
     * One flag per tab that starts unselected (goals has none). A flag is cleared on that tab's
     * first tap, so the online fetch on tab selection happens once per activity instance.
     */
    private boolean firstTimeAssist = true;
    private boolean firstTimeYellow = true;
    private boolean firstTimeRed = true;
    private boolean firstTimePenalty = true;
    private boolean firstTimeMissed = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Set before super.onCreate so the goal table's id is already in place while the base
            // class initialises.
            packageId = 4;
            super.onCreate(savedInstanceState);
            cacheFile = "topscorer";
            setContentView(R.layout.new_topscorer);
            // When assists are disabled, the assist tab is hidden, so onClickTop never receives
            // btnAssist.
            if (!Globals.UseAssist)
                findViewById(R.id.btnAssist).setVisibility(View.GONE);

            _swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
            // Pull-to-refresh hides the spinner at once and then fetches the currently selected
            // tab. Because cacheFile and packageId are read at that moment, it always refreshes
            // whichever tab onClickTop last chose.
            _swipe.setOnRefreshListener(() -> {
                try {
                    _swipe.setRefreshing(false);
                    getOnlineData();
                } catch (Exception e) {
                }
            });

        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            Globals.BackFromRateDialog = false;
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    @Override
    protected void refresh(boolean onlyRefreshList, boolean fromTimer) {
        try {
            // Ids 4 and 500 hold per-player Topscorer records. Every other id is parsed as
            // TeamCounter rows in refreshCounters.
            if (packageId == 4 || packageId == 500) {
                ArrayList<Topscorer> lTopscorer = new ArrayList<>();
                // With no cache file, the empty list is still passed on, so the table is redrawn
                // empty rather than keeping stale rows.
                if (Downloader.fileExists(this, cacheFile)) {
                    Gson gson = new Gson();
                    String json = new Downloader().readFromCacheFile(this, cacheFile);
                    Reader reader = new StringReader(json);
                    // The anonymous TypeToken subclass keeps the generic element type, which Gson
                    // needs to build Topscorer objects instead of untyped maps.
                    Type collectionType = new TypeToken<ArrayList<Topscorer>>(){}.getType();
                    lTopscorer = gson.fromJson(reader, collectionType);
                }

                LinearLayout m = (LinearLayout) findViewById(R.id.maintable);
                GUIContentHelper.fillTopScorer(this, this, m, lTopscorer);
            } else {
                refreshCounters();
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Redraws the yellow, red, penalty or missed tables from cacheFile as TeamCounter rows. Unlike
     * refresh, it reads the file without first checking that it exists. Any failure, including a
     * parse error, is only logged.
     */
    protected void refreshCounters() {
        try {
            Gson gson = new Gson();
            String json = new Downloader().readFromCacheFile(this, cacheFile);
            Reader reader = new StringReader(json);
            Type collectionType = new TypeToken<ArrayList<TeamCounter>>(){}.getType();
            ArrayList<TeamCounter> topscorer = gson.fromJson(reader, collectionType);
            LinearLayout m = (LinearLayout) findViewById(R.id.maintable);

            GUIContentHelper.fillTopScorerYellowRedAndMore(this, this, m, topscorer);

        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Row taps are handed on with the current packageId, so the same view produces
            // different detail depending on the selected tab.
            GUIContentHelperTopScorer.infoExtra(this, v, packageId);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Redraws from the cache only, with no network call, using the same 4/500 split as refresh.
     */
    public void onClickUnderTab() {
        if (packageId == 4 || packageId == 500)
            refresh(true, false);
        else
            refreshCounters();
    }

    /**
     * Styles all six buttons as unselected, then restyles the tapped one as selected. It then
     * switches cacheFile and packageId and loads data. The assignments must come before
     * onClickUnderTab or getOnlineData, because both read these fields.
     */
    public void onClickTop(View v) {

        try {
            View btnGoal = findViewById(R.id.btnGoal);
            View btnAssist = findViewById(R.id.btnAssist);
            View btnYellow = findViewById(R.id.btnYellow);
            View btnRed = findViewById(R.id.btnRed);
            View btnPenalty = findViewById(R.id.btnPenalty);
            View btnMissedPenalty = findViewById(R.id.btnMissedPenalty);

            // Yellow and red have no image lookup, so only goal, assist, penalty and
            // missed-penalty icons are retinted.
            AppCompatImageView ivGoal = (AppCompatImageView) btnGoal.findViewById(R.id.ivGoal);
            AppCompatImageView ivAssist = (AppCompatImageView) btnAssist.findViewById(R.id.ivAssist);
            AppCompatImageView ivPenalty = (AppCompatImageView) btnPenalty.findViewById(R.id.ivPenalty);
            AppCompatImageView ivMissedPenalty = (AppCompatImageView) btnMissedPenalty.findViewById(R.id.ivMissedPenalty);

            TextView txtGoal = (TextView) btnGoal.findViewById(R.id.txtGoal);
            TextView txtAssist = (TextView) btnAssist.findViewById(R.id.txtAssist);
            TextView txtYellow = (TextView) btnYellow.findViewById(R.id.txtYellow);
            TextView txtRed = (TextView) btnRed.findViewById(R.id.txtRed);
            TextView txtPenalty = (TextView) btnPenalty.findViewById(R.id.txtPenalty);
            TextView txtMissedPenalty = (TextView) btnMissedPenalty.findViewById(R.id.txtMissedPenalty);

            // Goal button padding is captured before any changes, then reapplied to all six
            // buttons at the end.
            int pTop = btnGoal.getPaddingTop();
            int pLeft = btnGoal.getPaddingStart();
            int color = GUIGeneralHelper.getColorFromAttr(this, R.attr.myColorAccent);
            int colorWhite = GUIGeneralHelper.getColorFromAttr(this, R.attr.font_color_on_dark);

            // The two penalty buttons load separate drawables, so tinting one does not recolour
            // the other's icon.
            Drawable dwGoal = ContextCompat.getDrawable(this, R.drawable.top_football);
            Drawable dwPenalty = ContextCompat.getDrawable(this, R.drawable.ic_soccer_ball);
            Drawable dwMissedPenalty = ContextCompat.getDrawable(this, R.drawable.ic_soccer_ball);

            btnGoal.setBackgroundResource(R.drawable.rounded_accent_dark);
            btnAssist.setBackgroundResource(R.drawable.rounded_accent_dark);
            btnYellow.setBackgroundResource(R.drawable.rounded_accent_dark);
            btnRed.setBackgroundResource(R.drawable.rounded_accent_dark);
            btnPenalty.setBackgroundResource(R.drawable.rounded_accent_dark);
            btnMissedPenalty.setBackgroundResource(R.drawable.rounded_accent_dark);

            txtGoal.setTextColor(color);
            txtAssist.setTextColor(color);
            txtYellow.setTextColor(color);
            txtRed.setTextColor(color);
            txtPenalty.setTextColor(color);
            txtMissedPenalty.setTextColor(color);

            // ContextCompat.getDrawable may return null, so tinting is guarded. A null is still
            // handed to setImageDrawable, which clears the icon.
            if (dwGoal != null)
                dwGoal.setTint(color);
            ivGoal.setImageDrawable(dwGoal);
            ivAssist.setImageResource(R.drawable.top_assist_accent);

            if (dwPenalty != null)
                dwPenalty.setTint(color);
            ivPenalty.setImageDrawable(dwPenalty);

            if (dwMissedPenalty != null)
                dwMissedPenalty.setTint(color);
            ivMissedPenalty.setImageDrawable(dwMissedPenalty);

            int padding = getResources().getDimensionPixelSize(R.dimen.PageMargin);
            // Example: tapping assists gives cacheFile "assist" and packageId 500. The first time,
            // getOnlineData runs and firstTimeAssist becomes false. A second tap goes to
            // onClickUnderTab, which takes the 500 branch and reads "assist" from cache.
            if (v.getId() == R.id.btnGoal) {
                btnGoal.setBackgroundResource(R.drawable.rounded_accent);
                btnGoal.setPadding(padding, 0, padding, 0);
                if (dwGoal != null)
                    dwGoal.setTint(colorWhite);
                ivGoal.setImageDrawable(dwGoal);
                txtGoal.setTextColor(colorWhite);
                // Goals has no first-time flag and always redraws from cache, so its data comes
                // from whatever fetch the base class or a pull-to-refresh has done.
                cacheFile = "topscorer";
                packageId = 4;
                onClickUnderTab();
            } else if (v.getId() == R.id.btnAssist) {
                btnAssist.setBackgroundResource(R.drawable.rounded_accent);
                btnAssist.setPadding(padding, 0, padding, 0);
                ivAssist.setImageResource(R.drawable.top_assist);
                txtAssist.setTextColor(colorWhite);
                cacheFile = "assist";
                packageId = 500;
                if (firstTimeAssist) { getOnlineData(); firstTimeAssist = false; } else { onClickUnderTab(); }
            } else if (v.getId() == R.id.btnYellow) {
                btnYellow.setBackgroundResource(R.drawable.rounded_accent);
                btnYellow.setPadding(padding, 0, padding, 0);
                txtYellow.setTextColor(colorWhite);
                cacheFile = "yellow";
                packageId = 14;
                if (firstTimeYellow) { getOnlineData(); firstTimeYellow = false; } else { onClickUnderTab(); }
            } else if (v.getId() == R.id.btnRed) {
                btnRed.setBackgroundResource(R.drawable.rounded_accent);
                btnRed.setPadding(padding, 0, padding, 0);
                txtRed.setTextColor(colorWhite);
                cacheFile = "red";
                packageId = 15;
                if (firstTimeRed) { getOnlineData(); firstTimeRed = false; } else { onClickUnderTab(); }
            } else if (v.getId() == R.id.btnPenalty) {
                // Penalty keeps its own top padding instead of zero, unlike the other selected
                // buttons.
                int pTopPenalty = btnPenalty.getPaddingTop();
                btnPenalty.setBackgroundResource(R.drawable.rounded_accent);
                btnPenalty.setPadding(padding, pTopPenalty, padding, pTopPenalty);
                if (dwPenalty != null)
                    dwPenalty.setTint(colorWhite);
                ivPenalty.setImageDrawable(dwPenalty);
                txtPenalty.setTextColor(colorWhite);
                cacheFile = "penalty";
                packageId = 16;
                if (firstTimePenalty) { getOnlineData(); firstTimePenalty = false; } else { onClickUnderTab(); }
            } else if (v.getId() == R.id.btnMissedPenalty) {
                btnMissedPenalty.setBackgroundResource(R.drawable.rounded_accent);
                if (dwMissedPenalty != null)
                    dwMissedPenalty.setTint(colorWhite);
                ivMissedPenalty.setImageDrawable(dwMissedPenalty);
                txtMissedPenalty.setTextColor(colorWhite);
                cacheFile = "missed";
                packageId = 17;
                if (firstTimeMissed) { getOnlineData(); firstTimeMissed = false; } else { onClickUnderTab(); }
            }

            // Runs after the branch, so the padding set on the selected button above is
            // overwritten and all six end up with the goal button's original padding.
            btnGoal.setPadding(pLeft, pTop, pLeft, pTop);
            btnAssist.setPadding(pLeft, pTop, pLeft, pTop);
            btnYellow.setPadding(pLeft, pTop, pLeft, pTop);
            btnRed.setPadding(pLeft, pTop, pLeft, pTop);
            btnPenalty.setPadding(pLeft, pTop, pLeft, pTop);
            btnMissedPenalty.setPadding(pLeft, pTop, pLeft, pTop);

        } catch (Exception ex){
            Globals.log(ex);
        }
    }

}
