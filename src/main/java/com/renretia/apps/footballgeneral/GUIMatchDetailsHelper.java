/*
 * Builds and shows a bottom-sheet dialog for one match. It has a header with team names, score and
 * logos, and four tabs (live events, stats, lineup, group). Each tab is filled by its own helper
 * into a container of its own, which is reused on later visits. The first getMatchLive call gets
 * matchDetailsListener, which fills the header when only an id was given and reveals tab buttons
 * based on the data. It also stores the data in matchDetailsArray through matchInfoListener, and
 * the other tabs read it from there. A filter panel saves its choices to default
 * SharedPreferences. Each tab click rebinds the refresh button to reload that tab.
 */
package com.renretia.apps.footballgeneral;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renretia.apps.footballgeneral.contracts.MatchDetails;
import com.renretia.apps.footballgeneral.contracts.PopupMatchDetails;

public class GUIMatchDetailsHelper {

    /**
     * Preference key for showing card events in the live list; every read here defaults to true
     * when the key is absent. Public so other code can read the same setting.
     */
    public static final String FILTER_CARDS = "FILTER_CARDS";
    /**
     * Preference key for showing substitution events; like FILTER_CARDS, it is read with a default
     * of true.
     */
    public static final String FILTER_SUBS = "FILTER_SUBS";
    /**
     * Preference key for showing the score header; unlike the other two, its default comes from
     * showHeaderByDefault, so it depends on screen density.
     */
    private static final String FILTER_HEADER = "FILTER_HEADER";

    /**
     * Reassigned on every showMatchDetails call and written by matchInfoListener whenever loaded
     * data arrives, so the score shown always follows the latest load.
     */
    private RobotoTextView tvScore;

    /**
     * The four tab helpers are recreated on each showMatchDetails call, so these fields point at
     * the helpers of the most recently opened sheet.
     */
    private GUIMatchDetailsLiveHelper guiMatchDetailsLiveHelper;
    private GUIMatchDetailsStatsHelper guiMatchDetailsStatsHelper;
    private GUIMatchDetailsLineupHelper guiMatchDetailsLineupHelper;
    private GUIMatchDetailsGroupHelper guiMatchDetailsGroupHelper;

    /**
     * Entry point when summary details are already at hand: the header, favorite, calendar and TV
     * controls are filled from them at once.
     */
    public void showMatchDetails(final Activity activity, final PopupMatchDetails matchDetails) {
        showMatchDetails(activity, matchDetails, matchDetails.idSchedule, matchDetails.packageId);
    }

    /**
     * Entry point with only a schedule id. The header is filled later from downloaded data, and
     * the favorite, calendar and TV controls stay in their layout state because they are set up
     * only when popup details exist.
     */
    public void showMatchDetails(final Activity activity, final String idSchedule, final int packageId) {
        showMatchDetails(activity, null, idSchedule, packageId);
    }

