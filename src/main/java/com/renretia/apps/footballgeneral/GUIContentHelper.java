/*
 * Builds and refreshes the content of the main tabbed screen. It covers startup and teardown hooks
 * for ads, notifications, remote config, update checks and the rotating remove-ads label;
 * rendering of live matches, schedules, team matches, top scorers and grouped standings; and
 * popups, the team spinner and tab styling. Every method is static and the class holds no fields,
 * so shared state lives in Globals and in SharedPreferences keys such as OPEN_APP_COUNT and
 * RATE_APP_SHOWN_BEFORE. OPEN_APP_COUNT is read by showRateTheApp and is raised only by
 * mainOnCreate, on a background thread. Rendering methods clear their target container before
 * inflating rows. Live and schedule filling also have a refresh-only mode that finds existing rows
 * through their view tags.
 */
package com.renretia.apps.footballgeneral;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.GroupStanding;
import com.renretia.apps.footballgeneral.contracts.Live;
import com.renretia.apps.footballgeneral.contracts.RemoteConfigOwnAd;
import com.renretia.apps.footballgeneral.contracts.Schedule;
import com.renretia.apps.footballgeneral.contracts.Standings;
import com.renretia.apps.footballgeneral.contracts.TeamCounter;
import com.renretia.apps.footballgeneral.contracts.TeamMatch;
import com.renretia.apps.footballgeneral.contracts.Topscorer;
import com.renretia.apps.footballgeneral.contracts.TopscorerInfoExtra;
import com.renretia.apps.footballgeneral.helpers.ConfigurationHelper;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class GUIContentHelper {
    //region "Life Cycle: onCreate, onResume, onDestroy, etc."
    public static void mainOnDestroy() {
        // Resets both ad setup flags so that a recreated main activity sets up banner and native
        // ads again. It then destroys all native popups and pending banner requests. Any exception
        // is swallowed without logging.
        try {
            Globals.SetupNativeAdsCalled = false;
            Globals.SetupBannerCalled = false;
            NativePopup.destroyAll(true);
            BannerHelper.killAdRequests();
        } catch (Exception e) {}
    }
    /**
     * Runs when the main activity is created. It clears the ad setup flags, arms the first-time
     * purchase animation, asks for notification permission on Android 13+, makes sure notification
     * channels exist, and then performs the startup steps in the order written. Every step sits in
     * one try block, so an exception in an early step skips every later step, including the update
     * check and file cleanup.
     */
    public static void mainOnCreate(BaseTabActivity activityMain) {
        try {
            Globals.SetupBannerCalled = false;
            Globals.SetupNativeAdsCalled = false;
            InAppPurchaseHelper._firstTimeAnimation = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The permission dialog is requested only when the system does not advise showing
                // a rationale. When a rationale is advised, nothing is requested and no
                // explanation is shown. Request code 0 tags the result.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activityMain, Manifest.permission.POST_NOTIFICATIONS)) {
                    ActivityCompat.requestPermissions(activityMain, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
                }
            }

            // Channels are created only when none exist yet, so later launches leave them as they
            // are.
            if (!Notifier.notificationChannelExists(activityMain))
                Notifier.createChannels(activityMain);

            // Raise open app count
            raiseOpenAppCount(activityMain);
            // Set activity main to app.
            ((MyApplication)activityMain.getApplicationContext()).activityMain = activityMain;
            // Handle back button, Android 13 and later
            onBackAndroid13(activityMain);
            // Remove ads button
            setupRemoveAdsButton(activityMain);
            // Remote config
            initRemoteConfig();
            // Check for app update
            checkAppUpdate(activityMain);
            // Cleanup old notification files
            Notifier.cleanupNotificationFiles(activityMain);
        } catch (Exception e) { Globals.log(e); }
    }
    /**
     * Applies default settings, with no custom fetch interval, and then fetches and activates
     * Remote Config asynchronously. The outcome is only logged: a true result means newly fetched
     * values were activated. Code that reads config values before this completes sees the
     * previously activated values.
     */
    private static void initRemoteConfig() {
        try {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
                try {
                    if (task.isSuccessful()) {
                        Boolean updated = task.getResult();
                        Globals.log("RemoteConfig updated: " + updated);
                    } else {
                        Globals.log("RemoteConfig failed");
                    }
                } catch (Exception e) { Globals.log(e); }
            });
        } catch (Exception e) {
            Globals.log(e);
        }
    }
    /**
     * Wires the remove-ads label to open the purchase screen. It also starts a self-rescheduling
     * loop that swaps the label between the premium text and the title text every 10 seconds: fade
     * out, animate the width to fit the new text, then fade in. The no-argument Handler binds to
     * the calling thread's looper, so this must run on the main thread.
     */
    private static void setupRemoveAdsButton(Activity activity) {
        try {
            RobotoTextView tvRemoveAds = activity.findViewById(R.id.tvRemoveAds);

            tvRemoveAds.setOnClickListener(view -> {
                try {
                    // Create an intent to start PurchaseActivity upon click
                    Intent intent = new Intent(activity, PurchaseActivity.class);
                    // The purchase screen's result comes back to this activity under request code
                    // 12.
                    activity.startActivityForResult(intent, 12);
                } catch (Exception e) {
                    Globals.log(e);
                }
            });

            String premiumText = activity.getString(R.string.remove_ads_premium_no_dash).toUpperCase();
            String titleText = activity.getText(R.string.remove_ads_title).toString().toUpperCase();
            Handler handler = new Handler();
            // Because the flag starts at true, the first swap switches to the title text. Each
            // later swap flips the flag again.
            boolean[] showingPremiumText = {true};  // Array to use in lambda since it needs to be effectively final

            // Define the size transition animation
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The loop ends with its activity.
                        if (activity.isDestroyed())
                            return;
                        // The fade-out, the width change and the fade-in each last 300 ms.
                        // fillAfter keeps the label faded out until the width animation ends and
                        // the new text fades in.
                        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                        fadeOut.setDuration(300);
                        fadeOut.setFillAfter(true);
                        fadeOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                try {
                                    // Picks the text that is not currently flagged and then flips
                                    // the flag. This happens only after the fade-out has finished.
                                    final String newText = showingPremiumText[0] ? titleText : premiumText;
                                    showingPremiumText[0] = !showingPremiumText[0];

                                    // Smooth size transition
                                    int[] widthValues = new int[2];

                                    // The target width is measured with a Paint set up like the
                                    // label (bold Roboto at FontMediumSmall), plus
                                    // ElementMarginDouble on each side. For example, 120 px of
                                    // text with a 16 px margin gives 120 + 16 + 16 = 152 px. The
                                    // label fits exactly only if its real font and padding match
                                    // these values.
                                    int padding = activity.getResources().getDimensionPixelSize(R.dimen.ElementMarginDouble);
                                    Paint paint = new Paint();
                                    RobotoCreator robotoCreator = new RobotoCreator();
                                    paint.setTypeface(robotoCreator.createFont(activity, Typeface.create(Typeface.DEFAULT, Typeface.BOLD)));
                                    paint.setTextSize(activity.getResources().getDimensionPixelSize(R.dimen.FontMediumSmall));

                                    float textWidth = paint.measureText(newText);
                                    // Starting from the current on-screen width keeps the
                                    // animation continuous, even when an earlier cycle left a
                                    // fixed pixel width.
                                    widthValues[0] = tvRemoveAds.getWidth();
                                    widthValues[1] = (int) (textWidth + padding + padding);
                                    ValueAnimator widthAnimator = ValueAnimator.ofInt(widthValues);
                                    widthAnimator.setDuration(300);
                                    widthAnimator.addUpdateListener(valueAnimator -> {
                                        try {
                                            ViewGroup.LayoutParams layoutParams = tvRemoveAds.getLayoutParams();
                                            // The width is written into the layout params and set
                                            // back on every frame, which triggers a relayout each
                                            // time.
                                            layoutParams.width = (int) valueAnimator.getAnimatedValue();
                                            tvRemoveAds.setLayoutParams(layoutParams);
                                        } catch (Exception e) {
                                            Globals.log(e);
                                        }
                                    });
                                    widthAnimator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            try {
                                                // The text changes only after the width has reached
                                                // its target, so the new text appears in a box
                                                // already sized for it.
                                                tvRemoveAds.setText(newText);   // Change text after the animation
                                                AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                                                fadeIn.setDuration(300);
                                                fadeIn.setFillAfter(true);
                                                tvRemoveAds.startAnimation(fadeIn);
                                            } catch (Exception e) {
                                                Globals.log(e);
                                            }
                                        }
                                    });
                                    widthAnimator.start();
                                } catch (Exception e) {
                                    Globals.log(e);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        // The runnable reposts itself after starting the fade, so the cycle
                        // repeats every 10 seconds. The isDestroyed check at the top of run is the
                        // only thing that ends the loop; no code removes the callback from the
                        // handler.
                        tvRemoveAds.startAnimation(fadeOut);
                        // Repeat every 10 seconds
                        handler.postDelayed(this, 10000);
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }
            };

            // Start the runnable after a delay
            handler.postDelayed(runnable, 10000);
        } catch (Exception e) {
            Globals.log(e);
        }
    }
    /**
     * Creates the update manager on the activity and registers the activity's install-state
     * listener before querying, so download progress of a flexible update reaches that listener. A
     * flexible flow starts only when an update is available and flexible updates are allowed.
     * Immediate updates are never requested here. Only a success listener is attached, so a failed
     * info request has no effect.
     */
    private static void checkAppUpdate(BaseTabActivity activity) {
        try {
            activity.appUpdateManager = AppUpdateManagerFactory.create(activity);
            activity.appUpdateManager.registerListener(activity.installStateUpdatedListener);

            Task<AppUpdateInfo> appUpdateInfoTask = activity.appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                try {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        // Request the update.
                        activity.appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.FLEXIBLE,
                                activity,
                                activity.APP_UPDATE_REQUEST_CODE
                        );
                    }
                } catch (Exception e) { Globals.log(e); }
            });
        } catch (Exception e) { Globals.log(e); }
    }
    /**
     * On Android 13 and later, a back gesture at default priority finishes the activity directly.
     * Older versions keep the activity's own back handling.
     */
    private static void onBackAndroid13(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                        () -> {
                            try {
                                activity.finish();
                            } catch (Exception e) {}
                        }
                );
            }
        } catch (Exception ignored) {}
    }
    //endregion

    //region "Generic functions"
    public static void restartApp(Activity activity) {
        // Launches the app's launch intent after 100 ms on the main looper. The current activity
        // is not finished here, so the caller decides what happens to it. Errors from
        // startActivity are swallowed.
        try {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    activity.startActivity(activity.getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(activity.getBaseContext().getPackageName()));
                } catch (Exception e) {}
            }, 100);
        } catch (Exception e) {
            Globals.log(e);
        }
    }
    /**
     * Increments OPEN_APP_COUNT in the default shared preferences on a new thread, with a
     * synchronous commit on that thread. A missing value counts as 0, so the first launch stores
     * 1.
     */
    private static void raiseOpenAppCount(Context appContext) {
        try {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
                        int openAppCount = sharedPrefs.getInt("OPEN_APP_COUNT", 0) + 1;
                        sharedPrefs.edit().putInt("OPEN_APP_COUNT", openAppCount).commit();
                    } catch (Exception e) {}
                }
            };
            thread.start();
        } catch (Exception e) {
            Globals.log(e);
        }
    }
    /**
     * Android 8.0 and later open SettingsActivity; older versions open the Settings class. Both
     * use request code 0.
     */
    public static void launchSettings(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startActivityForResult(new Intent(activity, SettingsActivity.class), 0);
            } else {
                activity.startActivityForResult(new Intent(activity, Settings.class), 0);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }
    /**
     * Returns false and leaves the current layout alone when the online settings are not loaded or
     * do not report the app as too old. Otherwise it replaces the whole content view with the
     * notice layout and makes the notice open this app's store page. A true result tells the
     * caller that the normal screen was not built.
     */
    public static boolean checkVersionExpired(Activity activity) {
        if (Globals.getSettingsOnline(activity) == null)
            return false;

        if (!Globals.getSettingsOnline(activity).appTooOld())
            return false;

        activity.setContentView(R.layout.notice);
        final View rlAppExpired = activity.findViewById(R.id.rlAppExpired);
        rlAppExpired.setOnClickListener(v -> {
            try {
                // The store id comes from the Java package of the activity class. It matches the
                // application id only when the two are the same.
                final String appPackageName = activity.getClass().getPackage().getName();
                String url = "https://play.google.com/store/apps/details?id=" + appPackageName;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(Uri.parse(url));
                activity.startActivity(i);
            } catch (Exception e) {
                Globals.log(e);
            }

        });
        return true;
    }
    //endregion

    //region "View Initiation"
    public static void onClickShareToCalendar(Activity activity, String team1Id, String team2Id, String matchTimeUtc) {
        // Opens the calendar insert screen prefilled with a timed event titled "home - away",
        // using long team names. The parsed match calendar is set to GMT and its instant is copied
        // into a calendar in the phone's zone. getTimeInMillis is zone-independent, so the event
        // begins at that instant. The end is begin + 7,200,000 ms: an 18:00 UTC kickoff ends at
        // 20:00 UTC.
        try {
            String team1 = Team.getTeamLongNameNew(activity, team1Id);
            String team2 = Team.getTeamLongNameNew(activity, team2Id);

            Calendar matchTimeUtcCalendar = Globals.convertStringToCalendar(matchTimeUtc);
            matchTimeUtcCalendar.setTimeZone(TimeZone.getTimeZone("gmt"));

            Calendar calendarPhoneTimeZone = Calendar.getInstance(TimeZone.getDefault());
            calendarPhoneTimeZone.setTime(matchTimeUtcCalendar.getTime());
            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendarPhoneTimeZone.getTimeInMillis())
                    .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false)
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendarPhoneTimeZone.getTimeInMillis() + (1000 * 60 * 60 * 2))
                    .putExtra(CalendarContract.Events.TITLE, team1 + " - " + team2);
            activity.startActivity(intent);
        } catch (Exception e) {
            Globals.log(e);
        }

    }
    /**
     * The team's match list arrives as raw JSON held in a TextView. When that text is empty, the
     * list view is left untouched. Otherwise Gson parses it into TeamMatch items, which are handed
     * to the list filler together with the selected team id.
     */
    public static void fillTeamPage(final Activity activity, TextView tvRawData, ListView teamListView, SwipeRefreshLayout swipeRefreshLayout, final String currentTeam) {
        try {
            if (!tvRawData.getText().toString().equals("")) {
                ArrayList<TeamMatch> items = new Gson().fromJson(new StringReader(tvRawData.getText().toString()),
                        new TypeToken<ArrayList<TeamMatch>>() {}.getType());
                fillTeamListView(activity, teamListView, items, swipeRefreshLayout, currentTeam);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }
    /**
     * Installs the pull-to-refresh guard and sets a new TeamAdapter on the list.
     */
    private static void fillTeamListView(final Activity activity, final ListView lvTeam, ArrayList<TeamMatch> teamListViewitems, SwipeRefreshLayout mySwipeRefreshLayout, String currentTeam) {
        try {
            // Pull-to-refresh is enabled only when the first item is visible and its top is not
            // scrolled above the list's top edge. An empty list counts as being at the top. For
            // example, first visible item 0 with a child top of -12 disables refresh, while a top
            // of 0 enables it.
            lvTeam.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) { }
                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    try {
                        int topRowVerticalPosition =
                                lvTeam.getChildCount() == 0 ? 0 : lvTeam.getChildAt(0).getTop();
                        mySwipeRefreshLayout.setEnabled(firstVisibleItem == 0
                                && topRowVerticalPosition >= 0);
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }
            });

            // A null list keeps whatever adapter is already set; the scroll listener is still
            // replaced.
            if (teamListViewitems != null) {
                TeamAdapter adapter = new TeamAdapter(activity, R.layout.new_teamrow, teamListViewitems, currentTeam);
                lvTeam.setAdapter(adapter);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }
    /**
     * Rebuilds the container with one row per scorer. The rank is shown only where the goal count
     * differs from the previous row, so tied scorers appear under the rank of the first in the
     * tie. Rows get the click listener when one is given, and otherwise a plain list background. A
     * single placeholder entry named "-" produces no row, and when no row is added a "no
     * information" row is shown instead.
     */
    public static void fillTopScorer(Activity activity, final View.OnClickListener onClickListener, LinearLayout container, ArrayList<Topscorer> tops) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            LayoutInflater inflater = activity.getLayoutInflater();
            int itemIndex = 0;
            int counter = 0;

            // Clears rows from a previous fill so that repeated calls do not stack content.
            if (container.getChildCount() >0 ) {
                container.removeViews(0, container.getChildCount());
            }
            container.setVisibility(View.VISIBLE);

            int rankWidth = -1;
            for (int i = 1; i <= tops.size(); i++) {
                View row = inflater.inflate(R.layout.new_topscorerrow, container, false);
                if (onClickListener != null) {
                    row.setOnClickListener(onClickListener);
                } else {
                    row.setBackgroundColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.list_background));
                }

                TextView tv = row.findViewById(R.id.top_number);

                // The rank width is measured once, from a two-digit sample, and applied to every
                // rank cell. This keeps names in one column whether the rank has one or two
                // digits. Measuring with unspecified specs (0, 0) gives the text's natural width.
                if (rankWidth == -1) {
                    tv.setText("88");
                    tv.measure(0, 0);       //must call measure!
                    rankWidth = tv.getMeasuredWidth();    //get width
                }

                // A tied rank is hidden with INVISIBLE rather than GONE, so the cell keeps its
                // width and the row stays aligned. For goals 5, 5, 3 the ranks read 1, blank, 3.
                // itemIndex is always i - 1 here.
                if (itemIndex > 0 && tops.size() > itemIndex && tops.get(itemIndex).getC().equals(tops.get(itemIndex - 1).getC())) {
                    tv.setVisibility(View.INVISIBLE);
                } else {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(String.valueOf(i));
                }

                ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();
                layoutParams.width = rankWidth;
                tv.setLayoutParams(layoutParams);

                if (tops.size() > itemIndex) {
                    // Caps the team name at a quarter of the screen width so that long names do
                    // not push out the goals column. Player id, player name and team id are also
                    // written into extra fields on the row.
                    String teamname = " " + Team.getTeamLongNameNew(activity, tops.get(itemIndex).getE());
                    ((TextView) row.findViewById(R.id.top_teamname)).setMaxWidth((int) (dm.widthPixels * 0.25));
                    ((TextView) row.findViewById(R.id.top_name)).setText(tops.get(itemIndex).getA());
                    ((TextView) row.findViewById(R.id.top_teamname)).setText(teamname);
                    ((TextView) row.findViewById(R.id.top_goals)).setText(tops.get(itemIndex).getC());
                    ((TextView) row.findViewById(R.id.top_player_id)).setText(tops.get(itemIndex).getD());
                    ((TextView) row.findViewById(R.id.top_player_name)).setText(tops.get(itemIndex).getA());
                    ((TextView) row.findViewById(R.id.top_team_id)).setText(tops.get(itemIndex).getE());
                } else {
                    ((TextView) row.findViewById(R.id.top_name)).setText("-");
                    ((TextView) row.findViewById(R.id.top_teamname)).setText("-");
                    ((TextView) row.findViewById(R.id.top_goals)).setText("0");
                }

                ImageView iv = row.findViewById(R.id.top_team_icon);
                // The logo comes from the scorer's team id. When logos are switched off in online
                // settings, the icon is removed from the layout.
                if (Globals.getSettingsOnline(activity).showTeamLogos()) {
                    Team.setTeamLogoFromId(activity, iv, tops.get(itemIndex).getE());
                } else {
                    iv.setVisibility(View.GONE);
                }
                itemIndex++;
                // itemIndex has already been incremented, so this tests whether the first and only
                // item is a "-" placeholder. In that case no row or divider is added and counter
                // stays 0, which triggers the empty row below.
                if (itemIndex == 1 && tops.size() == 1 && tops.get(0).getA().trim().equals("-")) {
                    // Do not add playerrow
                } else {
                    container.addView(row);
                    // Dividers go only between rows, never after the last one.
                    if (i < tops.size()) {
                        GUIGeneralHelper.addDivider(inflater, container, activity);
                    }
                    counter++;
                }
            }
            if (counter == 0) {
                addEmptyRow(inflater, container, activity);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }
    /**
     * Uses the same ranking layout as fillTopScorer, but for team counters. The rank text is
     * hidden when the counter string equals the previous row's, every row gets the click listener,
     * and the team id from getA is stored in an extra field. An empty list produces a single "no
     * information" row.
     */
    public static void fillTopScorerYellowRedAndMore(Activity activity, final View.OnClickListener onClickListener, LinearLayout container, ArrayList<TeamCounter> tops) {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            int counter = 0;

            if (container.getChildCount() >0 ) {
                container.removeViews(0, container.getChildCount());
            }
            container.setVisibility(View.VISIBLE);

            int rankWidth = -1;
            for (int i = 1; i <= tops.size(); i++) {
                LinearLayout row = (LinearLayout) inflater.inflate(R.layout.new_topscorerrowothers, container, false);

                TextView tv = row.findViewById(R.id.top_number);

                if (rankWidth == -1) {
                    tv.setText("88");
                    tv.measure(0, 0);       //must call measure!
                    rankWidth = tv.getMeasuredWidth();    //get width
                }

                // i counts from 1 for the displayed rank, so the current item is at index i - 1
                // and the previous one at i - 2.
                if (i > 1 && tops.get(i - 1).getB().equals(tops.get(i - 2).getB())) {
                    tv.setVisibility(View.INVISIBLE);
                } else {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(String.valueOf(i));
                }

                ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();
                layoutParams.width = rankWidth;
                tv.setLayoutParams(layoutParams);

                ImageView iv = row.findViewById(R.id.top_team_icon);
                if (Globals.getSettingsOnline(activity).showTeamLogos()) {
                    // The logo is looked up by getIdTeam, while the visible name and the stored id
                    // both use getA.
                    Team.setTeamLogoFromId(activity, iv, tops.get(i-1).getIdTeam());
                } else {
                    iv.setVisibility(View.GONE);
                }

                ((TextView) row.findViewById(R.id.top_teamname)).setText(Team.getTeamLongNameNew(activity, tops.get(i-1).getA()));
                ((TextView) row.findViewById(R.id.top_counter)).setText(tops.get(i-1).getB());
                ((TextView) row.findViewById(R.id.top_team_id)).setText(tops.get(i-1).getA());
                row.setOnClickListener(onClickListener);

                container.addView(row);
                if (i < tops.size()) {
                    GUIGeneralHelper.addDivider(inflater, container, activity);
                }
                counter++;
            }
            if (counter == 0) {
                addEmptyRow(inflater, container, activity);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }
    /**
     * Reuses the scorer row layout as a "no information" notice. It gets a rounded background and
     * ElementMargin above and below. Rank, logo and team name are hidden, so only the name field
     * shows the text. Casting the params to LinearLayout.LayoutParams works because the row is
     * inflated against the LinearLayout container.
     */
    private static void addEmptyRow(LayoutInflater inflater, LinearLayout container, Activity mainActivity) {
        try {
            LinearLayout row = (LinearLayout) inflater.inflate(R.layout.new_topscorerrow, container, false);
            row.setBackgroundResource(R.drawable.rounded_list_background);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) row.getLayoutParams();
            int margin = mainActivity.getResources().getDimensionPixelSize(R.dimen.ElementMargin);
            layoutParams.setMargins(0, margin, 0, margin);
            row.setLayoutParams(layoutParams);
            ((TextView) row.findViewById(R.id.top_name)).setText(mainActivity.getText(R.string.txtNoInformation));
            row.findViewById(R.id.top_number).setVisibility(View.GONE);
            row.findViewById(R.id.top_team_icon).setVisibility(View.GONE);
            row.findViewById(R.id.top_teamname).setVisibility(View.GONE);
            container.addView(row);
        } catch (Exception e) {
            Globals.log(e);
        }
    }
    /**
     * Returns a " (#n)" suffix with the team's table position, but only for competitions 2 and 122
     * and only once the team has played at least one match; otherwise it returns an empty string.
     * The first matching standing wins, so a team with 5 played at position 3 gets " (#3)". A
     * played value that is not an integer throws NumberFormatException to the caller.
     */
    private static String getStandingPos(ArrayList<Standings> standings, String idTeam, int competitionId) {
        if (competitionId != 2 && competitionId != 122)
            return "";

        if (standings != null) {
            for (int i = 0; i < standings.size(); i++) {
                int played = Integer.valueOf(standings.get(i).c);
                if (standings.get(i).f.equals(idTeam) && played > 0)
                    return " (#" + standings.get(i).a + ")";
            }
        }

        return "";
    }
    /**
     * Builds an HH:MM:SS countdown for matches that are not finished, postponed or cancelled. Only
     * a negated time difference between 0 and 86,400 seconds gives a result; anything else returns
     * an empty string, and the caller then shows the status text. For example, 5,025 s gives 1 h,
     * (5,025 - 3,600) / 60 = 23 min and 5,025 - 3,600 - 1,380 = 45 s, shown as 01:23:45.
     */
    private static String getCountDown(Live live) {
        if (live.isFinished() || live.isPostponed() || live.isCancelled())
            return "";

        final long secondsDiff = -Globals.getTimeDiffInSeconds(live.getK());
        if (secondsDiff > 86400 || secondsDiff < 0)
            return "";

        long hours = secondsDiff / 3600;
        long minutes = (secondsDiff - (hours * 3600))/60;
        long seconds = secondsDiff - ((hours * 3600) + (minutes * 60));
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }
    /**
     * Updates the ad slot and the tab bar after a tab switch. For pro users the ad container is
     * emptied and hidden. For other users it is made visible again only when the new tab is not 1
     * and the slot already holds a view. The tab icons then switch between filled and outlined
     * drawables, and every tab's tint, label color and active marker are set.
     */
    public static void onTabChanged(Activity activity, TabHost tabHost) {
        try {
            int tab = tabHost.getCurrentTab();

            // START ADS
            RelativeLayout rlAd = activity.findViewById(R.id.ad);
            if (rlAd != null) {
                if (Globals.IsPro) {
                    if (rlAd.getChildCount() > 0) {
                        rlAd.removeAllViews();
                    }
                    rlAd.setVisibility(View.GONE);
                } else {
                    // Hide when livescores tab
                    if (tab != 1) {
                        if (rlAd.getChildCount() > 0) {
                            rlAd.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            // END ADS

            final AppCompatImageView i0 = tabHost.getTabWidget().getChildAt(0).findViewById(R.id.icon);
            // Tab indexes 0 to 4 are read directly, so the tab widget needs at least five
            // children. With fewer, getChildAt returns null and the catch skips all styling.
            final AppCompatImageView i1 = tabHost.getTabWidget().getChildAt(1).findViewById(R.id.icon);
            final AppCompatImageView i2 = tabHost.getTabWidget().getChildAt(2).findViewById(R.id.icon);
            final AppCompatImageView i3 = tabHost.getTabWidget().getChildAt(3).findViewById(R.id.icon);
            final AppCompatImageView i4 = tabHost.getTabWidget().getChildAt(4).findViewById(R.id.icon);

            // Select proper icon for selected tab
            if (tab == 0) {
                // Only the selected tab shows its filled drawable. An index outside 0 to 4 leaves
                // the icons as they are.
                i0.setImageResource(R.drawable.trophy_filled);
                i1.setImageResource(R.drawable.clock_outlined);
                i2.setImageResource(R.drawable.calendar_outlined);
                i3.setImageResource(R.drawable.stats_tournament_outlined);
                i4.setImageResource(R.drawable.team_outlined);
            } else if (tab == 1) {
                i0.setImageResource(R.drawable.trophy_outlined);
                i1.setImageResource(R.drawable.clock_filled);
                i2.setImageResource(R.drawable.calendar_outlined);
                i3.setImageResource(R.drawable.stats_tournament_outlined);
                i4.setImageResource(R.drawable.team_outlined);
            } else if (tab == 2) {
                i0.setImageResource(R.drawable.trophy_outlined);
                i1.setImageResource(R.drawable.clock_outlined);
                i2.setImageResource(R.drawable.calendar_filled);
                i3.setImageResource(R.drawable.stats_tournament_outlined);
                i4.setImageResource(R.drawable.team_outlined);
            } else if (tab == 3) {
                i0.setImageResource(R.drawable.trophy_outlined);
                i1.setImageResource(R.drawable.clock_outlined);
                i2.setImageResource(R.drawable.calendar_outlined);
                i3.setImageResource(R.drawable.stats_tournament_filled);
                i4.setImageResource(R.drawable.team_outlined);
            } else if (tab == 4) {
                i0.setImageResource(R.drawable.trophy_outlined);
                i1.setImageResource(R.drawable.clock_outlined);
                i2.setImageResource(R.drawable.calendar_outlined);
                i3.setImageResource(R.drawable.stats_tournament_outlined);
                i4.setImageResource(R.drawable.team_filled);
            }

            // Indicate selected tab
            for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                final View tabIcon = tabHost.getTabWidget().getChildAt(i);
                final AppCompatImageView img = tabIcon.findViewById(R.id.icon);
                final View v = tabIcon.findViewById(R.id.vActive);
                // The tint is applied to the drawable that was just set on the icon. The selected
                // tab uses the on-dark font color and all others the unselected color. The vActive
                // marker uses INVISIBLE, so it keeps its space in the layout.
                final Drawable drawable = img.getDrawable();

                TextView tv = tabIcon.findViewById(R.id.text);
                int selected = GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_dark);
                int unselected = GUIGeneralHelper.getColorFromAttr(activity, R.attr.tab_unselected);

                if (i == tab) {
                    drawable.setTint(selected);
                    tv.setTextColor(selected);
                    v.setVisibility(View.VISIBLE);
                } else {
                    drawable.setTint(unselected);
                    tv.setTextColor(unselected);
                    v.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }
    /**
     * Writes the bracketed status for a match row. During the first half (7) or second half (9) it
     * shows the running minute; otherwise a countdown when kickoff is within a day; otherwise the
     * plain status text. An empty status text leaves the view untouched, so the row keeps whatever
     * it showed before.
     */
    private static void setStatusText(Activity activity, TextView statusTextView, String statusId, Live live) {
        try {
            String statusText = GUIGeneralHelper.getStatusText(activity, statusId);

            // Do nothing if no text to display
            if (statusText.trim().equals(""))
                return;

            // First half
            if (statusId.equals("7") && !live.getM().equals("")) {
                // Minutes since the first-half start: under 1 shows 1, over 45 shows stoppage time
                // as 45+extra with extra capped at 99, and anything else shows the minute. For
                // example, 48 minutes shows "(status, 45+3')" and 0 minutes shows "(status, 1')".
                long minutes = Globals.getTimeDiffInMinutes(live.getM());
                String infoText = "(" + statusText + ", ";
                if (minutes < 1) {
                    infoText = infoText + "1";
                } else if (minutes > 45) {
                    long extra = minutes - 45;
                    if (extra > 99)
                        extra = 99;
                    infoText = infoText + "45+" + extra;
                } else {
                    infoText = infoText + minutes;
                }

                infoText = infoText + "')";
                statusTextView.setText(infoText);
                return;
            }

            // Second half
            if (statusId.equals("9") && !live.getN().equals("")) {
                // Second-half minutes are counted from the second-half start and offset by 45.
                // Values below 45 show 45, and values over 90 show 90+extra with extra capped at
                // 99. For example, 10 minutes after the restart shows 55, and 50 minutes shows
                // 90+5.
                long minutes = Globals.getTimeDiffInMinutes(live.getN());
                minutes = minutes + 45;

                String infoText = "(" + statusText + ", ";
                if (minutes < 45) {
                    infoText = infoText + 45;
                } else if (minutes > 90) {
                    long extra = minutes - 90;
                    if (extra > 99)
                        extra = 99;
                    infoText = infoText + "90+" + extra;
                } else {
                    infoText = infoText + minutes;
                }

                infoText = infoText + "')";
                statusTextView.setText(infoText);
                return;
            }

            // When a countdown is available, it replaces the status text inside the brackets.
            String countDown = getCountDown(live);
            if (countDown.equals("")) {
                statusTextView.setText("(" + statusText + ")");
            } else {
                statusTextView.setText("(" + countDown + ")");
            }

        } catch (Exception e) {
            Globals.log(e);
        }
    }
    /**
     * Renders live matches into tables grouped by date inside tableLayout, or in update mode
     * refreshes existing rows in place. A full build first loads cached standings for group
     * positions and clears the layout. It then walks the items in order, starting a new table when
     * the phone-local date changes and adding a divider otherwise. Items must be sorted by kickoff
     * to get one table per date. Each row carries its Live item as its tag.
     */
    public static void fillLive(final Activity activity, final View.OnClickListener onClickListener, TableLayout tableLayout, ArrayList<Live> items,
                                   boolean updateTextOnly, int competitionId, boolean fromTimer, Map<String, Boolean> favoritesMap) {
        // The Downloader is used only to read the cached standings file below.
        Downloader d = new Downloader();

        // If just update, do it and return.
        if (updateTextOnly) {
            // if items is empty, then it will do nothing.
            for (int i = 0; i < items.size(); i++) {
                // Update mode checks every item against every row of every table tagged
                // "general_table". Rows are matched by the j match id in their tag. Nothing is
                // added or removed here, so matches that are new to the list need a full build.
                String status = items.get(i).getL();
                for (int j = 0; j < tableLayout.getChildCount(); j++) {
                    if (tableLayout.getChildAt(j).getTag() != null && tableLayout.getChildAt(j).getTag().equals("general_table")) {
                        TableLayout table = (TableLayout) tableLayout.getChildAt(j);
                        for (int k = 0; k < table.getChildCount(); k++) {

                            View rowView = table.getChildAt(k);
                            if (rowView != null && rowView.getTag() != null && rowView.getTag() instanceof Live) {
                                TextView statusTextView = rowView.findViewById(R.id.statusText);
                                String idMatchTmp = ((Live)rowView.getTag()).j;

                                // If same match, alter.
                                if (idMatchTmp != null && idMatchTmp.equals(items.get(i).getJ())) {
                                    ((TextView) rowView.findViewById(R.id.sch_score_home)).setText(items.get(i).getHalfTimeAndLiveScoreHome());
                                    ((TextView) rowView.findViewById(R.id.sch_score_away)).setText(items.get(i).getHalfTimeAndLiveScoreAway());
                                    String timeStr = items.get(i).getQ(activity) + Globals.firstCharToUpper(Globals.convertUtcMatchTimeToPhoneTimeZone_Long(items.get(i).getK()));
                                    ((TextView) rowView.findViewById(R.id.tvMatchTime)).setText(timeStr);

                                    // Update status text
                                    setStatusText(activity, statusTextView, status, items.get(i));

                                    // The tag is replaced with the fresh item so that later
                                    // refreshes compare against current data.
                                    rowView.setTag(items.get(i));

                                    AppCompatImageView iv = rowView.findViewById(R.id.match_favorite);

                                    // The team names are not rewritten in this mode, so
                                    // setFavoriteMarkings reads the existing names, including any
                                    // position suffix, and refreshes their underline and color.
                                    setFavoriteMarkings(activity, competitionId, items.get(i), ((TextView) rowView.findViewById(R.id.sch_team_home)),
                                            ((TextView) rowView.findViewById(R.id.sch_team_away)), iv, favoritesMap);

                                    // The favorite star is made visible for unfinished matches but
                                    // is not hidden for finished ones. This mode adds no click
                                    // listener.
                                    if (!items.get(i).isFinished()) {
                                        iv.setVisibility(View.VISIBLE);
                                    }

                                    toggleAnimation(statusTextView, status);
                                }
                            }
                        }
                    }
                }
            }

            return;
        }

        ArrayList<Standings> standings = null;
        try {
            // Get standings to check for pos in group
            StringReader sr = new StringReader(d.readFromCacheFile(activity, "standingNew"));
            // Parses the cached "standingNew" JSON as a list of groups. With more than one group,
            // all standings are merged and only the first entry per team id is kept, so a team
            // that appears in several groups shows its first group's position. With exactly one
            // group, its list is used directly. Any failure, including an empty group list, leaves
            // standings null, and no positions are shown.
            ArrayList<GroupStanding> groups = (new Gson()).fromJson(sr, new TypeToken<ArrayList<GroupStanding>>() {}.getType());
            if (groups != null) {
                if (groups.size() > 1) {
                    standings = new ArrayList<>();
                    for (int i = 0; i < groups.size(); i++) {
                        Globals.log(groups.get(i).getGroupName(activity));
                        for (int j = 0; j < groups.get(i).getStandings().size(); j++) {
                            boolean exists = false;
                            for (int k = 0; k < standings.size(); k++) {
                                if (standings.get(k).f.equals(groups.get(i).getStandings().get(j).f)) {
                                    exists = true;
                                }
                            }
                            if (!exists) {
                                standings.add(groups.get(i).getStandings().get(j));
                            }
                        }
                    }
                } else {
                    standings = groups.get(0).getStandings();
                }
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
        // End standing to check pos in group

        if (tableLayout.getChildCount() > 0) {
            tableLayout.removeViews(0, tableLayout.getChildCount());
        }
        tableLayout.setVisibility(View.VISIBLE);

        LayoutInflater inflater = activity.getLayoutInflater();
        TableLayout table = null;
        Date previousMatchDate = new Date();
        Date matchTimeInPhoneTimeZone;
        Date lastMatchTimeInPhoneTimeZone;
        previousMatchDate.setTime(946681200); // Sentinel date, so the first match starts a new table
        lastMatchTimeInPhoneTimeZone = new Date();

        if (items.size() > 0) {
            // Keeps the phone-local date of the last item so that competition 62 can drop the
            // bottom margin of the final date's table. With no items it stays as the current date
            // and is not compared.
            lastMatchTimeInPhoneTimeZone = Globals.convertUtcMatchTimeToPhoneTimeZone_Long_AsDate(items.get(items.size() - 1).getK());
        }

        boolean firstTable = true;
        int rowCount = 0;
        for (int i = 0; i < items.size(); i++) {
            Live item = items.get(i);

            matchTimeInPhoneTimeZone = Globals.convertUtcMatchTimeToPhoneTimeZone_Long_AsDate(item.getK());
            // Compares the year, month and day from the deprecated Date getters, which use the
            // default time zone. Any difference starts a new table.
            if (matchTimeInPhoneTimeZone.getYear() == previousMatchDate.getYear() && matchTimeInPhoneTimeZone.getMonth() == previousMatchDate.getMonth()
                    && matchTimeInPhoneTimeZone.getDate() == previousMatchDate.getDate()) {
                // just add divider, same date.
                GUIGeneralHelper.addDivider(inflater, table, activity);
            } else {
                // create tableLayout
                table = (TableLayout) inflater.inflate(R.layout.general_table, tableLayout, false);
                // Each new date table is attached to tableLayout immediately, before its rows are
                // added.
                tableLayout.addView(table);

                // Remove the bottom margin of the last date's table for competition 62
                if (competitionId == 62) {
                    // Only the table holding the last item's date gets a zero bottom margin, and
                    // only for competition 62.
                    if (matchTimeInPhoneTimeZone.getYear() == lastMatchTimeInPhoneTimeZone.getYear()
                            && matchTimeInPhoneTimeZone.getMonth() == lastMatchTimeInPhoneTimeZone.getMonth()
                            && matchTimeInPhoneTimeZone.getDate() == lastMatchTimeInPhoneTimeZone.getDate()) {

                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) table.getLayoutParams();
                        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, 0);
                        table.setLayoutParams(layoutParams);
                    }
                }

                // Only add first time, one ad per page.
                if (firstTable) {
                    // Runs once per full build, right after the first date table is attached to
                    // tableLayout.
                    RemoteConfigOwnAd.add(activity, tableLayout);
                    firstTable = false;
                }

                previousMatchDate = matchTimeInPhoneTimeZone;
            }

            // The row inflates against the current table. That table is already set because the
            // sentinel date makes the first item start a new table.
            View view = inflater.inflate(R.layout.new_matchrow, table, false);
            final TextView tvTime = view.findViewById(R.id.tvMatchTime);

            // Set data
            view.setTag(item);

            // Set status text
            String status = item.getL();
            TextView tvStatusText = view.findViewById(R.id.statusText);
            setStatusText(activity, tvStatusText, status, item);

            // Set time
            String timeStr = item.getQ(activity) + Globals.firstCharToUpper(Globals.convertUtcMatchTimeToPhoneTimeZone_Long(item.getK()));
            tvTime.setText(timeStr);

            // Set Team Logos
            ImageView iv1 = view.findViewById(R.id.sch_team_home_icon);
            ImageView iv2 = view.findViewById(R.id.sch_team_away_icon);
            if (Globals.getSettingsOnline(activity).showTeamLogos()) {
                Team.setTeamLogo(activity, iv1, item.getTeamLogoGuid1());
                Team.setTeamLogo(activity, iv2, item.getTeamLogoGuid2());
            } else {
                iv1.setVisibility(View.GONE);
                iv2.setVisibility(View.GONE);
            }

            // Set Team Names and Score (Half time score and then live score)
            TextView tvTeamHome = view.findViewById(R.id.sch_team_home);
            TextView tvTeamAway = view.findViewById(R.id.sch_team_away);
            // Team names get a " (#n)" suffix for competitions 2 and 122. setFavoriteMarkings
            // later reads the names back from the views, so the suffix is kept and underlined
            // along with the name.
            tvTeamHome.setText(Team.getTeamLongNameNew(activity, item.getB()) + getStandingPos(standings, item.getB(), competitionId));
            ((TextView) view.findViewById(R.id.sch_score_home)).setText(item.getHalfTimeAndLiveScoreHome());
            tvTeamAway.setText(Team.getTeamLongNameNew(activity, item.getC()) + getStandingPos(standings, item.getC(), competitionId));
            ((TextView) view.findViewById(R.id.sch_score_away)).setText(item.getHalfTimeAndLiveScoreAway());

            // Set Favorite
            AppCompatImageView iv = view.findViewById(R.id.match_favorite);

            setFavoriteMarkings(activity, competitionId, item, tvTeamHome, tvTeamAway, iv, favoritesMap);

            // Unfinished matches get a tappable favorite area. After the toggle, the markings are
            // recomputed from the same favorites map, which this handler does not change.
            if (!item.isFinished()) {
                View rlFavoriteMatch = view.findViewById(R.id.rlMatchFavorite);
                rlFavoriteMatch.setOnClickListener(v -> {
                    try {
                        GUIGeneralHelper.onClickFavorite(activity, competitionId, item.j, item.getGameType(), iv);
                        setFavoriteMarkings(activity, competitionId, item, tvTeamHome, tvTeamAway, iv, favoritesMap);
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                });
                iv.setVisibility(View.VISIBLE);
            }

            // On click on the date
            RelativeLayout rlContent = view.findViewById(R.id.llContent);
            // Only the content area carries the caller's listener; the favorite area handles its
            // own taps.
            rlContent.setOnClickListener(onClickListener);

            // Add match
            table.addView(view);
            rowCount++;

            // Check animation
            toggleAnimation(tvStatusText, status);
        }

        // When no row was added, including when items is empty, a single table shows the "no live
        // matches" text.
        if (rowCount == 0) {
            // create tableLayout
            table = (TableLayout) inflater.inflate(R.layout.general_table, tableLayout, false);
            tableLayout.addView(table);
            View view = inflater.inflate(R.layout.general_row, table, false);
            final TextView tvText = view.findViewById(R.id.text);
            tvText.setText(activity.getText(R.string.txtLiveNoMatches));
            table.addView(view);
        }
    }
    /**
     * Colors and underlines the home and away names when their team ids (b and c) map to true in
     * the favorites map. Game type "1" always keeps the names plain. The star shows as checked
     * when NotificationFavorites.getValueFromKey returns false for this match, and as unchecked
     * otherwise. Text is read from the views as a plain string and written back, so suffixes are
     * kept and an old underline disappears once a team is no longer a favorite.
     */
    private static void setFavoriteMarkings(Activity activity, int competitionId, Live item, TextView homeTextView, TextView awayTextView,
                                            AppCompatImageView iv, Map<String, Boolean> map) {
        try {
            int accentColor = GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent);
            int plainColor = GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light);

            String team1 = homeTextView.getText().toString();
            if (item.getGameType().equals("1") || !(map.containsKey(item.b) && map.get(item.b))) {
                homeTextView.setText(team1);
                homeTextView.setTextColor(plainColor);
            } else {
                SpannableString content = new SpannableString(team1);
                content.setSpan(new UnderlineSpan(), 0, team1.length(), 0);
                homeTextView.setText(content);
                homeTextView.setTextColor(accentColor);
            }

            String team2 = awayTextView.getText().toString();
            if (item.getGameType().equals("1") || !(map.containsKey(item.c) && map.get(item.c))) {
                awayTextView.setText(team2);
                awayTextView.setTextColor(plainColor);
            } else {
                SpannableString content = new SpannableString(team2);
                content.setSpan(new UnderlineSpan(), 0, team2.length(), 0);
                awayTextView.setText(content);
                awayTextView.setTextColor(accentColor);
            }

            if (!NotificationFavorites.getValueFromKey(competitionId, item.j, item.getGameType())) {
                iv.setImageResource(R.drawable.favorite_checked);
            } else {
                iv.setImageResource(R.drawable.favorite_unchecked);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }
    /**
     * Calls getFromServer with request type "9" and the match id as the "&idl=" parameter. It
     * returns the response, or an empty string on any exception.
     */
    public static String getMatchInfoExtra(Activity activity, Downloader d, String idMatch) {
        try {
            return d.getFromServer(activity, "9", "&idl=" + idMatch);
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * Opens the favorite-teams screen at most once per install. The asked flag in localPreferences
     * is committed first, so if no team names are loaded at that moment, this method never offers
     * the screen again.
     */
    public static void checkForTeamNotificationsFirstTime(Activity activity) {
        try {
            SharedPreferences settings = activity.getSharedPreferences("localPreferences", activity.MODE_PRIVATE);
            if (!settings.getBoolean("SETTINGS_FAVORITE_TEAMS_ASKED", false)) {
                settings.edit().putBoolean("SETTINGS_FAVORITE_TEAMS_ASKED", true).commit();
                if (Globals.NewTeamNames == null || Globals.NewTeamNames.size() == 0) {
                } else {
                    activity.startActivity(new Intent(activity, FavoriteTeamsActivity.class));
                }
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }
    /**
     * Blinks the status text for statuses 7, 9, 11, 13 and 14, using an endlessly reversing alpha
     * animation with a 300 ms start offset and 100 ms fades. A view that already has an animation
     * gets it reset and restarted from the beginning on every call. Any other status cancels the
     * current animation. Errors are swallowed.
     */
    private static void toggleAnimation(TextView statusTextView, String status) {
        try {

            if (status.equals("7") || status.equals("9") || status.equals("11") || status.equals("13") || status.equals("14")) {
                if (statusTextView.getAnimation() == null) {
                    Animation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setDuration(100); //You can manage the blinking time with this parameter
                    anim.setStartOffset(300);
                    anim.setRepeatMode(Animation.REVERSE);
                    anim.setRepeatCount(Animation.INFINITE);
                    statusTextView.startAnimation(anim);
                } else {
                    if (statusTextView.getAnimation().hasEnded()) {
                        statusTextView.getAnimation().reset();
                        statusTextView.getAnimation().start();
                    } else {
                        statusTextView.getAnimation().cancel();
                        statusTextView.getAnimation().reset();
                        statusTextView.getAnimation().start();
                    }
                }
            } else {
                if (statusTextView.getAnimation() != null) {
                    statusTextView.getAnimation().cancel();
                }
            }
        } catch (Exception e) {}
    }
    //endregion

    //region "Standings"
    public static void expandStandingsInfo(Activity activity) {
        // Toggles every group table between a wide team-name column and the extra info columns by
        // animating LinearLayout weights over 500 ms. Each view picks its direction from its own
        // current weight: a weight above 0.01 counts as expanded names and goes to 0, otherwise it
        // grows to 0.36. The expand flag starts true and becomes false at the first header whose
        // name weight is above 0.01. It then stays false for the row visibility and the arrows.
        try {
            // With a font scale above 125% the played/goals/points columns are toggled too
            float fontScale = ConfigurationHelper.getAllowedFontScale(activity);

            TableLayout tableLayout = activity.findViewById(R.id.tlGroups);
            boolean expand = true;
            int duration = 500;
            for (int i = 0; i < tableLayout.getChildCount(); i++) {
                TableLayout groupTable = tableLayout.getChildAt(i).findViewById(R.id.maintable);
                View nameView = groupTable.findViewById(R.id.teamname);
                View infoView = groupTable.findViewById(R.id.llExpandInfoHeader);

                if (nameView != null && infoView != null) {
                    float from;
                    float to;
                    final float weight = ((LinearLayout.LayoutParams) nameView.getLayoutParams()).weight;
                    if (weight > 0.01) {
                        expand = false;
                        from = 0.36f;
                        to = 0.0f;
                    } else {
                        from = 0.0f;
                        to = 0.36f;
                    }

                    if (fontScale > 1.25) {
                        if (expand) {
                            groupTable.findViewById(R.id.llPlayedGoalsPoints).setVisibility(View.VISIBLE);
                        } else {
                            groupTable.findViewById(R.id.llPlayedGoalsPoints).setVisibility(View.GONE);
                        }
                    }

                    final float from2 = from;
                    final float to2 = to;

                    ValueAnimator anim2 = ValueAnimator.ofFloat(from, to);
                    anim2.setDuration(duration);
                    anim2.setStartDelay(0);
                    anim2.setInterpolator(new AccelerateDecelerateInterpolator());
                    final View finalNameView = nameView;
                    final View finalInfoView = infoView;
                    anim2.addUpdateListener(valueAnimator -> {
                        float nameWeight = (Float) valueAnimator.getAnimatedValue();
                        // The two weights are mirrored: infoWeight = from + to - nameWeight, so
                        // their sum stays at 0.36 for every frame. For example, with from 0.36, to 0 and an
                        // animated value of 0.1, the info header gets 0.26. The row width
                        // therefore never jumps while the team name and info columns trade space.
                        float infoWeight = from2 + to2 - nameWeight;
                        ((LinearLayout.LayoutParams) finalNameView.getLayoutParams()).weight = nameWeight;
                        ((LinearLayout.LayoutParams) finalInfoView.getLayoutParams()).weight = infoWeight;
                        finalNameView.requestLayout();
                        finalInfoView.requestLayout();
                    });
                    anim2.start();
                }

                // Team rows choose their own animation direction from their own weight, but take
                // the played/goals/points visibility from the header's expand flag. Header and
                // rows therefore stay in step only if they start in the same state.
                TableLayout teamRows = tableLayout.getChildAt(i).findViewById(R.id.maintable);
                for (int z = 0; z < teamRows.getChildCount(); z++) {
                    View row = teamRows.getChildAt(z);
                    nameView = row.findViewById(R.id.teamname);
                    infoView = row.findViewById(R.id.llExpandInfo);

                    if (nameView != null && infoView != null) {
                        float from;
                        float to;
                        final float weight = ((LinearLayout.LayoutParams) nameView.getLayoutParams()).weight;
                        if (weight > 0.01) {
                            from = 0.36f;
                            to = 0.0f;
                        } else {
                            from = 0.0f;
                            to = 0.36f;
                        }

                        if (fontScale > 1.25) {
                            if (expand) {
                                row.findViewById(R.id.llPlayedGoalsPoints).setVisibility(View.VISIBLE);
                            } else {
                                row.findViewById(R.id.llPlayedGoalsPoints).setVisibility(View.GONE);
                            }
                        }

                        final float from2 = from;
                        final float to2 = to;

                        ValueAnimator anim2 = ValueAnimator.ofFloat(from, to);
                        anim2.setDuration(duration);
                        anim2.setStartDelay(0);
                        anim2.setInterpolator(new AccelerateDecelerateInterpolator());
                        final View finalNameView = nameView;
                        final View finalInfoView = infoView;
                        anim2.addUpdateListener(valueAnimator -> {
                            float nameWeight = (Float) valueAnimator.getAnimatedValue();
                            float infoWeight = from2 + to2 - nameWeight;
                            ((LinearLayout.LayoutParams) finalNameView.getLayoutParams()).weight = nameWeight;
                            ((LinearLayout.LayoutParams) finalInfoView.getLayoutParams()).weight = infoWeight;
                            finalNameView.requestLayout();
                            finalInfoView.requestLayout();
                        });
                        anim2.start();
                    }
                }
            }

            // onLoad is passed as true, so the arrows flip without the 500 ms delay.
            animateExpandArrows(activity, expand, true);
    } catch (Exception e) { Globals.log(e); }
    }
    public static void animateExpandArrows(Activity activity, boolean expand, boolean onLoad) {
        // Flip both arrows: to 0 degrees when expanding, to 180 degrees otherwise
        try {
            View viewLeft = activity.findViewById(R.id.arrow_left);
            View viewRight = activity.findViewById(R.id.arrow_right);
            float from = 0.0f;
            float to = 180.0f;

            if (expand) {
                from = 180.0f;
                to = 0.0f;
            }

            // Skips the flip when the left arrow already sits at the target angle, comparing
            // rotations truncated to int. Each arrow shrinks to 10% width over 250 ms, rotates
            // within 1 ms while narrow, and widens back over 250 ms. The right arrow is flipped or
            // skipped based only on the left arrow's state.
            if ((int) viewLeft.getRotation() != (int) to) {
                ObjectAnimator collapseAnimator = ObjectAnimator.ofFloat(viewLeft, "scaleX", 1f, 0.1f);
                collapseAnimator.setDuration(250);
                ObjectAnimator expandAnimator = ObjectAnimator.ofFloat(viewLeft, "rotation", from, to);
                expandAnimator.setDuration(1);
                ObjectAnimator uncollapseAnimator = ObjectAnimator.ofFloat(viewLeft, "scaleX", 0.1f, 1f);
                uncollapseAnimator.setDuration(250);

                ObjectAnimator collapseAnimator2 = ObjectAnimator.ofFloat(viewRight, "scaleX", 1f, 0.1f);
                collapseAnimator2.setDuration(250);
                ObjectAnimator expandAnimator2 = ObjectAnimator.ofFloat(viewRight, "rotation", from, to);
                expandAnimator2.setDuration(1);
                ObjectAnimator uncollapseAnimator2 = ObjectAnimator.ofFloat(viewRight, "scaleX", 0.1f, 1f);
                uncollapseAnimator2.setDuration(250);

                AnimatorSet animatorSet = new AnimatorSet();
                // Without onLoad, both sets wait 500 ms, the same duration as the weight animation
                // in expandStandingsInfo.
                if (!onLoad) {
                    animatorSet.setStartDelay(500);
                }
                animatorSet.playSequentially(collapseAnimator, expandAnimator, uncollapseAnimator);
                AnimatorSet animatorSet2 = new AnimatorSet();
                if (!onLoad) {
                    animatorSet2.setStartDelay(500);
                }
                animatorSet2.playSequentially(collapseAnimator2, expandAnimator2, uncollapseAnimator2);

                animatorSet.start();
                animatorSet2.start();
            }
        } catch (Exception e) { Globals.log(e); }
    }
    /**
     * Fills one group's table below its header row. For each standing it builds a row with a
     * position badge colored by section status, logo, team name (highlighted for favorites when
     * highlightTeams is set), movement indicator, played, goal difference, points, won/drawn/lost
     * and goals. A divider is added before the first row and between rows. The Standings item is
     * stored as the row tag only when highlightTeams is false.
     */
    public static void fillStandings(Activity activity, final View.OnClickListener onClickListener, View groupView, ArrayList<Standings> items,
                                       boolean highlightTeams, Map<String, Boolean> favoritesMap) {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            TableLayout table = groupView.findViewById(R.id.maintable);
            // removeViews(1, count - 1) keeps index 0, the header. For a table with 21 children,
            // the 20 rows and dividers after the header are removed.
            if (table.getChildCount() > 0) {
                //Delete all rows except the first one which is a header
                table.removeViews(1, table.getChildCount()-1);
            }
            GUIGeneralHelper.addDivider(inflater, table, activity);

            // Handle section row
            String currentSectionStatusId = "";
            if (items != null && items.size() > 0) {
                currentSectionStatusId = items.get(0).m;
            }
            // With logos off, the header's position column is hidden, matching the rows that hide
            // their logo.
            if (!Globals.getSettingsOnline(activity).showTeamLogos()) {
                table.findViewById(R.id.lStandingHeader).findViewById(R.id.position).setVisibility(View.GONE);
            }

            // For each item, insert a new row
            for (int i = 0; i < items.size(); i++) {
                // Mark new section
                String tmpStatusId = items.get(i).m;
                // currentSectionStatusId follows each item's m value, so every row's badge uses
                // its own status id.
                if (!currentSectionStatusId.equals(tmpStatusId)) {
                    currentSectionStatusId = tmpStatusId;
                }

                View view = inflater.inflate(R.layout.new_standingrow, table, false);
                TextView tvPosition = view.findViewById(R.id.position1);
                tvPosition.setText(items.get(i).a);

                ImageView teamIconImageView = view.findViewById(R.id.stan_team_icon);
                if (Globals.getSettingsOnline(activity).showTeamLogos()) {
                    Team.setTeamLogo(activity, teamIconImageView, items.get(i).getTeamLogoGuid());
                } else {
                    teamIconImageView.setVisibility(View.GONE);
                }

                setStandingPositionColor(currentSectionStatusId, tvPosition);

                TextView tvTeamName = view.findViewById(R.id.teamname);
                String teamName = Team.getTeamLongNameNew(activity, items.get(i).f);
                if (highlightTeams && favoritesMap != null && favoritesMap.containsKey(items.get(i).f) && favoritesMap.get(items.get(i).f)) {
                    int color = GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent);
                    tvTeamName.setTextColor(color);
                    SpannableString content = new SpannableString(teamName);
                    content.setSpan(new UnderlineSpan(), 0, teamName.length(), 0);
                    tvTeamName.setText(content);
                } else {
                    tvTeamName.setText(teamName);
                }

                ImageView imgUpDown = view.findViewById(R.id.updown);
                // Indicators are checked in order: higher, then lower, then even while live. The
                // forward chevron is rotated 270 degrees to point up and 90 degrees to point down.
                // When none applies, the image is cleared with a null bitmap.
                if (items.get(i).isHigher()) {
                    imgUpDown.setImageResource(R.drawable.ic_baseline_arrow_forward_ios_24);
                    imgUpDown.setColorFilter(ContextCompat.getColor(activity, R.color.light_colorMyGreen), android.graphics.PorterDuff.Mode.SRC_IN);
                    imgUpDown.setRotation(270);
                } else if (items.get(i).isLower()) {
                    imgUpDown.setImageResource(R.drawable.ic_baseline_arrow_forward_ios_24);
                    imgUpDown.setColorFilter(ContextCompat.getColor(activity, R.color.light_colorMyRed), android.graphics.PorterDuff.Mode.SRC_IN);
                    imgUpDown.setRotation(90);
                } else if (items.get(i).isEvenLive()) {
                    imgUpDown.setImageResource(R.drawable.ic_baseline_access_time_24);
                    imgUpDown.setColorFilter(ContextCompat.getColor(activity, R.color.light_colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
                } else {
                    imgUpDown.setImageBitmap(null);
                }

                TextView tvMatchesCount = view.findViewById(R.id.matchescount1);
                tvMatchesCount.setText(items.get(i).c);
                TextView tvGoalsDiff = view.findViewById(R.id.goalsdiff1);
                tvGoalsDiff.setText(items.get(i).getD());
                TextView tvPoints = view.findViewById(R.id.points1);
                tvPoints.setText(items.get(i).e);
                TextView teamId = view.findViewById(R.id.teamid);
                teamId.setText(items.get(i).f);

                if (!highlightTeams) {
                    view.setTag(items.get(i));
                }

                TextView tvWon = view.findViewById(R.id.won);
                tvWon.setText(items.get(i).g);
                TextView tvDraw = view.findViewById(R.id.draw);
                tvDraw.setText(items.get(i).h);
                TextView tvLost = view.findViewById(R.id.lost);
                tvLost.setText(items.get(i).i);
                TextView tvGoals = view.findViewById(R.id.goals);
                tvGoals.setText(items.get(i).getGoalsForAndAgainst());

                view.setOnClickListener(onClickListener);
                table.addView(view);
                if (i < items.size() - 1) {
                    GUIGeneralHelper.addDivider(inflater, table, activity);
                }

            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }
    /**
     * Maps a section status id to the background of the position badge. Ids not listed, such as
     * "0" and "22", fall back to grey. fillStandingInfoExplanation uses this same method for its
     * legend, so legend and table badges always share colors.
     */
    private static void setStandingPositionColor(String statusId, TextView tvPosition) {
        try {
            if (statusId == null || statusId.equals(""))
                tvPosition.setBackgroundResource(R.drawable.circle_background_grey);
            if (statusId.equals("1"))
                tvPosition.setBackgroundResource(R.drawable.circle_background_green2);
            else if (statusId.equals("2"))
                tvPosition.setBackgroundResource(R.drawable.circle_background_green);
            else if (statusId.equals("3"))
                tvPosition.setBackgroundResource(R.drawable.circle_background_blue2);
            else if (statusId.equals("4"))
                tvPosition.setBackgroundResource(R.drawable.circle_background_purple_light);
            else if (statusId.equals("5"))
                tvPosition.setBackgroundResource(R.drawable.circle_background_red);
            else if (statusId.equals("6"))
                tvPosition.setBackgroundResource(R.drawable.circle_background_red2);
            else if (statusId.equals("7")) // Up
                tvPosition.setBackgroundResource(R.drawable.circle_background_green2);
            else if (statusId.equals("8")) // Up play off
                tvPosition.setBackgroundResource(R.drawable.circle_background_green);
            else if (statusId.equals("9")) // High (play offs)
                tvPosition.setBackgroundResource(R.drawable.circle_background_yellow);
            else if (statusId.equals("10"))
                tvPosition.setBackgroundResource(R.drawable.circle_background_blue2);
            else if (statusId.equals("11"))
                tvPosition.setBackgroundResource(R.drawable.circle_background_red);
            else if (statusId.equals("12"))
                tvPosition.setBackgroundResource(R.drawable.circle_background_red2);
            else if (statusId.equals("13"))
                tvPosition.setBackgroundResource(R.drawable.circle_background_red);
            else if (statusId.equals("19"))
                tvPosition.setBackgroundResource(R.drawable.circle_background_purple);
            else if (statusId.equals("20"))
                tvPosition.setBackgroundResource(R.drawable.circle_background_green2);
            else if (statusId.equals("21"))
                tvPosition.setBackgroundResource(R.drawable.circle_background_blue);
            else if (statusId.equals("23"))
                tvPosition.setBackgroundResource(R.drawable.circle_background_green);
            else if (statusId.equals("24"))
                tvPosition.setBackgroundResource(R.drawable.circle_background_yellow2);
            else if (statusId.equals("25"))
                tvPosition.setBackgroundResource(R.drawable.circle_background_purple);
            else if (statusId.equals("26"))
                tvPosition.setBackgroundResource(R.drawable.circle_background_blue);
            else if (statusId.equals("30"))
                tvPosition.setBackgroundResource(R.drawable.circle_background_green2);
            else if (statusId.equals("40"))
                tvPosition.setBackgroundResource(R.drawable.circle_background_purple);
            else if (statusId.equals("41"))
                tvPosition.setBackgroundResource(R.drawable.circle_background_blue2);
            else
                tvPosition.setBackgroundResource(R.drawable.circle_background_grey);

        } catch (Exception e) {
            Globals.log(e);
        }
    }
    //endregion

    //region "Schedule"
    private static int getIndexOfFirstItemWithRound(ArrayList<Schedule> items, int round) {
        // Linear search for the first schedule item whose round equals the given round. When none
        // matches, or the search throws, it returns 0, and the schedule then starts at the first
        // item.
        try {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getRoundAsInt() == round) {
                    return i;
                }
            }
        } catch (Exception e) {
            Globals.log(e);
        }
        return 0;
    }
    /**
     * Renders matchDays consecutive schedule items, starting at the first item of the requested
     * round. Each iteration adds one row, so matchDays counts rows, not days. Rows are grouped
     * into one table tagged "MatchDayTable" per phone-local date. In flag mode only the favorite
     * stars in existing rows are refreshed. Reading past the end of items throws, and the catch
     * keeps the rows already built.
     */
    public static void fillSchedule(Activity activity, final View.OnClickListener onClickListener, int matchDays, TableLayout tableLayout, ArrayList<Schedule> items,
                                                int round, boolean justUpdateFlagsAndLogos) {
        try {
            int itemIndex;
            // Flag mode finds rows through their Schedule tags inside "MatchDayTable" tables.
            // Favorites are keyed on competition 3, the match id from getB and game type "1", the
            // same key the star's click handler uses below.
            if (justUpdateFlagsAndLogos) {
                // Update fav-flags
                for (int j = 0; j < matchDays; j++) {

                    for (int i = 0; i < tableLayout.getChildCount(); i++) {
                        if (tableLayout.getChildAt(i).getTag().equals("MatchDayTable")) {
                            TableLayout table = (TableLayout) tableLayout.getChildAt(i);
                            for (int z = 0; z < table.getChildCount(); z++) {
                                if (table.getChildAt(z).getTag() instanceof Schedule) {
                                    Schedule schedule = (Schedule) table.getChildAt(z).getTag();
                                    AppCompatImageView iv = table.getChildAt(z).findViewById(R.id.match_favorite);
                                    if (!NotificationFavorites.getValueFromKey(3, schedule.getB(), "1")) {
                                        iv.setImageResource(R.drawable.favorite_checked);
                                    } else {
                                        iv.setImageResource(R.drawable.favorite_unchecked);
                                    }
                                }
                            }
                        }

                    }
                }
                return;
            }

            LayoutInflater inflater = activity.getLayoutInflater();
            int counter;
            itemIndex = 0;
            if (tableLayout.getChildCount() >0 ) {
                tableLayout.removeViews(0, tableLayout.getChildCount());
            }
            tableLayout.setVisibility(View.VISIBLE);

            // Start at the first item of the given round
            itemIndex = getIndexOfFirstItemWithRound(items, round);

            TableLayout table = null;
            Date previousMatchDate = new Date();
            previousMatchDate.setTime(946681200); // Sentinel date, so the first match starts a new table

            for (int i = 0; i < matchDays; i++) {
                // counter holds the index of the current row's item. It is used only for the
                // empty-match check.
                counter = itemIndex;

                Date matchDate = Globals.convertUtcMatchTimeToPhoneTimeZone_Long_AsDate(items.get(itemIndex).getF());
                if (matchDate.getYear() == previousMatchDate.getYear() && matchDate.getMonth() == previousMatchDate.getMonth()
                        && matchDate.getDate() == previousMatchDate.getDate()) {
                    // just add divider, same date.
                    GUIGeneralHelper.addDivider(inflater, table, activity);
                } else {
                    // Date change, create tableLayout
                    table = (TableLayout) inflater.inflate(R.layout.general_table, tableLayout, false);
                    table.setTag("MatchDayTable");
                    tableLayout.addView(table);

                    previousMatchDate = matchDate;
                }

                View view = inflater.inflate(R.layout.new_matchrow, table, false);

                final TextView tvTime = view.findViewById(R.id.tvMatchTime);
                String time = Globals.convertUtcMatchTimeToPhoneTimeZone_Long(items.get(itemIndex).getF());

                // Set Time
                tvTime.setText(Globals.firstCharToUpper(time));

                // Set Team names
                ((TextView) view.findViewById(R.id.sch_team_home)).setText((Team.getTeamLongNameNew(activity, items.get(itemIndex).getJ())));
                ((TextView) view.findViewById(R.id.sch_team_away)).setText((Team.getTeamLongNameNew(activity, items.get(itemIndex).getK())));

                // Set score (half time score and then live score)
                ((TextView) view.findViewById(R.id.sch_score_home)).setText(items.get(itemIndex).getHalfTimeAndLiveScoreHome());
                ((TextView) view.findViewById(R.id.sch_score_away)).setText(items.get(itemIndex).getHalfTimeAndLiveScoreAway());

                // Set Match Data
                view.setTag(items.get(itemIndex));

                // Set Team Logos
                ImageView sch_team_home_icon = view.findViewById(R.id.sch_team_home_icon);
                ImageView sch_team_away_icon = view.findViewById(R.id.sch_team_away_icon);

                View rlFavoriteMatch;
                // Finished matches show the status text for id "6" and get no favorite control.
                // Other matches get a visible star and a click handler bound to their own schedule
                // item.
                if (items.get(itemIndex).isFinished()) {
                    String statusText = "(" + GUIGeneralHelper.getStatusText(activity, "6") + ")";
                    // Set Status text
                    ((TextView) view.findViewById(R.id.statusText)).setText(statusText);
                } else {
                    final Schedule schedule = items.get(itemIndex);
                    final AppCompatImageView iv = view.findViewById(R.id.match_favorite);
                    rlFavoriteMatch = view.findViewById(R.id.rlMatchFavorite);
                    rlFavoriteMatch.setOnClickListener(view2 -> {
                        try {
                            GUIGeneralHelper.onClickFavorite(activity, 3, schedule.getB(), "1", iv);
                        } catch (Exception e) {
                            Globals.log(e);
                        }
                    });

                    if (!NotificationFavorites.getValueFromKey(3, schedule.getB(), "1"))
                        iv.setImageResource(R.drawable.favorite_checked);
                    else
                        iv.setImageResource(R.drawable.favorite_unchecked);
                    iv.setVisibility(View.VISIBLE);
                }

                if (Globals.getSettingsOnline(activity).showTeamLogos()) {
                    Team.setTeamLogo(activity, sch_team_home_icon, items.get(itemIndex).getTeamLogoGuid1());
                    Team.setTeamLogo(activity, sch_team_away_icon, items.get(itemIndex).getTeamLogoGuid2());
                } else {
                    sch_team_home_icon.setVisibility(View.GONE);
                    sch_team_away_icon.setVisibility(View.GONE);
                }

                // Set Tv Logo
                if (items.get(itemIndex).getI() != null && !items.get(itemIndex).getI().equals("") && !items.get(itemIndex).getI().equals("-1")) {
                    if (!items.get(itemIndex).isFinished()) {
                        ImageView iv = view.findViewById(R.id.sch_tv);
                        iv.setVisibility(View.VISIBLE);
                        TV.setTvLogo(iv, items.get(itemIndex).getI());
                    }
                }

                if (items.get(itemIndex).getTV2() != null && !items.get(itemIndex).getTV2().equals("") && !items.get(itemIndex).getTV2().equals("-1")) {
                    if (!items.get(itemIndex).isFinished()) {
                        ImageView iv = view.findViewById(R.id.sch_tv_2);
                        iv.setVisibility(View.VISIBLE);
                        TV.setTvLogo(iv, items.get(itemIndex).getTV2());
                    }
                }

                // On click on the date
                RelativeLayout rlContent = view.findViewById(R.id.llContent);
                rlContent.setOnClickListener(onClickListener);

                // Empty match should be invisible
                if (items.get(counter).getB().equals("0")) {
                    view.setVisibility(View.GONE);
                }

                // Add match
                table.addView(view);

                itemIndex++;
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }
    //endregion

    public static void showRateTheApp(Activity activity) {
        // For non-pro users the review prompt appears only if it was never shown before and the
        // open count exceeds the launch threshold from online settings. With a threshold of 5, the
        // fifth open is skipped and the sixth can show it. Pro users skip both checks and reach
        // the dialog on every call.
        try {
            if (!Globals.IsPro) {
                final int rateAppLaunchCount = Globals.getSettingsOnline(activity).getRateTheAppLaunchCount();
                // Get app count
                final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
                final int openAppCount = sharedPrefs.getInt("OPEN_APP_COUNT", 0);

                // Skip if shown before or the app has not been opened often enough
                if (sharedPrefs.getBoolean("RATE_APP_SHOWN_BEFORE", false) || openAppCount <= rateAppLaunchCount) {
                    return;
                }
            }

            showRateTheAppDialog(activity);
        } catch (Exception e) {}
    }
    public static void showRateTheAppDialog(Activity activity) {
        try {
            // Requests review info from the in-app review API. On completion it commits
            // RATE_APP_SHOWN_BEFORE before launching the flow, so the flag is set even when the
            // request failed and getResult throws. BackFromRateDialog is set when the flow
            // completes. The review API does not report whether a dialog was actually displayed.
            final ReviewManager manager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                try {
                    final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
                    sharedPrefs.edit().putBoolean("RATE_APP_SHOWN_BEFORE", true).commit();

                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(task2 -> {
                        Globals.BackFromRateDialog = true;
                    });
                } catch (Exception e) {
                    Globals.log(e);
                }
            });
        } catch (Exception e) {
            Globals.log(e);
        }

    }
    /**
     * Returns at once when the caller already has an adapter. Otherwise it builds one item per id
     * in the ";"-separated active team list, each with its long name and the logo guid of the
     * first cached standing with that id, or an empty guid when none matches. A saved TEAM_ID is
     * restored by selecting its position. With no saved id, the first item's id is stored and the
     * selection is left unchanged.
     */
    public static void createSpinner(BaseTabActivity activity, AdapterView.OnItemSelectedListener onItemSelectedListener, TeamSpinnerAdapter teamSpinnerAdapter) {
        if (teamSpinnerAdapter != null)
            return;

        try {
            Spinner spinner = activity.getTabHost().getCurrentView().findViewById(R.id.spinner_teams);

            String[] teamIds = Team.getActiveTeamIds(activity).split(";");

            // Get logos
            List<Standings> standings = new ArrayList<>();

            // Standings from all groups are flattened into one list, duplicates included. The logo
            // lookup below stops at the first match.
            StringReader sr = new StringReader(FileUtilities.readFromCacheFile(activity, "standingNew"));
            ArrayList<GroupStanding> items = (new Gson()).fromJson(sr, new TypeToken<ArrayList<GroupStanding>>() {}.getType());
            for (GroupStanding group : items) {
                for (Standings standing : group.getStandings()) {
                    standings.add(standing);
                }
            }

            List<TeamSpinnerItem> myItemList = new ArrayList<>();
            for (int i = 0; i < teamIds.length; i++) {
                String teamName = Team.getTeamLongNameNew(activity, teamIds[i]);
                String logoGuid = "";
                for (Standings standing : standings) {
                    if (standing.getIdTeam().equals(teamIds[i])) {
                        logoGuid = standing.getTeamLogoGuid();
                        break;
                    }
                }
                myItemList.add(new TeamSpinnerItem(teamIds[i], teamName, logoGuid));
            }

            TeamSpinnerAdapter adapter = new TeamSpinnerAdapter(activity, myItemList);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(onItemSelectedListener);

            SharedPreferences sp = activity.getSharedPreferences("SPINNER_SELECTED_TEAM", activity.MODE_PRIVATE);
            String teamId = sp.getString("TEAM_ID", "");
            if (teamId.equals(""))
            {
                TeamSpinnerItem myTeamItem = (TeamSpinnerItem) spinner.getItemAtPosition(0);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("TEAM_ID", myTeamItem.team_id);
                editor.commit();
            } else {
                for (int i = 0; i < spinner.getCount(); i++) {
                    TeamSpinnerItem myTeam = (TeamSpinnerItem) spinner.getItemAtPosition(i);

                    if (myTeam.team_id.equals(teamId)) {
                        spinner.setSelection(i, true);
                        break;
                    }
                }
            }
        } catch (Exception e) {}
    }
    /**
     * Looks up getInstallerPackageName through reflection and calls it twice. It returns false
     * when no installer is recorded or when the installer is not "com.android.vending". In every
     * other case it returns true, including when reflection throws.
     */
    private static boolean verifyInstaller(Context context) {
        try {
            Class clazz = Class.forName("android.content.pm.PackageManager");
            Method method = clazz.getMethod("getInstallerPackageName", new Class[]{String.class});
            Object installerApp = method.invoke(context.getPackageManager(), new Object[]{context.getPackageName()});
            if (installerApp == null)
                return false;

            if (!method.invoke(context.getPackageManager(), new Object[]{context.getPackageName()}).toString().equals("com.android.vending"))
                return false;
        } catch (Exception e) {}

        return true;
    }
    /**
     * Adjusts bars that belong to particular tabs. The standings bottom bar shows only on tab 0,
     * the top navigation only on tab 3 with extended top enabled, and the team spinner is built on
     * tab 4 when the team box exists in the current tab's view. Views that are missing are
     * skipped, and errors are swallowed.
     */
    public static void toggleBlitz(BaseTabActivity activity, int currentTab, TeamSpinnerAdapter teamSpinnerAdapter, AdapterView.OnItemSelectedListener onItemSelectedListener) {
        try {
            View llStandingBottom = activity.findViewById(R.id.llStandingBottom);
            View topNavigationLl = activity.getTabHost().getCurrentView().findViewById(R.id.topNavigation);
            LinearLayout llBoxTeamLayout = activity.getTabHost().getCurrentView().findViewById(R.id.llBoxTeamLayout);

            if (llStandingBottom != null) {
                if (currentTab != 0) {
                    llStandingBottom.setVisibility(View.GONE);
                } else {
                    llStandingBottom.setVisibility(View.VISIBLE);
                }
            }


            if (topNavigationLl != null) {
                if (currentTab == 3 && Globals.UseExtendedTop) {
                    topNavigationLl.setVisibility(View.VISIBLE);
                } else {
                    topNavigationLl.setVisibility(View.GONE);
                }
            }

            if (llBoxTeamLayout != null) {
                if (currentTab == 4) {
                    createSpinner(activity, onItemSelectedListener, teamSpinnerAdapter);
                }
            }

        } catch (Exception e) {
        }
    }
    /**
     * Parses a scorer's goal events from JSON and shows them in a popup with the player name and
     * team logo as header. Each event row has the local match date, a penalty note for incident
     * type 8, and home and away names and logos. Dividers are hidden between events with the same
     * match start and after the last event. Tapping the list dismisses the popup.
     */
    public static void showTopScorerInfoExtraPopup(String jsontext, final Activity activity, View v, String teamId, String playerName) {
        try {
            Type type = new TypeToken<ArrayList<TopscorerInfoExtra>>(){}.getType();
            ArrayList<TopscorerInfoExtra> infos = new Gson().fromJson(jsontext, type);

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout popupView = (LinearLayout) inflater.inflate(R.layout.popup_topscorer, null);

            // Set title
            TextView tvTitle = popupView.findViewById(R.id.tvPlayerName);
            AppCompatImageView ivTeamIcon = popupView.findViewById(R.id.ivTeamIcon);
            LinearLayout llPopupTopscorers = popupView.findViewById(R.id.llPopupTopScorer);

            Team.setTeamLogoFromId(activity, ivTeamIcon, teamId);

            tvTitle.setText(playerName);
            boolean hasInfos = false;
            if (infos.isEmpty()) {
            } else {
                hasInfos = true;
                for (int i=0; i < infos.size(); i++) {
                    TopscorerInfoExtra inf = infos.get(i);

                    // Create view and add match to activity manually
                    LinearLayout event = (LinearLayout) inflater.inflate(R.layout.popup_topscorer_item, null);
                    TextView tvTime = event.findViewById(R.id.tvMatchTime);
                    TextView tvPenalty = event.findViewById(R.id.tvPenalty);
                    AppCompatImageView iv1 = event.findViewById(R.id.team_home_icon);
                    AppCompatImageView iv2 = event.findViewById(R.id.team_away_icon);
                    TextView tvTeamNameHome = event.findViewById(R.id.tvTeamNameHome);
                    TextView tvTeamNameAway = event.findViewById(R.id.tvTeamNameAway);

                    // Dots are stripped from the start string only for display. The divider check
                    // below compares the unstripped values.
                    String matchStartTimeStr = Globals.convertUtcMatchDateToPhoneTimeZone_Short(inf.getMatchStart().replace(".", ""));

                    tvTime.setText(matchStartTimeStr);
                    if (inf.getIncidentType() == 8) {
                        String penaltyText = String.format("(%s)", activity.getString(R.string.txtPenalty).toLowerCase());
                        tvPenalty.setText(penaltyText);
                    }
                    tvTeamNameHome.setText(Team.getTeamLongNameNew(activity, inf.getIdTeamHome()));
                    tvTeamNameAway.setText(Team.getTeamLongNameNew(activity, inf.getIdTeamAway()));

                    if (Globals.getSettingsOnline(activity).showTeamLogos()) {
                        Team.setTeamLogoFromId(activity, iv1, inf.getIdTeamHome());
                        Team.setTeamLogoFromId(activity, iv2, inf.getIdTeamAway());
                    } else {
                        iv1.setVisibility(View.GONE);
                        iv2.setVisibility(View.GONE);
                    }

                    // Hide divider?
                    if (i < infos.size() - 1 && infos.get(i+1).getMatchStart().equals(inf.getMatchStart())) {
                        event.findViewById(R.id.divider).setVisibility(View.GONE);
                    }

                    // Hide last divider
                    if (i == infos.size() - 1) {
                        event.findViewById(R.id.divider).setVisibility(View.GONE);
                    }

                    // Add event
                    llPopupTopscorers.addView(event);
                }
            }

            Long nativeAdId = -1L;
            if (!hasInfos) {
                LinearLayout event = (LinearLayout) inflater.inflate(R.layout.popup_live_item, null);
                ((TextView)event.findViewById(R.id.tvTitle)).setText(activity.getText(R.string.txtNoInformation));
                llPopupTopscorers.addView(event);
            } else {
                nativeAdId = NativePopup.addNativeAd(activity, popupView.findViewById(R.id.native_ad), false);
                // A result of -1 means no ad was added, and the divider before the ad slot is then
                // hidden. The id, or -1, is passed to the popup together with the view.
                if (nativeAdId == -1) {
                    // Failed to add, hide divider
                    View divider = popupView.findViewById(R.id.divider_before_native_ad);
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                }
            }

            final MyPopup popupWindow = new MyPopup(activity, popupView, nativeAdId, null);
            llPopupTopscorers.setOnClickListener(v1 -> popupWindow.dismiss());
            popupWindow.show(v, 0.95f, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        } catch (Exception e) {
            Globals.log(e);
        }
    }
    /**
     * Uses the same popup pattern for a team's counter list. The header shows the team logo and
     * name. There is one row per entry, with the entry's getIdTeam text as the player name and its
     * counter. The last divider is hidden, and a native ad is added only when entries exist.
     */
    public static void showTeamCounterPopup(String jsontext, final Activity activity, View v, String teamId) {
        try {
            Type type = new TypeToken<ArrayList<TeamCounter>>(){}.getType();
            ArrayList<TeamCounter> infos = new Gson().fromJson(jsontext, type);

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout popupView = (LinearLayout) inflater.inflate(R.layout.popup_teamcounter, null);

            LinearLayout llPopupTeamCounter = popupView.findViewById(R.id.llPopupTeamCounter);

            AppCompatImageView ivTeamIcon = popupView.findViewById(R.id.ivTeamIcon);
            Team.setTeamLogoFromId(activity, ivTeamIcon, teamId);

            TextView tvTeamName = popupView.findViewById(R.id.tvTeamName);
            tvTeamName.setText(Team.getTeamLongNameNew(activity, teamId));

            boolean hasInfos = false;
            if (!infos.isEmpty()) {
                hasInfos = true;
                for (int i = 0; i < infos.size(); i++) {
                    TeamCounter inf = infos.get(i);

                    // Create view and add match to activity manually
                    LinearLayout event = (LinearLayout) inflater.inflate(R.layout.popup_teamcounter_item, null);
                    TextView tvPlayerName = event.findViewById(R.id.tvPlayerName);
                    TextView tvCounter = event.findViewById(R.id.tvCounter);

                    tvPlayerName.setText(inf.getIdTeam());
                    tvCounter.setText(inf.getCounter());

                    // Hide last divider
                    if (i == infos.size() - 1) {
                        event.findViewById(R.id.divider).setVisibility(View.GONE);
                    }

                    // Add event
                    llPopupTeamCounter.addView(event);
                }
            }

            Long nativeAdId = -1L;
            if (!hasInfos) {
                LinearLayout event = (LinearLayout) inflater.inflate(R.layout.popup_live_item, null);
                ((TextView)event.findViewById(R.id.tvTitle)).setText(activity.getText(R.string.txtNoInformation));
                llPopupTeamCounter.addView(event);
            } else {
                nativeAdId = NativePopup.addNativeAd(activity, popupView.findViewById(R.id.native_ad), false);
                if (nativeAdId == -1) {
                    // Failed to add, hide divider
                    View divider = popupView.findViewById(R.id.divider_before_native_ad);
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                }
            }

            final MyPopup popupWindow = new MyPopup(activity, popupView, nativeAdId, null);
            llPopupTeamCounter.setOnClickListener(v1 -> popupWindow.dismiss());
            popupWindow.show(v, 0.95f, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        } catch (Exception e) {
            Globals.log(e);
        }
    }
    /**
     * Returns the legend text for a section status id. Null, empty, "22" and unknown ids all give
     * an empty string. Ids "3" and "21" share the same text but get different badge colors. Ids
     * "10" to "13" are converted with toString, which drops any styling in the string resource.
     */
    private static CharSequence getStandingInfoTextFromIdLong(Activity mainActivity, String sectionIdStatus) {
        if (sectionIdStatus == null || sectionIdStatus.equals(""))
        {
            return "";
        }

        if (sectionIdStatus.equals("1"))
        {
            return mainActivity.getText(R.string.txtStandingCLLong);
        }

        if (sectionIdStatus.equals("2"))
        {
            return mainActivity.getText(R.string.txtStandingCLKvalLong);
        }

        if (sectionIdStatus.equals("3"))
        {
            return mainActivity.getText(R.string.txtStandingELLong);
        }

        if (sectionIdStatus.equals("4"))
        {
            return mainActivity.getText(R.string.txtStandingELKvalLong);
        }

        if (sectionIdStatus.equals("5"))
        {
            return mainActivity.getText(R.string.txtStandingOutLong);
        }

        if (sectionIdStatus.equals("6"))
        {
            return mainActivity.getText(R.string.txtStandingOutPlayOffLong);
        }

        if (sectionIdStatus.equals("7")) // Up
        {
            return mainActivity.getText(R.string.txtStandingUpLong);
        }

        if (sectionIdStatus.equals("8")) // Up play off
        {
            return mainActivity.getText(R.string.txtStandingUpPlayOffLong);
        }

        if (sectionIdStatus.equals("9")) // High (play offs)
        {
            return mainActivity.getText(R.string.txtStandingELPlayOffLong);
        }

        if (sectionIdStatus.equals("10"))
        {
            return mainActivity.getText(R.string.txtStandingMSPILLong).toString();
        }

        if (sectionIdStatus.equals("11"))
        {
            return mainActivity.getText(R.string.txtStandingGRP1Long).toString();
        }

        if (sectionIdStatus.equals("12"))
        {
            return mainActivity.getText(R.string.txtStandingGRP2Long).toString();
        }

        if (sectionIdStatus.equals("13"))
        {
            return mainActivity.getText(R.string.txtStandingQUALGRPLong).toString();
        }

        if (sectionIdStatus.equals("19"))
        {
            return mainActivity.getText(R.string.spinnerQuarter);
        }

        if (sectionIdStatus.equals("20"))
        {
            return mainActivity.getText(R.string.txtStandingEightLong);
        }

        if (sectionIdStatus.equals("21"))
        {
            return mainActivity.getText(R.string.txtStandingELLong);
        }

        if (sectionIdStatus.equals("22"))
        {
            return "";
        }

        if (sectionIdStatus.equals("23"))
        {
            return mainActivity.getText(R.string.txtStandingSixteenLong);
        }

        if (sectionIdStatus.equals("24"))
        {
            return mainActivity.getText(R.string.txtStandingUECLQLong);
        }

        if (sectionIdStatus.equals("25"))
        {
            return mainActivity.getText(R.string.txtStandingUECLLong);
        }

        if (sectionIdStatus.equals("26"))
        {
            return mainActivity.getText(R.string.txtStandingUECLPOLong);
        }

        if (sectionIdStatus.equals("30"))
        {
            return mainActivity.getText(R.string.txtStandingNextStage);
        }

        if (sectionIdStatus.equals("40"))
        {
            return mainActivity.getText(R.string.txtAFCChampionsLeague);
        }

        if (sectionIdStatus.equals("41"))
        {
            return mainActivity.getText(R.string.txtAFCCup);
        }

        return "";
    }
    private static void showOrHideCLELButtons(boolean show, View parent) {
        // Show the groups button when requested and present
        if (!show)
            return;

        try {
            // Nothing is hidden here. When show is false or the parent has no such button, the
            // button keeps its current visibility.
            if (parent.findViewById(R.id.btnCLELGroups) == null)
                return;

            parent.findViewById(R.id.btnCLELGroups).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Globals.log(e);
        }
    }
    /**
     * Parses group standings from JSON, renders each group into tableLayout through fillStandings,
     * and then fills the legend from the section statuses of all groups. Null or empty JSON
     * returns before anything changes. The more-apps link is hidden first and shown again only
     * under the conditions checked below. The first group gets no top margin and the others get
     * ElementMargin. Non-pro users may then get the rate prompt.
     */
    public static void fillMultipleStanding(Activity activity, final View.OnClickListener onClickListener, TableLayout tableLayout, TableLayout tableLayoutExplanation, String jsonStanding,
                                            boolean handleClelButtons, boolean allowFavorites, LinearLayout llMoreApps, Map<String, Boolean> favoritesMap) {
        try {
            if (jsonStanding == null || jsonStanding.isEmpty())
                return;

            if (llMoreApps != null)
                llMoreApps.setVisibility(View.GONE);

            // Show the link unless pro, logos hidden, groups buttons handled or favorites allowed
            if (llMoreApps != null && !Globals.IsPro && Globals.getSettingsOnline(activity).showTeamLogos() && !handleClelButtons && !allowFavorites) {
                final int padding = activity.getResources().getDimensionPixelSize(R.dimen.PageMargin);
                llMoreApps.setPadding(padding, padding, padding, padding);
                llMoreApps.setVisibility(View.VISIBLE);
                llMoreApps.setOnClickListener(view -> {

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    activity.startActivity(browserIntent);
                });
            }

            // Show the groups button if requested
            showOrHideCLELButtons(handleClelButtons, tableLayout);

            Type type = new TypeToken<ArrayList<GroupStanding>>(){}.getType();
            ArrayList<GroupStanding> groupStandings = new Gson().fromJson(jsonStanding, type);

            tableLayout.removeAllViews();

            int standingMargin = activity.getResources().getDimensionPixelSize(R.dimen.ElementMargin);
            for (int i = 0; i < groupStandings.size(); i++) {
                View view = tableLayout.getChildAt(i + 1);
                boolean added = false;
                if (view == null) {
                    view = activity.getLayoutInflater().inflate(R.layout.standings_group, null);
                    added = true;
                }

                // allowFavorites is passed as highlightTeams, so a call either highlights
                // favorites or stores Standings tags on rows, never both.
                fillStandings(activity, onClickListener, view, groupStandings.get(i).getStandings(), allowFavorites, favoritesMap);
                // Set group name as title
                final TextView textView = view.findViewById(R.id.teamname);
                // findViewById returns the first teamname view in the group view, and that view
                // receives the group name.
                textView.setText(groupStandings.get(i).getGroupName(activity));

                if (added) {
                    tableLayout.addView(view);

                    // Set margins
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                    if (i == 0) {
                        layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, layoutParams.bottomMargin);
                    } else {
                        layoutParams.setMargins(layoutParams.leftMargin, standingMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                    }

                    view.setLayoutParams(layoutParams);
                }
            }

            // Nothing to show, show empty table information
            if (groupStandings.isEmpty()) {
                TableLayout table = (TableLayout) activity.getLayoutInflater().inflate(R.layout.general_table, tableLayout, false);
                tableLayout.addView(table);
                View view = activity.getLayoutInflater().inflate(R.layout.general_row, table, false);
                final TextView tvText = view.findViewById(R.id.text);
                tvText.setText(activity.getText(R.string.txtNoInformation));
                table.addView(view);
            } else {
                // The explanation TableLayout is accepted by the LinearLayout overload because
                // TableLayout extends LinearLayout.
                fillStandingInfoExplanation(activity, groupStandings, tableLayoutExplanation, true);
            }

            // Show rateTheApp when standing has been fetched.
            if (!Globals.IsPro)
                showRateTheApp(activity);
        } catch (Exception e) {
            Globals.log(e);
        }
    }
    /**
     * Wraps a single group in a list so both overloads share one implementation.
     */
    public static void fillStandingInfoExplanation(Activity activity, GroupStanding groupStanding, LinearLayout linearLayout, boolean clearLayout) {
        try {
            // Convert
            List<GroupStanding> groupStandings = new ArrayList<>();
            groupStandings.add(groupStanding);

            fillStandingInfoExplanation(activity, groupStandings, linearLayout, clearLayout);
        } catch (Exception e) {
            Globals.log(e);
        }
    }
    /**
     * Collects distinct section status ids in first-seen order across all groups, skipping "0" and
     * "22", and adds one legend row per id with its badge color and long text. Rows inflated
     * without a parent do not get the layout params from their XML root. The layout is cleared
     * only when clearLayout is set, and it is hidden when no status remains.
     */
    public static void fillStandingInfoExplanation(Activity activity, List<GroupStanding> groupStandings, LinearLayout linearLayout, boolean clearLayout) {
        try {
            if (clearLayout)
                linearLayout.removeAllViews();

            linearLayout.setBackgroundResource(R.drawable.rounded_list_background);
            List<String> sectionStatusIds = new ArrayList<>();
            for (GroupStanding groupStanding : groupStandings) {
                for (Standings standing : groupStanding.getStandings()) {
                    if (!sectionStatusIds.contains(standing.m) && !standing.m.equals("0") && !standing.m.equals("22")) {
                        sectionStatusIds.add(standing.m);
                    }
                }
            }

            for (String statusId : sectionStatusIds) {
                View row = activity.getLayoutInflater().inflate(R.layout.standing_info_explanation_row, null);
                setStandingPositionColor(statusId, row.findViewById(R.id.position));

                TextView tvInfoLong = row.findViewById(R.id.tvInfoLong);
                tvInfoLong.setText(getStandingInfoTextFromIdLong(activity, statusId));
                linearLayout.addView(row);
            }

            // Hide when there is no status to explain
            if (sectionStatusIds.size() == 0) {
                linearLayout.setVisibility(View.GONE);
            } else {
                linearLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }
    /**
     * The tab label reads "stats" when the extended top view is enabled and the top-scorers label
     * otherwise. Any failure leaves the label unchanged without logging.
     */
    public static void setTopScorerOrStatsTabText(View tabIndicatorView) {
        try {
            TextView textView = tabIndicatorView.findViewById(R.id.text);
            if (Globals.UseExtendedTop) {
                textView.setText(R.string.stats);
            } else {
                textView.setText(R.string.txtTabTop);
            }
        } catch (Exception e) {}
    }
    /**
     * Highlights one of two toggle buttons: "1" selects primary, "2" selects secondary, and any
     * other id leaves both unselected. Padding is read from primary before the backgrounds change,
     * because setting a background resource can replace padding with the drawable's own. The saved
     * padding is then applied to both buttons.
     */
    public static void setColorForCLELGroupsButton(Context context, String newSelectedTextViewId, TextView primary, TextView secondary) {
        try {
            // Save original paddings
            int paddingStart = primary.getPaddingStart();
            int paddingEnd = primary.getPaddingEnd();
            int paddingTop = primary.getPaddingTop();
            int paddingBottom = primary.getPaddingBottom();

            if (newSelectedTextViewId.equals("1")) {
                primary.setBackgroundResource(R.drawable.rounded_accent);
                primary.setTextColor(GUIGeneralHelper.getColorFromAttr(context, R.attr.font_color_on_dark));
            } else {
                primary.setBackgroundResource(R.drawable.rounded_accent_dark);
                primary.setTextColor(GUIGeneralHelper.getColorFromAttr(context, R.attr.myColorAccent));
            }
            if (newSelectedTextViewId.equals("2")) {
                secondary.setBackgroundResource(R.drawable.rounded_accent);
                secondary.setTextColor(GUIGeneralHelper.getColorFromAttr(context, R.attr.font_color_on_dark));
            } else {
                secondary.setBackgroundResource(R.drawable.rounded_accent_dark);
                secondary.setTextColor(GUIGeneralHelper.getColorFromAttr(context, R.attr.myColorAccent));
            }

            primary.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
            secondary.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
        } catch (Exception e) {
            Globals.log(e);
        }
    }
}
