/*
 * Loads app settings off the main thread and then builds the main tab screen. A background thread
 * refreshes the online settings and team data, then posts a message to a Handler on the main
 * looper. Unless the app version is expired, the Handler calls the listener that load supplied.
 * That listener hides the progress view, sets up five tabs and finally calls the caller's
 * listener. A Timer posts a second message after one second, so the progress view appears while
 * loading is slow.
 */
package com.renretia.apps.footballgeneral.helpers;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.BaseTabActivity;
import com.renretia.apps.footballgeneral.Downloader;
import com.renretia.apps.footballgeneral.GUIContentHelper;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.R;
import com.renretia.apps.footballgeneral.Team;
import com.renretia.apps.footballgeneral.TeamSpinnerAdapter;
import com.renretia.apps.footballgeneral.TurnOnOffNotifications;
import com.renretia.apps.footballgeneral.contracts.SettingsOnline;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadSettingsHelper {

    /**
     * The five type parameters only type the Class arguments. Each class becomes the Intent
     * content of one tab, in the order standings, live, schedule, top scorer, team.
     */
    public <TAB1, TAB2, TAB3, TAB4, TAB5> void load(final BaseTabActivity activity, final Class<TAB1> tableStandingsClass, final Class<TAB2> tableLiveClass, final Class<TAB3> tableScheduleClass, final Class<TAB4> tableTopScorerClass, final Class<TAB5> tableTeamClass, final TeamSpinnerAdapter mAdapterTeam, final TabHost.OnTabChangeListener tabChangeListener, final AdapterView.OnItemSelectedListener onItemSelectedListener, final DownloadSettingsHelperListener listener)
    {
            downloadSettings(activity, new Downloader(), new DownloadSettingsHelperListener() {
                @Override
                public void onLoaded() {
                    try
                    {

                        activity.findViewById(R.id.main_progress).setVisibility(View.GONE);
                        activity.findViewById(R.id.llSettings).setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.rlRefresh).setVisibility(View.VISIBLE);
                        Globals.initializeMobileAds(activity);

                        final TabHost tabHost = activity.getTabHost();
                        // Existing tabs are cleared first, so a repeated load does not add a
                        // second set.
                        tabHost.clearAllTabs();

                        LayoutInflater mInflater = activity.getLayoutInflater();
                        View tab1 = mInflater.inflate(R.layout.tabindicator1, null);
                        View tab2 = mInflater.inflate(R.layout.tabindicator2, null);
                        View tab3 = mInflater.inflate(R.layout.tabindicator3, null);
                        View tab4 = mInflater.inflate(R.layout.tabindicator4, null);
                        View tab5 = mInflater.inflate(R.layout.tabindicator5, null);

                        tabHost.addTab(tabHost.newTabSpec("tab1")
                                .setIndicator(tab1)
                                .setContent(new Intent(activity, tableStandingsClass)));
                        tabHost.addTab(tabHost.newTabSpec("tab2")
                                .setIndicator(tab2)
                                .setContent(new Intent(activity, tableLiveClass)));
                        tabHost.addTab(tabHost.newTabSpec("tab3")
                                .setIndicator(tab3)
                                .setContent(new Intent(activity, tableScheduleClass)));
                        tabHost.addTab(tabHost.newTabSpec("tab4")
                                .setIndicator(tab4)
                                .setContent(new Intent(activity, tableTopScorerClass)));
                        tabHost.addTab(tabHost.newTabSpec("tab5")
                                .setIndicator(tab5)
                                .setContent(new Intent(activity, tableTeamClass)));

                        GUIContentHelper.setTopScorerOrStatsTabText(tab4);

                        tabHost.setOnTabChangedListener(tabChangeListener);
                        tabHost.getTabWidget().setDividerDrawable(null);
                        GUIContentHelper.toggleBlitz(activity, activity.getTabHost().getCurrentTab(), mAdapterTeam, onItemSelectedListener);

                        TurnOnOffNotifications.onAppStart(activity);

                        GUIContentHelper.mainOnCreate(activity);
                        // Any exception above jumps to the catch and skips this call, so the
                        // caller is not told about a partial setup.
                        listener.onLoaded();
                    }
                    catch (Exception ex)
                    {
                        Globals.log(ex);
                    }
                }

                // Triggered only by message 1 from the timer; it shows the progress view and
                // leaves the other views as they are.
                @Override
                public void waitingTooLongTime() {
                    try
                    {
                        activity.findViewById(R.id.main_progress).setVisibility(View.VISIBLE);
                    }
                    catch (Exception ex)
                    {
                        Globals.log(ex);
                    }
                }
            });
    }

    private void downloadSettings(final Activity activity, final Downloader downloader, final DownloadSettingsHelperListener listener)
    {
        try {
            // The Handler is bound to the main looper, so listener callbacks run on the UI thread
            // while the downloads run on the thread started below.
            final Handler handler = new Handler(activity.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        // Message 0 means the background work has ended and message 1 means it has
                        // taken over a second; other codes are ignored.
                        if (msg.what == 0) {
                            // When the version check reports expired, onLoaded is never called, so
                            // the tabs are not built.
                            if (!GUIContentHelper.checkVersionExpired(activity))
                            {
                                listener.onLoaded();
                            }
                        }
                        else if (msg.what == 1) {
                            listener.waitingTooLongTime();
                        }
                    }
                    catch (Exception ex)
                    {
                        Globals.log(ex);
                    }
                }
            };

            Thread t = new Thread() {
                @Override
                public void run() {
                    // shows the progress if loading takes longer than a second
                    final Timer timer = new Timer();
                    try {
                        // The task is scheduled with a 1000 ms delay and a 100 ms period, but it
                        // cancels the timer on its first run, so message 1 is sent at most once.
                        // If the work ends sooner, the cancel after it stops the task from running
                        // at all.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                handler.sendEmptyMessage(1);
                            }
                        }, 1000, 100);

                        // Settings are refreshed first, then team data is initialised and new team
                        // names are downloaded; an exception in any step skips the rest.
                        downloadSettingsOnline(activity);
                        Team.initActiveTeams(activity);
                        Team.downloadNewTeamNames(activity);
                        timer.cancel();
                    } catch (Exception ex) {
                        Globals.log(ex);
                        timer.cancel();
                    }
                    // Sent after success and failure alike, so the UI proceeds with whatever
                    // settings are in place.
                    handler.sendEmptyMessage(0);
                }
            };
            t.start();
        }
        catch (Exception ex){
        }
    }

    /**
     * Reuses the cached settings when they exist, parse to a SettingsOnline that accepts this app
     * version, and are under thirty minutes old. Otherwise it downloads fresh ones with the
     * version code appended.
     */
    private void downloadSettingsOnline(Activity activity) {
        try {
            String settings = "";

            Downloader downloader = new Downloader();

            try
            {
                // A failed cache read is logged and leaves settings empty, which forces a download
                // below.
                settings = downloader.readFromCacheFile(activity, "SETTINGS_ONLINE");
            }
            catch (Exception e) {
                Globals.log(e);
            }


            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            long thirtyMinutesMillis = (long)30 * 60 * 1000;  /* in milliseconds */
            // With no stored time, the default is thirty minutes plus one millisecond after the
            // epoch, so the difference from the current time is far above thirty minutes and a
            // download follows.
            long timeStamp = sp.getLong("SETTINGS_ONLINE_LAST_TIME", thirtyMinutesMillis + 1);

            //free cache after 30 minutes, otherwise read from cache
            long timeDifference = System.currentTimeMillis() - timeStamp;

            //no valid settings in cache or cache older than 30 minutes
            if (settings == null || settings.isEmpty() || !((SettingsOnline) new Gson().fromJson(settings, new TypeToken<SettingsOnline>() {
            }.getType())).settingsForAppVersionOk(activity) || timeDifference >= thirtyMinutesMillis) {

                // add url parameter with app version
                PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                int versionCode = pInfo.versionCode;

                //get from server
                settings = downloader.getFromServer(activity, "998", "&appversion=" + String.valueOf(versionCode));

                // Only a non-empty response is cached, applied and timestamped. If the download
                // returns nothing, the old cache and time stay, so the next call tries again, and
                // no settings are applied in this call.
                if (settings != null && !settings.isEmpty()) {
                    downloader.writeToCacheFile(activity, "SETTINGS_ONLINE", settings);
                    Globals.SetSettingsOnline(settings, activity);
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putLong("SETTINGS_ONLINE_LAST_TIME",System.currentTimeMillis());
                    // commit writes synchronously; this method runs on the background thread
                    // started in downloadSettings.
                    ed.commit();
                }
            }
            else {
                Globals.SetSettingsOnline(settings, activity);
            }
        }
        catch (Exception ex){
            Globals.log(ex);
        }
    }

}
