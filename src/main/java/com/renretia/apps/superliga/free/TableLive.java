/*
 * Shows a list of live matches that a background thread downloads into a cache file and a
 * one-second timer redraws. Pages whose package id is 62 also get a round spinner and buttons for
 * group standings and top scorers. currentView picks the content: "0" is live matches, "1" group
 * standings and "2" top scorers. packageId, cacheFile and _pageIndex pick which page is loaded.
 * Downloads started here each run on a new Thread and report back through a main-looper Handler,
 * which then redraws from the cache. loadContentView rebuilds the whole screen and rebinds every
 * view field, and the timer runs from onResume, or from the first download's reply, until onPause.
 */
package com.renretia.apps.superliga.free;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.Downloader;
import com.renretia.apps.footballgeneral.GUICLELHelper;
import com.renretia.apps.footballgeneral.GUIContentHelper;
import com.renretia.apps.footballgeneral.GUIContentHelperTopScorer;
import com.renretia.apps.footballgeneral.GUIMatchDetailsHelper;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.NotificationFavorites;
import com.renretia.apps.footballgeneral.RobotoTextView;
import com.renretia.apps.footballgeneral.StandingsHelper;
import com.renretia.apps.footballgeneral.contracts.GroupStanding;
import com.renretia.apps.footballgeneral.contracts.Live;
import com.renretia.apps.footballgeneral.contracts.PopupMatchDetails;
import com.renretia.apps.footballgeneral.contracts.Standings;

import java.io.StringReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity for the live tab; packageId, cacheFile, _swipe and _pageIndex are fields declared
 * outside this class that it both sets and reads.
 */
public class TableLive extends TabBaseNew implements View.OnClickListener {

    /**
     * Ticks every second while the screen is resumed; null when stopped.
     */
    private Timer myTimer;
    /**
     * Ticks since the last full redraw; it is not reset when the timer restarts, so a pause keeps
     * its count.
     */
    private int timerCount = 0;
    /**
     * "0" live list, "1" group standings, "2" top scorers; compared as strings against view tags.
     */
    private String currentView = "0";
    /**
     * True until the first onResume, which then downloads instead of only starting the timer.
     */
    private boolean _firstTime = true;
    /**
     * Set on each layout rebuild so the spinner's first selection event afterwards is ignored and
     * does not start a download.
     */
    private boolean _clelSpinnerFirstTime = true;
    /**
     * Horizontal scroll of the top button bar, kept across a layout rebuild and cleared once
     * restored.
     */
    private int _scrollX = 0;

    private TableLayout _tableLayout;
    private Spinner _spinnerCLEL;
    private HorizontalScrollView _svTopButtons;

    private RobotoTextView _btnCLELGroups;
    private RobotoTextView _btnTopScorer;

    /**
     * Created once and reused by every layout rebuild.
     */
    private View.OnClickListener _onClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Starts on page 0, the live list, before the base setup and the first layout.
            packageId = getResources().getInteger(R.integer.packageForLive);
            cacheFile = "live";