    /**
     * Builds the whole sheet. Views are looked up once and captured by the listeners and click
     * handlers, and the dialog is shown only at the end. Any exception while building is caught
     * and logged, so the sheet is then not shown.
     */
    private void showMatchDetails(final Activity activity, final PopupMatchDetails matchDetails, final String idSchedule, final int packageId) {
        try {
            final BottomSheetDialog bottomSheetDialog;

            guiMatchDetailsLiveHelper = new GUIMatchDetailsLiveHelper();
            guiMatchDetailsStatsHelper = new GUIMatchDetailsStatsHelper();
            guiMatchDetailsLineupHelper = new GUIMatchDetailsLineupHelper();
            guiMatchDetailsGroupHelper = new GUIMatchDetailsGroupHelper();

            // Single-element array so the anonymous listeners and lambdas can store the loaded
            // MatchDetails and later read it, since captured locals must be effectively final. The
            // stats, lineup, group and dismiss handlers all read element 0, so they rely on a load
            // having set it; an exception in any of them is caught and logged.
            final MatchDetails[] matchDetailsArray = new MatchDetails[1];

            // One Downloader instance is shared by every load and refresh on all tabs of this
            // sheet.
            final Downloader downloader = new Downloader();

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the view becomes the dialog content later through
            // setContentView.
            LinearLayout popupLive = (LinearLayout) inflater.inflate(R.layout.popup_live_with_stats, null);
            final LinearLayout llPopupLive = popupLive.findViewById(R.id.llPopupLive);

            final View btnFilter = popupLive.findViewById(R.id.btnPopupLiveFilter);

            final TextView btnGoals = popupLive.findViewById(R.id.btnPopupLiveGoals);
            final TextView btnStats = popupLive.findViewById(R.id.btnPopupLiveStats);
            final TextView btnLineup = popupLive.findViewById(R.id.btnPopupLiveLineup);
            final TextView btnGroup = popupLive.findViewById(R.id.btnPopupLiveGroup);

            final ProgressBar pbLineup = popupLive.findViewById(R.id.pb_lineup);
            final View btnRefresh = popupLive.findViewById(R.id.btnRefresh);

            final NestedScrollView svPopupLive = popupLive.findViewById(R.id.svPopupLive);

            // The score view also gets updated by matchInfoListener after each load.
            tvScore = popupLive.findViewById(R.id.tvScore);

            // Match details popup top layout
            if (matchDetails != null) {
                ((TextView) popupLive.findViewById(R.id.tvTeamNameHome)).setText(GUIGeneralHelper.trimParenthesesFromTeamName(matchDetails.teamNameHome));
                ((TextView) popupLive.findViewById(R.id.tvTeamNameAway)).setText(GUIGeneralHelper.trimParenthesesFromTeamName(matchDetails.teamNameAway));

                // Initial score from the passed details; matchInfoListener overwrites it with the
                // downloaded score.
                tvScore.setText(matchDetails.score);

                final ImageView ivTeamLogoHome = popupLive.findViewById(R.id.ivTeamLogoHome);
                final ImageView ivTeamLogoAway = popupLive.findViewById(R.id.ivTeamLogoAway);

                // When logos are turned off, this path uses INVISIBLE, which keeps the logo space.
                // The id-only path in matchDetailsListener uses GONE, which removes it.
                if (Globals.getSettingsOnline(activity).showTeamLogos()) {
                    Team.setTeamLogoFromId(activity, ivTeamLogoHome, matchDetails.teamIdHome);
                    Team.setTeamLogoFromId(activity, ivTeamLogoAway, matchDetails.teamIdAway);
                } else {
                    ivTeamLogoHome.setVisibility(View.INVISIBLE);
                    ivTeamLogoAway.setVisibility(View.INVISIBLE);
                }
            }

            // Initialize a single instance of the live details layout
            final int elementMarginSpace = activity.getResources().getDimensionPixelSize(R.dimen.ElementMarginDouble);
            // One params instance is shared by the live, stats, lineup and group containers, all
            // of which fill their parent.
            LinearLayout.LayoutParams matchParentLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // Create the layout for Live details
            final LinearLayout llPopupLiveContainer = new LinearLayout(activity);
            llPopupLiveContainer.setOrientation(LinearLayout.VERTICAL);
            llPopupLiveContainer.setLayoutParams(matchParentLayoutParams);
            // Bottom padding is twice the side padding, leaving extra room under the last live
            // event.
            llPopupLiveContainer.setPadding(elementMarginSpace, elementMarginSpace, elementMarginSpace, 2 * elementMarginSpace);

            // Create the native layout
            final LinearLayout llNativeLarge = popupLive.findViewById(R.id.llNativeLarge);

            // Padded layout that is not attached anywhere
            final LinearLayout llPopupPaddedContainer = new LinearLayout(activity);
            llPopupPaddedContainer.setOrientation(LinearLayout.VERTICAL);
            llPopupPaddedContainer.setLayoutParams(matchParentLayoutParams);
            llPopupPaddedContainer.setPadding(elementMarginSpace, elementMarginSpace, elementMarginSpace, elementMarginSpace);

            // Async load match details
            final MatchDetailsListener matchInfoListener = new MatchDetailsListener() {
                @Override
                public void onMatchDetailsReceived(MatchDetails data) {
                    try {
                        matchDetailsArray[0] = data;

                        tvScore.setText(data.getScore());

                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }
            };

            // Listener for the first load only. It styles the live container, fills the header
            // when opened by id, and reveals tab buttons. It then delegates to matchInfoListener
            // so matchDetailsArray is set, and binds the refresh button for the live tab.
            final MatchDetailsListener matchDetailsListener = new MatchDetailsListener() {
                @Override
                public void onMatchDetailsReceived(MatchDetails data) {
                    try {
                        llPopupLiveContainer.setBackgroundResource(R.drawable.rounded_list_background);

                        // Only in the id-only case is the header still empty, so team names and
                        // logos come from the downloaded team ids here.
                        if (matchDetails == null) {
                            String teamNameHome = Team.getTeamLongNameNew(activity, data.getIdTeamHome());
                            String teamNameAway = Team.getTeamLongNameNew(activity, data.getIdTeamAway());
                            ((TextView) popupLive.findViewById(R.id.tvTeamNameHome)).setText(GUIGeneralHelper.trimParenthesesFromTeamName(teamNameHome));
                            ((TextView) popupLive.findViewById(R.id.tvTeamNameAway)).setText(GUIGeneralHelper.trimParenthesesFromTeamName(teamNameAway));

                            final ImageView ivTeamLogoHome = popupLive.findViewById(R.id.ivTeamLogoHome);
                            final ImageView ivTeamLogoAway = popupLive.findViewById(R.id.ivTeamLogoAway);

                            if (Globals.getSettingsOnline(activity).showTeamLogos()) {
                                Team.setTeamLogoFromId(activity, ivTeamLogoHome, data.getIdTeamHome());
                                Team.setTeamLogoFromId(activity, ivTeamLogoAway, data.getIdTeamAway());
                            } else {
                                ivTeamLogoHome.setVisibility(View.GONE);
                                ivTeamLogoAway.setVisibility(View.GONE);
                            }

                        }

                        // Make sure the buttons menues are showing based on the available data
                        if (data.hasStats()) {
                            btnStats.setVisibility(View.VISIBLE);
                        }

                        if (data.isLineupConfirmed()) {
                            btnLineup.setVisibility(View.VISIBLE);
                        }

                        if (data.hasGroups()) {
                            btnGroup.setVisibility(View.VISIBLE);
                        }

                        // Storing the data through matchInfoListener keeps the array and score
                        // update in one place for both first load and refreshes.
                        matchInfoListener.onMatchDetailsReceived(data);

                        // This first refresh binding hides the refresh button and shows the
                        // progress bar before reloading. The bindings made later by tab clicks
                        // call the helpers directly.
                        btnRefresh.setOnClickListener(v -> {
                            btnRefresh.setVisibility(View.GONE);
                            pbLineup.setVisibility(View.VISIBLE);

                            guiMatchDetailsLiveHelper.getMatchLive(activity, downloader, idSchedule, llPopupLive, llPopupLiveContainer, llNativeLarge, pbLineup, btnRefresh, btnStats, btnLineup, btnGroup, matchInfoListener);
                        });

                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }
            };

            // Load match details
            guiMatchDetailsLiveHelper.getMatchLive(activity, downloader, idSchedule, llPopupLive, llPopupLiveContainer, llNativeLarge, pbLineup, btnRefresh, btnStats, btnLineup, btnGroup, matchDetailsListener);
            llPopupLive.addView(llPopupLiveContainer);

            // Colors the filter button by the stored preferences before the user sees it; see
            // setFilterButtonColor.
            setFilterButtonColor(activity, btnFilter);

            // Filter button click
            btnFilter.setOnClickListener(v -> {
                // The live-event listener is passed here so that a filter change reloads the
                // events without repeating header and tab setup.
                manageFilterPopup(activity, popupLive, llNativeLarge, btnFilter, downloader, idSchedule, llPopupLiveContainer, pbLineup, btnRefresh, matchInfoListener);
            });

            // 'Live' menu button click
            btnGoals.setOnClickListener(v -> {
                try {
                    btnFilter.setEnabled(true);
                    setFilterButtonColor(activity, btnFilter);

                    llPopupLive.removeAllViews();
                    llPopupLive.setPadding(0, llPopupLive.getPaddingTop(), 0, llPopupLive.getPaddingBottom());
                    llPopupLive.setBackgroundResource(R.drawable.rounded_list_background);

                    svPopupLive.scrollTo(0, 0);

                    btnGoals.setBackgroundResource(R.drawable.rounded_accent);
                    btnStats.setBackgroundResource(R.drawable.rounded_accent_dark);
                    btnLineup.setBackgroundResource(R.drawable.rounded_accent_dark);
                    btnGroup.setBackgroundResource(R.drawable.rounded_accent_dark);

                    btnGoals.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_dark));
                    btnStats.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
                    btnLineup.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
                    btnGroup.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));

                    // Setting backgrounds above can change the buttons' padding, so uniform
                    // padding is applied again afterwards.
                    setMenuButtonPadding(activity, btnGoals, btnStats, btnLineup, btnFilter, btnGroup);

                    // An empty container means nothing has been loaded yet (for example the first
                    // load failed), so it is fetched. Otherwise the cached views are reattached
                    // without a download.
                    if (llPopupLiveContainer.getChildCount() == 0) {
                        guiMatchDetailsLiveHelper.getMatchLive(activity, downloader, idSchedule, llPopupLive, llPopupLiveContainer, llNativeLarge, pbLineup, btnRefresh, btnStats, btnLineup, btnGroup, matchInfoListener);
                    } else {
                        llPopupLive.removeAllViews();
                        llPopupLive.addView(llPopupLiveContainer);
                    }

                    // Each tab rebinds the shared refresh button, so a refresh always reloads
                    // whichever tab was clicked last.
                    btnRefresh.setOnClickListener(v1 -> {
                        guiMatchDetailsLiveHelper.getMatchLive(activity, downloader, idSchedule, llPopupLive, llPopupLiveContainer, llNativeLarge, pbLineup, btnRefresh, btnStats, btnLineup, btnGroup, matchInfoListener);
                    });

                } catch (Exception e) {
                    Globals.log(e);
                }
            });