            super.onCreate(savedInstanceState);
            loadContentView(R.layout.new_live, 0);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    @Override
    public void getOnlineData() {
        try {
            // View "1" reloads the standings; views "0" and "2" reload the live list.
            if (currentView.equals("1")) {
                downloadCLEL();
            } else {
                getOnlineDataLive(false);
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * firstTime only decides whether the reply starts the timer; it is true from the first
     * onResume and from onClickLive.
     */
    private void getOnlineDataLive(boolean firstTime) {
        try {
            if (currentView.equals("1")) {
                downloadCLEL();
            } else {
                Main.setInProgress(true);
                setButtonStates();
                final boolean updateTimer = firstTime;

                // Runs on the main thread for every outcome: what 0 is success, 1 a reply not
                // starting with "[", 2 an unknown host and 3 any other failure. All four stop the
                // progress indicator and redraw from the cache, so a failure shows the data cached
                // before.
                Handler.Callback callback = new Handler.Callback() {
                    public boolean handleMessage(Message msg) {
                        try {
                            Main.setInProgress(false);
                            refresh(false, false);
                            // A tab left before its download ended gets its timer when it resumes.
                            if (updateTimer && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                startTimer();
                            }
                        } catch (Exception ignored) {
                        }

                        return false;
                    }
                };

                final Handler handler = new Handler(getMainLooper(), callback);
                // The page is fixed when the download starts, so a page switch meanwhile does not
                // change where its reply goes.
                final int downloadPackageId = packageId;
                final String downloadCacheFile = cacheFile;
                final int downloadPageIndex = _pageIndex;

                new Thread() {
                    @Override
                    public void run() {
                        try {
                            String extrasForDownload = "";
                            // Package 62 pages send the round chosen in the spinner; pages 2, 3
                            // and 4 pass helper index 1, 2 and 3. Other pages send no extras.
                            if (downloadPackageId == 62) {
                                if (downloadPageIndex == 2)
                                    extrasForDownload = GUICLELHelper.getExtrasForDownload(_spinnerCLEL, 1);
                                else if (downloadPageIndex == 3)
                                    extrasForDownload = GUICLELHelper.getExtrasForDownload(_spinnerCLEL, 2);
                                else if (downloadPageIndex == 4)
                                    extrasForDownload = GUICLELHelper.getExtrasForDownload(_spinnerCLEL, 3);
                            }

                            Downloader downloader = new Downloader();
                            Activity activity = TableLive.this;
                            String result = downloader.getFromServer(activity, String.valueOf(downloadPackageId), extrasForDownload);
                            // Only a JSON array counts as data: the old cache file is deleted and
                            // replaced, and favorites for new matches are set before the main
                            // thread is told.
                            if (result.startsWith("[")) {
                                deleteFile(downloadCacheFile);
                                new Downloader().writeToCacheFile(activity, downloadCacheFile, result);
                                NotificationFavorites.setFavoritesForNewMatchesBasedOnSettings(activity, downloadPackageId, downloadCacheFile);
                                handler.sendEmptyMessage(0);
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        } catch (UnknownHostException e) {
                            handler.sendEmptyMessage(2);
                        } catch (Exception e) {
                            handler.sendEmptyMessage(3);
                        }
                    }
                }.start();
            }
        } catch (Exception ex) {
            // If setup throws, the progress indicator started above is cleared.
            Main.setInProgress(false);
        }
    }

    private SwipeRefreshLayout.OnRefreshListener getOnRefreshListener() {
        // Pull to refresh hides its own spinner at once and leaves progress to the indicator the
        // download sets.
        return () -> {
            try {
                _swipe.setRefreshing(false);
                if (currentView.equals("1")) {
                    downloadCLEL();
                } else {
                    getOnlineDataLive(false);
                }
            } catch (Exception ex) {
                Globals.log(ex);
            }
        };
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // The first resume downloads and lets the reply start the timer. Later resumes, and a
            // first one opened from a notification, start the timer over the existing cache.
            if (_firstTime && !Globals.FromNotification) {
                getOnlineDataLive(true);
            } else {
                if (Globals.BackFromRateDialog) {
                    Globals.BackFromRateDialog = false;

                }
                startTimer();
            }
            // Cleared on the first resume even when it came from a notification, so that screen
            // never downloads from onResume.
            _firstTime = false;
            Globals.FromNotification = false;
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Stops redraws while hidden; the next onResume starts a new timer.
            stopTimer();
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    @Override
    protected void refresh(boolean partial, boolean fromTimer) {
        try {
            if (currentView.equals("0")) {
                ArrayList<Live> matches = new Gson().fromJson(new StringReader(new Downloader().readFromCacheFile(this, cacheFile)), new TypeToken<ArrayList<Live>>() {}.getType());

                Map<String, Boolean> favoriteTeams = NotificationFavorites.getFavoriteTeamsFromSettings(this);
                GUIContentHelper.fillLive(this, this, _tableLayout, matches, partial, packageId, fromTimer, favoriteTeams);
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * The view's tag names the target view, and the spinner position is carried into the new
     * layout so the round stays the same. A tag equal to the current view keeps the layout, but
     * views "1" and "2" still reload their data.
     */
    public void onClickChangeContent(View v) {
        try {
            if (v.getTag().equals("0") && !currentView.equals("0")) {
                loadContentView(R.layout.new_live, 0);
            } else if (v.getTag().equals("1") && !currentView.equals("1")) {
                loadContentView(R.layout.standings_multiple_groups_with_spinner, _spinnerCLEL.getSelectedItemPosition());
            } else if (v.getTag().equals("2") && !currentView.equals("2")) {
                loadContentView(R.layout.new_topscorer_only, _spinnerCLEL.getSelectedItemPosition());

                findViewById(R.id.header).setVisibility(View.VISIBLE);
            }

            currentView = v.getTag().toString();
            GUIContentHelper.setColorForCLELGroupsButton(this, currentView, _btnCLELGroups, _btnTopScorer);

            if (currentView.equals("1")) {
                downloadCLEL();
            } else if (currentView.equals("2")) {
                GUIContentHelperTopScorer.downloadTopScorer(this, _pageIndex, _swipe, Main.getLLProgress(), Main.getLLRefresh());
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    public void downloadCLEL() {
        try {
            // Page 3 uses game type 5, page 4 uses 20 and any other page 6; onClick uses the same
            // mapping to find the cache file.
            final String finalGameType = (_pageIndex == 3) ? "5" : ((_pageIndex == 4) ? "20" : "6");
            Main.setInProgress(true);
            // An off-screen TextView carries the downloaded text from the worker thread to the
            // handler.
            final TextView content = new TextView(this);
            final TableLive activity = this;

            // Only what 0 fills the standings; on failure the tables shown before stay as they
            // are.
            Handler.Callback callback = (Message msg) -> {
                try {
                    Main.setInProgress(false);
                    if (msg.what == 0) {
                        String html = content.getText().toString();

                        TableLayout tlGroups = (TableLayout) findViewById(R.id.tlGroups);
                        TableLayout tlStandingInfoExplain = (TableLayout) findViewById(R.id.tlStandingInfoExplain);

                        Map<String, Boolean> favoriteTeams = NotificationFavorites.getFavoriteTeamsFromSettings(activity);
                        GUIContentHelper.fillMultipleStanding(activity, activity, tlGroups, tlStandingInfoExplain, html, true, true, null, favoriteTeams);
                    }
                } catch (Exception ex) {
                    Globals.log(ex);
                }
                return false;
            };

            final Handler handler = new Handler(getMainLooper(), callback);

            new Thread() {
                @Override
                public void run() {
                    try {
                        String result = new Downloader().getFromSpecificHandler(activity, "CLHandler", "YOUR_HANDLER_KEY",
                                "2002", "&gt=" + finalGameType);
                        if (result.startsWith("[")) {
                            content.setText(result);

                            // One cache per package and game type, for example package 62 on page
                            // 3 gives CACHE_625, which onClick reads back.
                            String cacheName = "CACHE_" + packageId + finalGameType;

                            deleteFile(cacheName);
                            Downloader downloader = new Downloader();
                            downloader.writeToCacheFile(activity, cacheName, result);

                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception ex) {
                        handler.sendEmptyMessage(1);
                    }
                }
            }.start();
        } catch (Exception ex) {
            Main.setInProgress(false);
            _swipe.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getTag() != null &&
                (!(v.getTag() instanceof Live) && (v.getTag().equals("1") || v.getTag().equals("2")))) {
                String gameType = "6";
                if (_pageIndex == 3) {
                    gameType = "5";
                }
                if (_pageIndex == 4) {
                    gameType = "20";
                }

                // The team row keeps its id in a child text view with the id teamid.
                String teamId = ((TextView) v.findViewById(R.id.teamid)).getText().toString();

                Gson gson = new Gson();
                Downloader downloader = new Downloader();

                String cacheName = "CACHE_" + packageId + gameType;
                // Reads the cache that downloadCLEL wrote for the same game type.
                ArrayList<GroupStanding> standings = gson.fromJson(new StringReader(downloader.readFromCacheFile(this, cacheName)), new TypeToken<ArrayList<GroupStanding>>() {}.getType());

                Standings details = null;
                for (int i = 0; i < standings.size(); i++) {
                    ArrayList<Standings> groupTeam = standings.get(i).getStandings();
                    for (int j = 0; j < groupTeam.size(); j++) {
                        if (groupTeam.get(j).getF().equals(teamId)) {
                            details = groupTeam.get(j);
                            // break leaves only the inner loop, so the search goes on through
                            // later groups and a team id found twice ends on its last match.
                            break;
                        }
                    }
                }

                // A team not in the cache shows no popup.
                if (details != null) {
                    StandingsHelper.showStandingsPopupBS(this, details, gameType);
                }
            } else {
                Live details = (Live) v.getTag();
                GUIMatchDetailsHelper matchHelper = new GUIMatchDetailsHelper();
                matchHelper.showMatchDetails(this, new PopupMatchDetails(this, packageId, details, cacheFile));
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    private void TimerMethod() {
        //This method is called directly by the timer
        //and runs in the same thread as the timer.

        //We call the method that will work with the UI
        //through the runOnUiThread method.
        this.runOnUiThread(Timer_Tick);
    }

    /**
     * Skipped while the screen was opened from a notification. Starting from 0, ticks 1 to 59
     * redraw partially, and tick 60 redraws fully and sets the count to 1, so later full redraws
     * come every 59 ticks.
     */
    private final Runnable Timer_Tick = () -> {
        try {
            if (!Globals.FromNotification) {
                timerCount++;
                if (timerCount == 60) {
                    refresh(false, true);
                    timerCount = 1;
                } else {
                    refresh(true, true);
                }
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    };

    /**
     * Switches the page: 0 live, 1 cup, and 2 to 4 the three package-62 pages. Any other index
     * keeps the current page but still returns to the live view and downloads. firstTime is always
     * true, so the reply restarts the timer.
     */
    public void onClickLive(int i) {
        try {
            boolean firstTime = true;
            if (i == 0) {
                cacheFile = "live";
                packageId = getResources().getInteger(R.integer.packageForLive);
                _pageIndex = 0;
            } else if (i == 1) {
                cacheFile = "cup";
                packageId = 20;
                _pageIndex = 1;
            }

            if (i == 2) {
                cacheFile = "eurocl";
                packageId = 62;
                _pageIndex = 2;
            } else if (i == 3) {
                cacheFile = "euroel";
                packageId = 62;
                _pageIndex = 3;
            } else if (i == 4) {
                cacheFile = "eurouecl";
                packageId = 62;
                _pageIndex = 4;
            }

            currentView = "0";
            // selectedRound 0 makes the new page start at its current round from settings.
            loadContentView(R.layout.new_live, 0);
            getOnlineDataLive(firstTime);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    private void setButtonStates() {
        try {
            // The spinner and the standings and top scorer buttons exist for package 62 only.
            if (packageId == 62) {
                _spinnerCLEL.setVisibility(View.VISIBLE);
                _btnCLELGroups.setVisibility(View.VISIBLE);
                _btnTopScorer.setVisibility(View.VISIBLE);
                GUIContentHelper.setColorForCLELGroupsButton(this, currentView, _btnCLELGroups, _btnTopScorer);
            } else {
                _spinnerCLEL.setVisibility(View.GONE);
                _btnCLELGroups.setVisibility(View.GONE);
                _btnTopScorer.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Replaces the whole screen with res and rebinds every view field. selectedRound 0 means use
     * the current round from settings, so spinner position 0 is never carried over.
     */
    private void loadContentView(int res, int selectedRound) {
        // Reads the scroll of the old button bar before its views are removed.
        if (_svTopButtons != null)
            _scrollX = _svTopButtons.getScrollX();
        else
            _scrollX = 0;

        _clelSpinnerFirstTime = true;
        ViewGroup group = (ViewGroup) findViewById(android.R.id.content);
        group.removeAllViews();

        setContentView(res);

        _swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
        _swipe.setOnRefreshListener(getOnRefreshListener());

        _spinnerCLEL = (Spinner) findViewById(R.id.spinner_clel);

        _btnCLELGroups = (RobotoTextView) findViewById(R.id.btnCLELGroups);
        _btnTopScorer = (RobotoTextView) findViewById(R.id.btnTopScorer);

        _tableLayout = (TableLayout) findViewById(R.id.maintable);

        _svTopButtons = (HorizontalScrollView) findViewById(R.id.cupNavigation);

        // The new bar has no width until laid out, so the scroll is set on the next global layout
        // pass.
        if (_scrollX > 0) {
            ViewTreeObserver vto = _svTopButtons.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(() -> {
                try {
                    // Restore the previous scroll position
                    if (_scrollX > 0)
                        _svTopButtons.setScrollX(_scrollX);
                    // Zeroed so that later layout passes of this listener leave the bar alone.
                    _scrollX = 0;
                } catch (Exception ex) {
                    Globals.log(ex);
                }
            });
        }

        setupActionButtons();

        // Pages 2, 3 and 4 get the round list for helper index 1, 2 and 3; the last argument tells
        // whether the live layout is shown.
        if (_pageIndex == 2) {
            GUICLELHelper.fillSpinnerCLEL(this, _spinnerCLEL, 1, res == R.layout.new_live);
        } else if (_pageIndex == 3) {
            GUICLELHelper.fillSpinnerCLEL(this, _spinnerCLEL, 2, res == R.layout.new_live);
        } else if (_pageIndex == 4) {
            GUICLELHelper.fillSpinnerCLEL(this, _spinnerCLEL, 3, res == R.layout.new_live);
        }
        if (selectedRound > 0) {
            _spinnerCLEL.setSelection(selectedRound);
        } else {
            if (_pageIndex == 2) {
                _spinnerCLEL.setSelection(Globals.getSettingsOnline(this).getCurrentRoundCL(this));
            } else if (_pageIndex == 3) {
                _spinnerCLEL.setSelection(Globals.getSettingsOnline(this).getCurrentRoundEL(this));
            } else if (_pageIndex == 4) {
                _spinnerCLEL.setSelection(Globals.getSettingsOnline(this).getCurrentRoundUECL(this));
            }
        }
        _spinnerCLEL.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    if (_clelSpinnerFirstTime) {
                        _clelSpinnerFirstTime = false;
                        return;
                    }

                    // Choosing a round in the standings view goes back to the live layout at that
                    // position. That rebuild sets the flag again, so the new spinner ignores its
                    // first event.
                    if (currentView.equals("1")) {
                        loadContentView(R.layout.new_live, position);
                    }

                    currentView = "0";
                    getOnlineDataLive(false);
                } catch (Exception ex) {
                    Globals.log(ex);
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        _spinnerCLEL.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // Touching the spinner in the standings or top scorer view returns to the live
                    // list and consumes the touch, so the list does not open; in the live view the
                    // touch passes on.
                    if (currentView.equals("1") || currentView.equals("2")) {
                        loadContentView(R.layout.new_live, _spinnerCLEL.getSelectedItemPosition());

                        currentView = "0";
                        getOnlineDataLive(false);

                        return true;
                    }
                } catch (Exception ex) {
                    Globals.log(ex);
                }
                return false;
            }
        });

        // Runs last, once the spinner and buttons of the new layout are bound.
        setButtonStates();
    }

    private void setupActionButtons() {
        try {
            // Created once, so every rebuild passes the same listener to the helper.
            if (_onClickListener == null) {
                final TableLive tableLive = this;
                _onClickListener = (v) -> {
                    try {
                        // Button tags hold the page index as a number; a tag that is not a number
                        // is logged and the click ignored.
                        int index = Integer.parseInt(v.getTag().toString());
                        GUICLELHelper.onClickActionOnLivePage(tableLive, index, _onClickListener);
                        onClickLive(index);
                    } catch (Exception ex1) {
                        Globals.log(ex1);
                    }
                };
            }
            // Marks the current page on the new layout's buttons.
            GUICLELHelper.onClickActionOnLivePage(this, _pageIndex, _onClickListener);

            // The header shows only for packages 62 and 2002.
            if (packageId == 62 || packageId == 2002) {
                findViewById(R.id.header).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.header).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    private void startTimer() {
        try {
            // Timer to refresh the live table every second
            stopTimer();

            myTimer = new Timer();
            // First tick after one second, then one every second on the timer's own thread.
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    TimerMethod();
                }
            }, 1000, 1000);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    private void stopTimer() {
        try {
            if (myTimer != null) {
                myTimer.cancel();
                // cancel stops future ticks, purge drops the cancelled task from the queue, and
                // null lets the next startTimer build a new timer.
                myTimer.purge();
                myTimer = null;
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }
}