            // Create the layout for Stats (All stats + commentary)
            final LinearLayout llPopupStatsContainer = new LinearLayout(activity);
            llPopupStatsContainer.setOrientation(LinearLayout.VERTICAL);
            llPopupStatsContainer.setLayoutParams(matchParentLayoutParams);

            // 'Stats' menu button click
            btnStats.setOnClickListener(v -> {
                try {
                    btnFilter.setEnabled(false);
                    btnFilter.setBackgroundResource(R.drawable.rounded_theme5);

                    hideFilterPopup(popupLive);

                    llPopupLive.removeAllViews();
                    // Stats, like lineup, uses side padding equal to elementMarginSpace, unlike
                    // the live tab's zero side padding.
                    llPopupLive.setPadding(elementMarginSpace, llPopupLive.getPaddingTop(), elementMarginSpace, llPopupLive.getPaddingBottom());
                    llPopupLive.setBackgroundResource(R.drawable.rounded_list_background);

                    svPopupLive.scrollTo(0, 0);

                    btnGoals.setBackgroundResource(R.drawable.rounded_accent_dark);
                    btnStats.setBackgroundResource(R.drawable.rounded_accent);
                    btnLineup.setBackgroundResource(R.drawable.rounded_accent_dark);
                    btnGroup.setBackgroundResource(R.drawable.rounded_accent_dark);

                    btnGoals.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
                    btnStats.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_dark));
                    btnLineup.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
                    btnGroup.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));

                    setMenuButtonPadding(activity, btnGoals, btnStats, btnLineup, btnFilter, btnGroup);

                    if (llPopupStatsContainer.getChildCount() == 0) {
                        // Team ids come from the loaded match details, so this tab needs the first
                        // load to have completed.
                        guiMatchDetailsStatsHelper.getMatchStats(activity, downloader, idSchedule, llPopupLive, llPopupStatsContainer, matchDetailsArray[0].getIdTeamHome(), matchDetailsArray[0].getIdTeamAway(), pbLineup, btnRefresh, btnGoals, btnLineup, btnGroup);
                    } else {
                        llPopupLive.removeAllViews();
                        llPopupLive.addView(llPopupStatsContainer);
                    }

                    btnRefresh.setOnClickListener(v1 -> {
                        guiMatchDetailsStatsHelper.getMatchStats(activity, downloader, idSchedule, llPopupLive, llPopupStatsContainer, matchDetailsArray[0].getIdTeamHome(), matchDetailsArray[0].getIdTeamAway(), pbLineup, btnRefresh, btnGoals, btnLineup, btnGroup);
                    });

                } catch (Exception e) {
                    Globals.log(e);
                }
            });

            // Create the layout for Lineup details
            final LinearLayout llPopupLineupContainer = new LinearLayout(activity);
            llPopupLineupContainer.setOrientation(LinearLayout.VERTICAL);
            llPopupLineupContainer.setLayoutParams(matchParentLayoutParams);

            // Bottom sheet dialog hosting the popup; its max width is also used for the lineup
            bottomSheetDialog = new BottomSheetDialog(activity);

            // 'Lineup' menu button click
            btnLineup.setOnClickListener(v -> {
                try {
                    btnFilter.setEnabled(false);
                    btnFilter.setBackgroundResource(R.drawable.rounded_theme5);

                    hideFilterPopup(popupLive);

                    llPopupLive.removeAllViews();
                    llPopupLive.setPadding(elementMarginSpace, llPopupLive.getPaddingTop(), elementMarginSpace, llPopupLive.getPaddingBottom());
                    svPopupLive.scrollTo(0, 0);

                    btnGoals.setBackgroundResource(R.drawable.rounded_accent_dark);
                    btnStats.setBackgroundResource(R.drawable.rounded_accent_dark);
                    btnLineup.setBackgroundResource(R.drawable.rounded_accent);
                    btnGroup.setBackgroundResource(R.drawable.rounded_accent_dark);

                    btnGoals.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
                    btnStats.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
                    btnLineup.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_dark));
                    btnGroup.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));

                    setMenuButtonPadding(activity, btnGoals, btnStats, btnLineup, btnFilter, btnGroup);

                    // Width rule: in landscape, and in portrait on a tablet, the sheet's maximum
                    // width is used. On a portrait phone the full display width in pixels is used,
                    // e.g. 1080 on a 1080-pixel-wide screen.
                    final int maxWidth;
                    final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

                    final int orientation = activity.getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        maxWidth = bottomSheetDialog.getBehavior().getMaxWidth();
                    } else {
                        if (GUIGeneralHelper.isTablet(activity)) {
                            maxWidth = bottomSheetDialog.getBehavior().getMaxWidth();
                        } else {
                            maxWidth = displayMetrics.widthPixels;
                        }
                    }

                    // Long team names are looked up from the loaded team ids, then passed to the
                    // lineup helper for display.
                    final String teamNameHome = Team.getTeamLongNameNew(activity, matchDetailsArray[0].getIdTeamHome());
                    final String teamNameAway = Team.getTeamLongNameNew(activity, matchDetailsArray[0].getIdTeamAway());

                    if (llPopupLineupContainer.getChildCount() == 0) {
                        // The final argument is false for a first download and true when the same
                        // call comes from the refresh button.
                        guiMatchDetailsLineupHelper.downloadLineup(activity, downloader, idSchedule, llPopupLive, llPopupLineupContainer, teamNameHome, teamNameAway, pbLineup, btnRefresh, maxWidth, matchDetailsArray[0].getLiveMatchInfoExtras(), matchDetailsArray[0].isLineupConfirmed(), btnGoals, btnStats, btnGroup, false);
                    } else {
                        // The static LineupsReady set, keyed by schedule id, decides the
                        // background on reuse: a green pitch when a lineup for this match is
                        // ready, the plain list background otherwise.
                        if (GUIMatchDetailsLineupHelper.LineupsReady.contains(idSchedule)) {
                            llPopupLive.setBackgroundResource(R.drawable.rounded_soccer_fiels_green);
                        } else {
                            llPopupLive.setBackgroundResource(R.drawable.rounded_list_background);
                        }

                        llPopupLive.removeAllViews();
                        llPopupLive.addView(llPopupLineupContainer);
                    }

                    btnRefresh.setOnClickListener(v1 -> {
                        guiMatchDetailsLineupHelper.downloadLineup(activity, downloader, idSchedule, llPopupLive, llPopupLineupContainer, teamNameHome, teamNameAway, pbLineup, btnRefresh, maxWidth, matchDetailsArray[0].getLiveMatchInfoExtras(), matchDetailsArray[0].isLineupConfirmed(), btnGoals, btnStats, btnGroup, true);
                    });

                } catch (Exception e) {
                    Globals.log(e);
                }
            });

            // Create the layout for group details
            final LinearLayout llPopupGroupContainer = new LinearLayout(activity);
            llPopupGroupContainer.setOrientation(LinearLayout.VERTICAL);
            llPopupGroupContainer.setLayoutParams(matchParentLayoutParams);

            // 'Group' menu button click
            btnGroup.setOnClickListener(v -> {
                try {
                    btnFilter.setEnabled(false);
                    btnFilter.setBackgroundResource(R.drawable.rounded_theme5);

                    hideFilterPopup(popupLive);

                    llPopupLive.removeAllViews();
                    llPopupLive.setPadding(0, 0, 0, 0);
                    llPopupLive.setBackgroundColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.theme2));
                    svPopupLive.scrollTo(0, 0);

                    btnGoals.setBackgroundResource(R.drawable.rounded_accent_dark);
                    btnStats.setBackgroundResource(R.drawable.rounded_accent_dark);
                    btnLineup.setBackgroundResource(R.drawable.rounded_accent_dark);
                    btnGroup.setBackgroundResource(R.drawable.rounded_accent);

                    btnGoals.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
                    btnStats.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
                    btnLineup.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
                    btnGroup.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_dark));

                    setMenuButtonPadding(activity, btnGoals, btnStats, btnLineup, btnFilter, btnGroup);

                    // The game type comes from the popup details passed in, or from the loaded
                    // match details when the sheet was opened by id only.
                    final String gameType = matchDetails != null ? matchDetails.gameType : matchDetailsArray[0].getGameType();
                    if (llPopupGroupContainer.getChildCount() == 0) {
                        // The loaded match details supply the tournament ids used to fetch the
                        // group table.
                        guiMatchDetailsGroupHelper.getMatchGroup(activity, downloader, matchDetailsArray[0].getGroupTournamentIds(), llPopupLive, llPopupGroupContainer, pbLineup, btnRefresh, btnGoals, btnStats, btnLineup, gameType);
                    } else {
                        llPopupLive.removeAllViews();
                        llPopupLive.addView(llPopupGroupContainer);
                    }

                    btnRefresh.setOnClickListener(v1 -> {
                        guiMatchDetailsGroupHelper.getMatchGroup(activity, downloader, matchDetailsArray[0].getGroupTournamentIds(), llPopupLive, llPopupGroupContainer, pbLineup, btnRefresh, btnGoals, btnStats, btnLineup, gameType);
                    });

                } catch (Exception e) {
                    Globals.log(e);
                }
            });

            // Change the visibility if the header view at the top of the popup menu
            changeHeaderVisibility(popupLive, PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(FILTER_HEADER, showHeaderByDefault(activity)));

            // Show the bottom sheet
            final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            bottomSheetDialog.getBehavior().setPeekHeight(displayMetrics.heightPixels);
            bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

            bottomSheetDialog.setContentView(popupLive);

            bottomSheetDialog.getBehavior().addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                    // slideOffset runs from 0 at collapsed to -1 at hidden, so the content fades
                    // while being dragged away; an offset of -0.4 gives alpha 0.6.
                    popupLive.setAlpha(slideOffset + 1);
                }
            });

            // On dismiss the interstitial is requested first, so a failure while destroying the
            // native ad (keyed by the loaded details) cannot prevent it. Either failure is only
            // logged.
            bottomSheetDialog.setOnDismissListener(dialog -> {
                try {
                    InterstitialHelper.callFullScreenAd(activity);

                    NativePopup.destroy(matchDetailsArray[0].potentialNativeAdKey);

                } catch (Exception e) {
                    Globals.log(e);
                }
            });

            // 'Close' button click
            popupLive.findViewById(R.id.btnPopupLiveClose).setOnClickListener(v -> {
                try {
                    bottomSheetDialog.dismiss();

                } catch (Exception e) {
                    Globals.log(e);
                }
            });

            // Favorite button click
            if (matchDetails != null) {

                final View favoriteLayout = popupLive.findViewById(R.id.btnFavorite);
                final AppCompatImageView favoriteImage = favoriteLayout.findViewById(R.id.ivFavorite);

                favoriteLayout.setVisibility(View.VISIBLE);

                // With a package id of -1 or less, no favorite state is looked up and the checked
                // drawable is shown.
                if (packageId > -1) {
                    if (NotificationFavorites.getValueFromKey(packageId, idSchedule, matchDetails.gameType)) {
                        favoriteImage.setImageResource(R.drawable.favorite_unchecked);
                    } else {
                        favoriteImage.setImageResource(R.drawable.favorite_checked);
                    }
                } else {
                    favoriteImage.setImageResource(R.drawable.favorite_checked);
                }

                favoriteLayout.setOnClickListener(v -> {
                    try {
                        // Toggling is allowed only for a valid package id and an unfinished match;
                        // any other case shows a toast saying notifications cannot change.
                        if (packageId > -1 && !matchDetails.isFinished) {
                            GUIGeneralHelper.onClickFavorite(activity, packageId, idSchedule, matchDetails.gameType, favoriteLayout.findViewById(R.id.ivFavorite));

                        } else {
                            Toast.makeText(activity, activity.getText(R.string.txtNotificationsNoChange), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ignored) {
                    }
                });

                // Calendar button click
                if (!matchDetails.matchTime.isEmpty()) {

                    final View calendarLayout = popupLive.findViewById(R.id.btnCalendar);
                    calendarLayout.setVisibility(View.VISIBLE);

                    calendarLayout.setOnClickListener(v -> {
                        try {
                            GUIContentHelper.onClickShareToCalendar(activity, matchDetails.teamIdHome, matchDetails.teamIdAway, matchDetails.matchTime);
                        } catch (Exception ignored) {
                        }
                    });
                }

                // Load TV channel logos only for a match that is not finished
                if (!matchDetails.isFinished) {

                    // Load TV channel 1
                    if (!matchDetails.getTV1().isEmpty()) {
                        final View llTv1 = popupLive.findViewById(R.id.llTv1);
                        llTv1.setVisibility(View.VISIBLE);
                        final ImageView ivTv1 = llTv1.findViewById(R.id.ivTv1);

                        TV.setTvLogo(ivTv1, matchDetails.getTV1());
                    }

                    // Load TV channel 2
                    if (!matchDetails.getTV2().isEmpty()) {
                        final View llTv2 = popupLive.findViewById(R.id.llTv2);
                        llTv2.setVisibility(View.VISIBLE);
                        final ImageView ivTv2 = llTv2.findViewById(R.id.ivTv2);

                        TV.setTvLogo(ivTv2, matchDetails.getTV2());
                    }
                }
            }

            // Banner ad settings
            if (!Globals.IsPro) {
                AdView adView = new AdView(activity);

                if (GUIGeneralHelper.isTablet(activity)) {
                    BannerHelperMatchDetails bannerHelperMatchDetails = new BannerHelperMatchDetails();
                    bannerHelperMatchDetails.initBanner(activity, popupLive.findViewById(R.id.bannerAd), adView, true);
                } else {
                    BannerHelperMatchDetails bannerHelperMatchDetails = new BannerHelperMatchDetails();
                    bannerHelperMatchDetails.initBanner(activity, popupLive.findViewById(R.id.bannerAd), adView, false);
                }
            }

            // Animate the bottom sheet
            if (bottomSheetDialog.getWindow() != null) {
                bottomSheetDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_PopUpMenu_BottomSheet;
            }

            bottomSheetDialog.show();

        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * The filter button gets the accent background only when cards, subs and header are all on
     * (the defaults). Any one turned off gives the purple background, marking an active filter.
     * Padding is set afterwards because changing the background can replace the view's padding.
     */
    private void setFilterButtonColor(Activity activity, View btnFilter) {
        try {
            final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);

            boolean showCardEvents = sharedPref.getBoolean(FILTER_CARDS, true);
            boolean showSubEvents = sharedPref.getBoolean(FILTER_SUBS, true);
            boolean showHeader = sharedPref.getBoolean(FILTER_HEADER, showHeaderByDefault(activity));

            if (showCardEvents && showSubEvents && showHeader) {
                btnFilter.setBackgroundResource(R.drawable.rounded_accent);
            } else {
                btnFilter.setBackgroundResource(R.drawable.rounded_purple);
            }

            int paddingHorizontal = activity.getResources().getDimensionPixelSize(R.dimen.ElementMarginDouble);
            int paddingVertical = activity.getResources().getDimensionPixelSize(R.dimen.CardCornerRadius);
            btnFilter.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Toggles the filter panel. On each call the Apply listener is bound again, capturing the
     * values stored at that moment, and the checkboxes are reset to those values. Edits left
     * unapplied from an earlier opening are discarded. If the layout has no includeFilter view,
     * nothing happens.
     */
    private void manageFilterPopup(final Activity activity, final LinearLayout popupLive, final LinearLayout llNativeLarge, final View btnFilter, final Downloader downloader, final String idSchedule, final LinearLayout llPopupLiveContainer, final ProgressBar pbLineup, final View btnRefresh, final MatchDetailsListener matchDetailsListener) {
        try {
            ScrollView includeFilter = popupLive.findViewById(R.id.includeFilter);

            if (includeFilter != null) {

                final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);

                final AppCompatCheckBox cbFilterCards = includeFilter.findViewById(R.id.cbFilterCards);
                final AppCompatCheckBox cbFilterSubs = includeFilter.findViewById(R.id.cbFilterSubs);
                final AppCompatCheckBox cbFilterHeader = includeFilter.findViewById(R.id.cbFilterHeader);

                final boolean oldFilterCards = sharedPref.getBoolean(FILTER_CARDS, true);
                final boolean oldFilterSubs = sharedPref.getBoolean(FILTER_SUBS, true);
                final boolean oldFilterHeader = sharedPref.getBoolean(FILTER_HEADER, showHeaderByDefault(activity));

                // 'Apply' button
                includeFilter.findViewById(R.id.btnApplyFilter).setOnClickListener(v -> {
                    try {
                        hideFilterPopup(popupLive);

                        // All three choices are saved under the same keys that
                        // setFilterButtonColor and the live helper's callers read.
                        final SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putBoolean(FILTER_CARDS, cbFilterCards.isChecked()).apply();
                        editor.putBoolean(FILTER_SUBS, cbFilterSubs.isChecked()).apply();
                        editor.putBoolean(FILTER_HEADER, cbFilterHeader.isChecked()).apply();
                        editor.commit();

                        // Check if the filter value has been changed
                        if (oldFilterCards != cbFilterCards.isChecked() || (oldFilterSubs != cbFilterSubs.isChecked())) {
                            // filter has changed - reload the Live details
                            guiMatchDetailsLiveHelper.getMatchLive(activity, downloader, idSchedule, popupLive.findViewById(R.id.llPopupLive), llPopupLiveContainer, llNativeLarge, pbLineup, btnRefresh, popupLive.findViewById(R.id.btnPopupLiveStats), popupLive.findViewById(R.id.btnPopupLiveLineup), popupLive.findViewById(R.id.btnPopupLiveGroup), matchDetailsListener);
                        }

                        // Header visibility is applied directly, with no reload needed.
                        if (oldFilterHeader != cbFilterHeader.isChecked()) {
                            changeHeaderVisibility(popupLive, cbFilterHeader.isChecked());
                        }

                        // Recolors the button so it reflects whether any filter is now off.
                        setFilterButtonColor(activity, btnFilter);

                    } catch (Exception e) {
                        Globals.log(e);
                    }
                });

                // Checked states are set from stored preferences on every open, after the Apply
                // listener is bound.
                cbFilterCards.setChecked(oldFilterCards);
                cbFilterSubs.setChecked(oldFilterSubs);
                cbFilterHeader.setChecked(oldFilterHeader);

                // GONE marks the panel as closed, so a tap opens it; any other state, including
                // mid-fade, closes it.
                if (includeFilter.getVisibility() == View.GONE) {
                    showFilterPopup(popupLive);
                } else {
                    hideFilterPopup(popupLive);
                }
            }

        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * The header shows by default only on screens with density above 1.9; e.g. density 2.0 gives
     * true, while 1.5 gives false.
     */
    private boolean showHeaderByDefault(Activity activity) {
        return activity.getResources().getDisplayMetrics().density > 1.9f;
    }

    /**
     * Uses GONE rather than INVISIBLE when hiding, so the score row's space goes to the tab
     * content.
     */
    private void changeHeaderVisibility(ViewGroup llPopupLive, boolean show) {
        try {
            if (show) {
                llPopupLive.findViewById(R.id.llMatchScore).setVisibility(View.VISIBLE);
            } else {
                llPopupLive.findViewById(R.id.llMatchScore).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Fades the panel to transparent over 250 ms and sets it GONE only at the end, which is the
     * state manageFilterPopup checks.
     */
    private void hideFilterPopup(ViewGroup llPopupLive) {
        try {
            final ScrollView includeFilter = llPopupLive.findViewById(R.id.includeFilter);

            includeFilter.animate()
                    .setDuration(250)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // A ViewPropertyAnimator keeps its listener across animations, so it
                            // is cleared here so later animations on the panel do not set it GONE
                            // again.
                            animation.removeAllListeners();
                            includeFilter.animate().setListener(null);
                            includeFilter.setVisibility(View.GONE);
                        }
                    })
                    .alpha(0);

        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Starts the panel fully transparent and visible, then fades it in over 250 ms. The listener
     * is cleared so a hide listener left on the animator cannot make the panel GONE when this fade
     * ends.
     */
    private void showFilterPopup(ViewGroup llPopupLive) {
        try {
            final ScrollView includeFilter = llPopupLive.findViewById(R.id.includeFilter);

            includeFilter.setAlpha(0);
            includeFilter.setVisibility(View.VISIBLE);

            includeFilter.animate()
                    .setDuration(250)
                    .setListener(null)
                    .alpha(1);

        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Gives all five header buttons the same padding: double element margin on the sides and the
     * card corner radius above and below. Called after their backgrounds change, since a new
     * background can reset padding.
     */
    private void setMenuButtonPadding(Activity activity, View btnGoals, View btnStats, View btnLineup, View btnFilter, View btnGroup) {
        final int elementMarginSpace = activity.getResources().getDimensionPixelSize(R.dimen.ElementMarginDouble);
        final int paddingTop = activity.getResources().getDimensionPixelSize(R.dimen.CardCornerRadius);
        btnGoals.setPadding(elementMarginSpace, paddingTop, elementMarginSpace, paddingTop);
        btnStats.setPadding(elementMarginSpace, paddingTop, elementMarginSpace, paddingTop);
        btnLineup.setPadding(elementMarginSpace, paddingTop, elementMarginSpace, paddingTop);
        btnFilter.setPadding(elementMarginSpace, paddingTop, elementMarginSpace, paddingTop);
        btnGroup.setPadding(elementMarginSpace, paddingTop, elementMarginSpace, paddingTop);
    }

}
