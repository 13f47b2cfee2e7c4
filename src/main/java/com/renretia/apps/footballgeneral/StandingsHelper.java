/*
 * Shows a full-height bottom-sheet popup for one team picked from a standings list, with two
 * sections, team info and players, that share one scrollable container. Each section is fetched
 * from the server on its own background thread, and the text is posted back through a Handler on
 * the main looper, which then builds the views. The container's tag marks which download is
 * current. One progress bar is shared by the section downloads and the per-player stat downloads.
 * In the players section, tapping a row fetches that player's stats; the row then expands to a
 * computed height and collapses on the next tap.
 */
package com.renretia.apps.footballgeneral;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.icu.util.LocaleData;
import android.icu.util.MeasureUnit;
import android.icu.util.ULocale;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.LastFiveMatch;
import com.renretia.apps.footballgeneral.contracts.PlayerStats;
import com.renretia.apps.footballgeneral.contracts.PopupMatchDetails;
import com.renretia.apps.footballgeneral.contracts.Standings;
import com.renretia.apps.footballgeneral.contracts.TeamInfo;
import com.renretia.apps.footballgeneral.contracts.TeamPlayerItem;
import com.renretia.apps.footballgeneral.contracts.TeamPlayers;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds only static methods and no fields. All state lives in the inflated views, their tags and
 * the lambdas' captured locals, so each call to showStandingsPopupBS gets its own independent
 * popup.
 */
public class StandingsHelper {

    /**
     * Must be called on the main thread, because it inflates views and shows a dialog. Any
     * exception while building the popup is logged and the popup is not shown. The team-info
     * section is requested before showing, so it appears first without a tap. The gameType
     * argument is passed down to the team-info and player-stat requests.
     */
    public static void showStandingsPopupBS(Activity activity, Standings standing, String gameType) {
        try {
            // A single Downloader is shared by every request this popup makes, including the
            // per-player stat requests, which reach it through the captured closures.
            Downloader downloader = new Downloader();
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout popupStandings = (LinearLayout) layoutInflater.inflate(R.layout.popup_standings_with_players, null);

            TextView btnPlayers = popupStandings.findViewById(R.id.btnPopupStandingsPlayers);
            TextView btnTeamInfo = popupStandings.findViewById(R.id.btnPopupStandingsTeamInfo);
            ProgressBar progressBarDownloadTeamInfo = popupStandings.findViewById(R.id.progress_bar);
            LinearLayout llTeamPlayers = popupStandings.findViewById(R.id.llTeamPlayers);
            NestedScrollView svTeamPlayers = popupStandings.findViewById(R.id.svTeamPlayers);

            // toUpperCase() without an argument uses the device's default locale, so casing can
            // differ by language.
            String teamName = Team.getTeamLongNameNew(activity, standing.getIdTeam());

            TextView tvTeamName = popupStandings.findViewById(R.id.tvTeamName);
            tvTeamName.setText(teamName.toUpperCase());

            ImageView ivTeamLogo = popupStandings.findViewById(R.id.ivTeamLogo);
            // Honours the online setting for logos. When logos are off, the view is removed from
            // layout with GONE rather than left blank.
            if (Globals.getSettingsOnline(activity).showTeamLogos())
                Team.setTeamLogo(activity, ivTeamLogo, standing.getTeamLogoGuid());
            else
                ivTeamLogo.setVisibility(View.GONE);

            // When this flag is off, the Players button is hidden and no click listener is
            // attached to the team-info button. Only the initial team-info download below ever
            // fills the popup in that case.
            if (Globals.UseTeamInfoOnStandingsPopup) {
                btnPlayers.setOnClickListener(view -> {
                    // The shared container is cleared and scrolled to the top before each
                    // download, and only the latest download fills it, so only one section's
                    // content is ever visible. Views are not cached between tab switches.
                    llTeamPlayers.removeAllViews();
                    svTeamPlayers.scrollTo(0, 0);
                    // Swapping the two backgrounds and text colours marks Players as the selected
                    // tab. The mirror-image block in the other listener marks Team Info.
                    btnPlayers.setBackgroundResource(R.drawable.rounded_accent);
                    btnTeamInfo.setBackgroundResource(R.drawable.rounded_accent_dark);
                    btnPlayers.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_dark));
                    btnTeamInfo.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
                    // Runs after the background changes, because assigning a background drawable
                    // can replace a view's padding with the drawable's own padding.
                    setMenuButtonPadding(activity, btnPlayers, btnTeamInfo);
                    downloadPlayers(activity, downloader, standing.getIdTeam(), llTeamPlayers, progressBarDownloadTeamInfo, gameType);
                });
                btnTeamInfo.setOnClickListener(view -> {
                    llTeamPlayers.removeAllViews();
                    svTeamPlayers.scrollTo(0, 0);
                    btnPlayers.setBackgroundResource(R.drawable.rounded_accent_dark);
                    btnTeamInfo.setBackgroundResource(R.drawable.rounded_accent);
                    btnPlayers.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
                    btnTeamInfo.setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_dark));
                    setMenuButtonPadding(activity, btnPlayers, btnTeamInfo);
                    downloadTeamInfo(activity, downloader, standing.getIdTeam(), llTeamPlayers, progressBarDownloadTeamInfo, gameType);
                });
            } else {
                btnPlayers.setVisibility(View.GONE);
            }

            // The peek height is set to the full screen height in pixels and the state to
            // EXPANDED, so the sheet opens at full height rather than at a partial peek.
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
            bottomSheetDialog.getBehavior().setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
            bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            bottomSheetDialog.setContentView(popupStandings);
            bottomSheetDialog.getBehavior().addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    // BottomSheetBehavior reports slideOffset between -1 and 0 while the sheet
                    // moves below its collapsed position. Adding 1 fades the content as it is
                    // dragged away: an offset of -0.25 gives alpha 0.75, and -1 gives fully
                    // transparent.
                    popupStandings.setAlpha(slideOffset + 1.0f);
                }
            });
            // Fires on every dismissal, whether by the close button, a swipe or back. An exception
            // from the ad call is logged so it cannot escape the listener.
            bottomSheetDialog.setOnDismissListener(dialog -> {
                try {
                    InterstitialHelper.callFullScreenAd(activity);
                } catch (Exception ex) {
                    Globals.log(ex);
                }
            });

            popupStandings.findViewById(R.id.btnPopupLiveClose).setOnClickListener(view -> {
                try {
                    bottomSheetDialog.dismiss();
                } catch (Exception ex) {
                    Globals.log(ex);
                }
            });

            // This first download sets the container's tag, just as a tab click would. A later tab
            // click replaces that tag, so a slow first reply is then ignored.
            downloadTeamInfo(activity, downloader, standing.getIdTeam(), llTeamPlayers, progressBarDownloadTeamInfo, gameType);

            // The banner is only set up for non-pro users. The tablet check picks the last
            // argument of initBanner; everything else is the same in both branches.
            if (!Globals.IsPro) {
                AdView mAdView = new AdView(activity);
                if (GUIGeneralHelper.isTablet(activity))
                    new BannerHelperMatchDetails().initBanner(activity, popupStandings.findViewById(R.id.bannerAd), mAdView, true);
                else
                    new BannerHelperMatchDetails().initBanner(activity, popupStandings.findViewById(R.id.bannerAd), mAdView, false);
            }

            // The window animation style is assigned before show() so that it applies to the
            // opening transition as well.
            bottomSheetDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_PopUpMenu_BottomSheet;

            bottomSheetDialog.show();
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Both buttons get the same horizontal (ElementMarginDouble) and vertical (CardCornerRadius)
     * padding, whichever one is selected, so switching tabs does not change their size.
     */
    private static void setMenuButtonPadding(Activity activity, View btnPlayers, View btnTeamInfo) {
        int iHorizontalPadding = activity.getResources().getDimensionPixelSize(R.dimen.ElementMarginDouble);
        int iVerticalPadding = activity.getResources().getDimensionPixelSize(R.dimen.CardCornerRadius);
        btnPlayers.setPadding(iHorizontalPadding, iVerticalPadding, iHorizontalPadding, iVerticalPadding);
        btnTeamInfo.setPadding(iHorizontalPadding, iVerticalPadding, iHorizontalPadding, iVerticalPadding);
    }

    /**
     * Requests the squad with only the team id; gameType is not sent here but is forwarded to each
     * player row, where it is added to the stat request. Message 0 means a usable reply and 1
     * means failure. The reply text is written into the receiver before the message is sent, so
     * the handler always reads the finished text.
     */
    private static void downloadPlayers(final Activity activity, Downloader downloader, String idTeam, LinearLayout llTeamPlayers, final ProgressBar progressBarDownloadTeamInfo, String gameType) {
        try {
            // Carries the downloaded text from the worker thread to the handler
            TextView tvReceiver = new TextView(activity);
            // The container remembers its latest download, so an older reply is dropped
            llTeamPlayers.setTag(tvReceiver);
            // The handler is bound to the main looper, so the view building in fillPlayers runs on
            // the UI thread even though the download runs on a worker thread.
            Handler handler = new Handler(activity.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        // The progress bar is hidden on every reply, including a failure and a
                        // reply that is then dropped because a newer download has taken the tag.
                        progressBarDownloadTeamInfo.setVisibility(View.INVISIBLE);
                        // Example: tap Players, then Team Info before the squad arrives. The tag
                        // now holds the team-info receiver, so the squad reply fails the identity
                        // check and is discarded, while the team-info reply still fills the
                        // container.
                        if (msg.what == 0 && llTeamPlayers.getTag() == tvReceiver) {
                            String downloaded = tvReceiver.getText().toString();
                            fillPlayers(activity, downloader, progressBarDownloadTeamInfo, downloaded, llTeamPlayers, gameType);
                        }
                    } catch (Exception ex) {
                    }
                }
            };
            new Thread() {
                public void run() {
                    try {
                        String downloaded;
                        String parameters = "&tid=" + idTeam;
                        downloaded = downloader.getFromServer(activity, "91", parameters);
                        // Only a reply that begins with an opening brace counts as JSON. An empty
                        // string or error text sends message 1, and a null reply throws and also
                        // ends as message 1.
                        if (downloaded.startsWith("{")) {
                            tvReceiver.setText(downloaded);
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception ex) {
                        handler.sendEmptyMessage(1);
                    }
                }
            }.start();
            // Shown after the thread starts. When this runs on the main thread, as it does from
            // the click listeners here, the handler cannot run before this line, so its INVISIBLE
            // always comes last.
            progressBarDownloadTeamInfo.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Fetches stats for one player and feeds them to fillPlayerStat for that player's row. Unlike
     * the section downloads, it sets no tag, so every reply with message 0 is applied, whatever
     * its content. A reply that Gson cannot parse is swallowed inside fillPlayerStat, so the row
     * then stays collapsed.
     */
    private static void downloadPlayerStats(final Activity activity, Downloader downloader, final TeamPlayerItem teamPlayerItem, final LinearLayout lytTeamPlayersItem, final ProgressBar progressBarDownloadTeamInfo, String gameType) {
        try {
            TextView tvReceiver = new TextView(activity);
            Handler handler = new Handler(activity.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        progressBarDownloadTeamInfo.setVisibility(View.INVISIBLE);
                        if (msg.what == 0) {
                            String downloaded = tvReceiver.getText().toString();
                            fillPlayerStat(activity, downloader, teamPlayerItem, progressBarDownloadTeamInfo, downloaded, lytTeamPlayersItem, gameType);
                        }
                    } catch (Exception ex) {
                        Globals.log(ex);
                    }
                }
            };
            new Thread() {
                public void run() {
                    try {
                        String downloaded;
                        // With a player id of 7 and a gameType of "2", the parameters become
                        // "&pid=7&gt=2". With a null or empty gameType, only "&pid=7" is sent.
                        String parameters = "&pid=" + teamPlayerItem.getId();
                        if (gameType != null && !gameType.isEmpty())
                            parameters += "&gt=" + gameType;
                        downloaded = downloader.getFromServer(activity, "92", parameters);
                        tvReceiver.setText(downloaded);
                        handler.sendEmptyMessage(0);
                    } catch (Exception ex) {
                        handler.sendEmptyMessage(1);
                    }
                }
            }.start();
            // This is the same progress bar as the section downloads, so a stat request also shows
            // the shared spinner until its reply arrives.
            progressBarDownloadTeamInfo.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Same thread-and-handler pattern as downloadPlayers, but it asks for the team summary and
     * adds gameType when one is given. On success, fillTeamInfo appends the built section to the
     * shared container.
     */
    private static void downloadTeamInfo(final Activity activity, Downloader downloader, String idTeam, LinearLayout llTeamPlayers, final ProgressBar progressBarDownloadTeamInfo, String gameType) {
        try {
            TextView tvReceiver = new TextView(activity);
            // Setting the tag here makes this download the current one. Any earlier players or
            // team-info reply is then ignored in its handler.
            llTeamPlayers.setTag(tvReceiver);
            Handler handler = new Handler(activity.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        progressBarDownloadTeamInfo.setVisibility(View.INVISIBLE);
                        if (msg.what == 0 && llTeamPlayers.getTag() == tvReceiver) {
                            String downloaded = tvReceiver.getText().toString();
                            fillTeamInfo(activity, downloaded, llTeamPlayers);
                        }
                    } catch (Exception ex) {
                    }
                }
            };
            new Thread() {
                public void run() {
                    try {
                        String downloaded;
                        String parameters = "&tid=" + idTeam;
                        if (gameType != null && !gameType.isEmpty())
                            parameters += "&gt=" + gameType;
                        downloaded = downloader.getFromServer(activity, "93", parameters);
                        if (downloaded.startsWith("{")) {
                            tvReceiver.setText(downloaded);
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception ex) {
                        handler.sendEmptyMessage(1);
                    }
                }
            }.start();
            progressBarDownloadTeamInfo.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Parses the reply into TeamInfo and builds one inflated section with four blocks: standings
     * data, last five matches, stadium and top five players. A block with no data is hidden. The
     * section is only added to the container as the last step, so any exception part-way through
     * leaves the container empty and is ignored.
     */
    private static void fillTeamInfo(Activity activity, String downloaded, LinearLayout llTeamPlayers) {
        try {
            final TeamInfo teamInfo = new Gson().fromJson(downloaded, new TypeToken<TeamInfo>() {
            }.getType());
            if (teamInfo != null) {
                LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout lytDownloadedTeamInfo = (LinearLayout) layoutInflater.inflate(R.layout.popup_standings_with_players_team_info, null);
                // Each statistic appears three times: home, away and overall. Without standings
                // data the whole table block is removed from layout.
                if (teamInfo.getStandingsData() != null) {
                    ((TextView) lytDownloadedTeamInfo.findViewById(R.id.tvPointsHome)).setText(teamInfo.getStandingsData().getPointsHome());
                    ((TextView) lytDownloadedTeamInfo.findViewById(R.id.tvPointsAway)).setText(teamInfo.getStandingsData().getPointsAway());
                    ((TextView) lytDownloadedTeamInfo.findViewById(R.id.tvPoints)).setText(teamInfo.getStandingsData().getPoints());

                    ((TextView) lytDownloadedTeamInfo.findViewById(R.id.tvGoalsForHome)).setText(teamInfo.getStandingsData().getGoalsForHome());
                    ((TextView) lytDownloadedTeamInfo.findViewById(R.id.tvGoalsForAway)).setText(teamInfo.getStandingsData().getGoalsForAway());
                    ((TextView) lytDownloadedTeamInfo.findViewById(R.id.tvGoalsFor)).setText(teamInfo.getStandingsData().getGoalsFor());

                    ((TextView) lytDownloadedTeamInfo.findViewById(R.id.tvGoalsAgainstHome)).setText(teamInfo.getStandingsData().getGoalsAgainstHome());
                    ((TextView) lytDownloadedTeamInfo.findViewById(R.id.tvGoalsAgainstAway)).setText(teamInfo.getStandingsData().getGoalsAgainstAway());
                    ((TextView) lytDownloadedTeamInfo.findViewById(R.id.tvGoalsAgainst)).setText(teamInfo.getStandingsData().getGoalsAgainst());

                    ((TextView) lytDownloadedTeamInfo.findViewById(R.id.tvPlayedHome)).setText(teamInfo.getStandingsData().getPlayedHome());
                    ((TextView) lytDownloadedTeamInfo.findViewById(R.id.tvPlayedAway)).setText(teamInfo.getStandingsData().getPlayedAway());
                    ((TextView) lytDownloadedTeamInfo.findViewById(R.id.tvPlayed)).setText(teamInfo.getStandingsData().getPlayed());

                    ((TextView) lytDownloadedTeamInfo.findViewById(R.id.tvWinsHome)).setText(teamInfo.getStandingsData().getWinsHome());
                    ((TextView) lytDownloadedTeamInfo.findViewById(R.id.tvWinsAway)).setText(teamInfo.getStandingsData().getWinsAway());
                    ((TextView) lytDownloadedTeamInfo.findViewById(R.id.tvWins)).setText(teamInfo.getStandingsData().getWins());

                    ((TextView) lytDownloadedTeamInfo.findViewById(R.id.tvDrawsHome)).setText(teamInfo.getStandingsData().getDrawsHome());
                    ((TextView) lytDownloadedTeamInfo.findViewById(R.id.tvDrawsAway)).setText(teamInfo.getStandingsData().getDrawsAway());
                    ((TextView) lytDownloadedTeamInfo.findViewById(R.id.tvDraws)).setText(teamInfo.getStandingsData().getDraws());

                    ((TextView) lytDownloadedTeamInfo.findViewById(R.id.tvLostsHome)).setText(teamInfo.getStandingsData().getDefeatsHome());
                    ((TextView) lytDownloadedTeamInfo.findViewById(R.id.tvLostsAway)).setText(teamInfo.getStandingsData().getDefeatsAway());
                    ((TextView) lytDownloadedTeamInfo.findViewById(R.id.tvLosts)).setText(teamInfo.getStandingsData().getDefeats());
                } else {
                    // GONE also removes the table block's space, so the later blocks move up.
                    lytDownloadedTeamInfo.findViewById(R.id.llStandingsData).setVisibility(View.GONE);
                }

                // A null list and an empty list are treated the same way: the matches block is
                // hidden.
                if (teamInfo.getLastFiveMatches() != null && teamInfo.getLastFiveMatches().size() > 0) {
                    int iMargin = activity.getResources().getDimensionPixelSize(R.dimen.ElementMargin);
                    LinearLayout llMatches = lytDownloadedTeamInfo.findViewById(R.id.llMatches);
                    for (int i = 0; i < teamInfo.getLastFiveMatches().size(); i++) {
                        LastFiveMatch lastFiveMatch = teamInfo.getLastFiveMatches().get(i);
                        LinearLayout llMatch = (LinearLayout) layoutInflater.inflate(R.layout.popup_standings_with_players_team_info_last_five_match, null);

                        // The padding is horizontal ElementMargin times two and vertical
                        // ElementMargin times one. For example, a margin of 8 px gives 16 px left
                        // and right and 8 px top and bottom.
                        llMatch.setPadding(iMargin * 2, iMargin, iMargin * 2, iMargin);
                        // A space is appended after the converted start time before it is shown.
                        String matchTime = Globals.convertUtcMatchTimeToPhoneTimeZone_Long(lastFiveMatch.getMatchStart()) + " ";
                        ((TextView) llMatch.findViewById(R.id.tvMatchTime)).setText(matchTime);
                        ((TextView) llMatch.findViewById(R.id.tvTournamentName)).setText(lastFiveMatch.getTournamentName());

                        AppCompatImageView ivTeamLogoHome = llMatch.findViewById(R.id.ivTeamLogoHome);
                        AppCompatImageView ivTeamLogoAway = llMatch.findViewById(R.id.ivTeamLogoAway);
                        if (Globals.getSettingsOnline(activity).showTeamLogos()) {
                            Team.setTeamLogo(activity, ivTeamLogoHome, lastFiveMatch.getTeamLogoHome());
                            Team.setTeamLogo(activity, ivTeamLogoAway, lastFiveMatch.getTeamLogoAway());
                        } else {
                            ivTeamLogoHome.setVisibility(View.GONE);
                            ivTeamLogoAway.setVisibility(View.GONE);
                        }
                        ((TextView) llMatch.findViewById(R.id.tvTeamNameHome)).setText(lastFiveMatch.getTeamNameHome());
                        ((TextView) llMatch.findViewById(R.id.tvTeamNameAway)).setText(lastFiveMatch.getTeamNameAway());

                        ((TextView) llMatch.findViewById(R.id.tvScoreHome)).setText(lastFiveMatch.getScoreHome());
                        ((TextView) llMatch.findViewById(R.id.tvScoreAway)).setText(lastFiveMatch.getScoreAway());

                        llMatch.setBackgroundResource(R.drawable.ripple_list_middle_accent);
                        // Each row captures its own lastFiveMatch, so a tap opens the
                        // match-details popup for that exact match. A failure there is swallowed
                        // and the tap does nothing.
                        llMatch.setOnClickListener(view -> {
                            try {
                                new GUIMatchDetailsHelper().showMatchDetails(activity, new PopupMatchDetails(activity, -1, lastFiveMatch, null));
                            } catch (Exception ex) {
                            }
                        });

                        llMatches.addView(llMatch);
                        // Dividers go only between rows. With 3 matches, a divider follows rows 0
                        // and 1 but not row 2, giving 2 dividers.
                        if (i < teamInfo.getLastFiveMatches().size() - 1)
                            GUIGeneralHelper.addDivider(layoutInflater, llMatches, activity);
                    }
                } else {
                    lytDownloadedTeamInfo.findViewById(R.id.llLastFiveMatches).setVisibility(View.GONE);
                }
                // anyInfo() decides whether the stadium block is shown at all. Inside it, each
                // field row is made visible only when its own value is non-empty, so the row's
                // default visibility in the layout applies otherwise.
                if (teamInfo.getStadium() != null && teamInfo.getStadium().anyInfo()) {
                    if (!TextUtils.isEmpty(teamInfo.getStadium().getName())) {
                        TextView tvStadiumName = lytDownloadedTeamInfo.findViewById(R.id.tvName);
                        tvStadiumName.setText(teamInfo.getStadium().getName());
                        tvStadiumName.setVisibility(View.VISIBLE);
                    }

                    if (!TextUtils.isEmpty(teamInfo.getStadium().getCapacity())) {
                        lytDownloadedTeamInfo.findViewById(R.id.llCapacity).setVisibility(View.VISIBLE);
                        // The capacity must be a plain integer string. "45000" is shown as
                        // "45,000" in an English locale and "45.000" in a German one. A
                        // non-numeric value makes parseLong throw, and the outer catch then drops
                        // the whole team-info section.
                        String capacity = String.format(Locale.getDefault(), "%,d", Long.parseLong(teamInfo.getStadium().getCapacity()));
                        ((TextView) lytDownloadedTeamInfo.findViewById(R.id.tvCapacity)).setText(capacity);
                    }
                    if (!TextUtils.isEmpty(teamInfo.getStadium().getOpened())) {
                        lytDownloadedTeamInfo.findViewById(R.id.llOpened).setVisibility(View.VISIBLE);
                        String opened = Globals.convertUtcMatchDateToPhoneTimeZone_Short(teamInfo.getStadium().getOpened());
                        ((TextView) lytDownloadedTeamInfo.findViewById(R.id.tvOpened)).setText(opened);
                    }
                    if (!TextUtils.isEmpty(teamInfo.getStadium().getFieldDimensions())) {
                        lytDownloadedTeamInfo.findViewById(R.id.llDimensions).setVisibility(View.VISIBLE);
                        String dimensions;
                        // The android.icu call is kept behind the API check. MeasureUnit.METER's
                        // subtype is "meter", so both branches give the same text: a value "X"
                        // becomes "X meter".
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                            dimensions = String.format("%s %s", teamInfo.getStadium().getFieldDimensions(), MeasureUnit.METER.getSubtype());
                        else
                            dimensions = String.format("%s %s", teamInfo.getStadium().getFieldDimensions(), "meter");
                        ((TextView) lytDownloadedTeamInfo.findViewById(R.id.tvDimensions)).setText(dimensions);
                    }

                    // The location row and its button need both coordinates. The city text is
                    // optional; when it is empty, the label keeps its layout default.
                    if (!TextUtils.isEmpty(teamInfo.getStadium().getLatitude()) && !TextUtils.isEmpty(teamInfo.getStadium().getLongitude())) {
                        lytDownloadedTeamInfo.findViewById(R.id.llLocation).setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(teamInfo.getStadium().getCity())) {
                            ((TextView) lytDownloadedTeamInfo.findViewById(R.id.tvLocation)).setText(teamInfo.getStadium().getCity());
                        }
                        lytDownloadedTeamInfo.findViewById(R.id.btnShowMe).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Builds a maps place address from latitude and longitude
                                    // joined by a comma; for example, "51.5" and "-0.1" end in
                                    // "51.5,-0.1". If no app can handle the VIEW intent,
                                    // startActivity throws and the tap is silently ignored.
                                    String uri = String.format("%s%s,%s", "https://www.google.com/maps/place/", teamInfo.getStadium().getLatitude(), teamInfo.getStadium().getLongitude());
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(uri));
                                    activity.startActivity(intent);
                                } catch (Exception ex) {
                                }
                            }
                        });
                    }
                } else {
                    lytDownloadedTeamInfo.findViewById(R.id.llStadium).setVisibility(View.GONE);
                }
                // Rows are added in list order with no dividers. A flag image is set only when the
                // flag value is non-null; otherwise the row keeps its layout default.
                if (teamInfo.getTopFivePlayers() != null && teamInfo.getTopFivePlayers().size() > 0) {
                    LinearLayout llTopPlayers = lytDownloadedTeamInfo.findViewById(R.id.llTopPlayers);
                    for (TeamInfo.TopFivePlayer topFivePlayer : teamInfo.getTopFivePlayers()) {
                        LinearLayout llTopPlayerItem = (LinearLayout) layoutInflater.inflate(R.layout.popup_standings_with_players_team_info_top_player, null);
                        ((TextView) llTopPlayerItem.findViewById(R.id.tvShirtNumber)).setText(topFivePlayer.getShirtNumber());
                        ((TextView) llTopPlayerItem.findViewById(R.id.tvPlayerName)).setText(topFivePlayer.getName());
                        ((TextView) llTopPlayerItem.findViewById(R.id.tvRank)).setText(topFivePlayer.getRank());
                        if (topFivePlayer.getFlag() != null)
                            Team.setTeamLogo(activity, llTopPlayerItem.findViewById(R.id.flag), topFivePlayer.getFlag());
                        llTopPlayers.addView(llTopPlayerItem);
                    }
                } else {
                    lytDownloadedTeamInfo.findViewById(R.id.llTopFivePlayers).setVisibility(View.GONE);
                }
                // This is the only place the section joins the container. The handler has already
                // checked the tag, so this runs only for the latest download.
                llTeamPlayers.addView(lytDownloadedTeamInfo);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Fills one player's stat rows, computes the pixel height the stats block will need, and
     * animates the block open to that height. The height must be the sum of what is actually
     * shown: rows it does not count are clipped, and counted space that has nothing in it is left
     * empty. It then replaces the row's click listener so the next tap collapses the block.
     */
    private static void fillPlayerStat(final Activity activity, final Downloader downloader, final TeamPlayerItem teamPlayerItem, final ProgressBar progressBarDownloadTeamInfo, String downloaded, final LinearLayout lytTeamPlayersItem, final String gameType) {
        try {
            // A Paint with the same bold typeface and size as the rows is only used to measure one
            // text line. That line height is the unit added for each visible row.
            Paint paint = new Paint();
            Typeface bold = new RobotoCreator().createFont(activity, Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            paint.setTypeface(bold);
            paint.setTextSize(activity.getResources().getDimensionPixelSize(R.dimen.FontMedium));
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // In font metrics, top is negative and bottom positive. For example, top -20 and
            // bottom 5 give a line height of 25 px.
            float height = Math.abs(fontMetrics.top - fontMetrics.bottom);
            float finalHeight = 0.0f;
            // The base height is always counted: twice PageMargin plus one line. With PageMargin
            // 16 px and a 25 px line, that makes 57 px.
            finalHeight += activity.getResources().getDimensionPixelSize(R.dimen.PageMargin) * 2;
            finalHeight += height;

            final PlayerStats playerStats = new Gson().fromJson(downloaded, new TypeToken<PlayerStats>() {
            }.getType());

            // A null parse result counts as no stats.
            if (!teamPlayerItem.anyInfo() && (playerStats == null || !playerStats.anyValues())) {
                // Runs when the player has no personal details and the stats are empty or
                // unparsed. The date-of-birth text view is reused to show the no-information
                // message instead.
                TextView tvDateOfBirth = lytTeamPlayersItem.findViewById(R.id.tvDateOfBirth);
                tvDateOfBirth.setText(R.string.txtNoInformation);
                lytTeamPlayersItem.findViewById(R.id.llPlayerInfo).setVisibility(View.VISIBLE);
                tvDateOfBirth.setVisibility(View.VISIBLE);
            }

            // When the stats are null, no row is made visible and the height stays at the base
            // value, so the block opens only far enough for the base.
            if (playerStats != null) {
                // The divider is shown only when both personal details and stats exist. Its space
                // is ElementMargin above, 1 dp for the line and ElementMargin below.
                if (teamPlayerItem.anyInfo() && playerStats.anyValues()) {
                    lytTeamPlayersItem.findViewById(R.id.vDivider).setVisibility(View.VISIBLE);
                    finalHeight = finalHeight + activity.getResources().getDimensionPixelSize(R.dimen.ElementMargin)
                            + Globals.convertDpToPixel(1.0f, activity)
                            + activity.getResources().getDimensionPixelSize(R.dimen.ElementMargin);
                }

                // The season header costs one line plus CardCornerRadius plus ElementMarginHalf.
                // Continuing the 57 px example, with a 25 px line, 8 px and 4 px, it adds 37 px,
                // for 94 px.
                if (playerStats.anyValues()) {
                    lytTeamPlayersItem.findViewById(R.id.tvThisSeason).setVisibility(View.VISIBLE);
                    finalHeight += height;
                    finalHeight += activity.getResources().getDimensionPixelSize(R.dimen.CardCornerRadius);
                    finalHeight += activity.getResources().getDimensionPixelSize(R.dimen.ElementMarginHalf);
                }

                // Each non-null stat shows its row and adds one line height. Three rows after the
                // header in the example above bring the total to 94 + 75 = 169 px.
                if (playerStats.getPlayed() != null) {
                    ((TextView) lytTeamPlayersItem.findViewById(R.id.tvPlayed)).setText(playerStats.getPlayed());
                    lytTeamPlayersItem.findViewById(R.id.llPlayed).setVisibility(View.VISIBLE);
                    finalHeight += height;
                }

                if (playerStats.getMinutes() != null) {
                    // Minutes, like benched minutes below, must be a plain integer string so that
                    // it can be grouped by locale, e.g. "1234" shows as "1,234". A non-numeric
                    // value throws, and the outer catch then skips the animation and the click
                    // handler below.
                    String sMinutes = String.format(Locale.getDefault(), "%,d", Long.parseLong(playerStats.getMinutes()));
                    ((TextView) lytTeamPlayersItem.findViewById(R.id.tvMinutes)).setText(sMinutes);
                    lytTeamPlayersItem.findViewById(R.id.llMinutes).setVisibility(View.VISIBLE);
                    finalHeight += height;
                }

                if (playerStats.getLineup() != null) {
                    ((TextView) lytTeamPlayersItem.findViewById(R.id.tvLineup)).setText(playerStats.getLineup());
                    lytTeamPlayersItem.findViewById(R.id.llLineup).setVisibility(View.VISIBLE);
                    finalHeight += height;
                }

                if (playerStats.getBench() != null) {
                    ((TextView) lytTeamPlayersItem.findViewById(R.id.tvBench)).setText(playerStats.getBench());
                    lytTeamPlayersItem.findViewById(R.id.llBench).setVisibility(View.VISIBLE);
                    finalHeight += height;
                }

                if (playerStats.getYCards() != null) {
                    ((TextView) lytTeamPlayersItem.findViewById(R.id.tvYCards)).setText(playerStats.getYCards());
                    lytTeamPlayersItem.findViewById(R.id.llYCards).setVisibility(View.VISIBLE);
                    finalHeight += height;
                }

                if (playerStats.getRCards() != null) {
                    ((TextView) lytTeamPlayersItem.findViewById(R.id.tvRCards)).setText(playerStats.getRCards());
                    lytTeamPlayersItem.findViewById(R.id.llRCards).setVisibility(View.VISIBLE);
                    finalHeight += height;
                }

                if (playerStats.getGoals() != null) {
                    ((TextView) lytTeamPlayersItem.findViewById(R.id.tvGoals)).setText(playerStats.getGoals());
                    lytTeamPlayersItem.findViewById(R.id.llGoals).setVisibility(View.VISIBLE);
                    finalHeight += height;
                }

                if (playerStats.getSubstIn() != null) {
                    ((TextView) lytTeamPlayersItem.findViewById(R.id.tvSubstIn)).setText(playerStats.getSubstIn());
                    lytTeamPlayersItem.findViewById(R.id.llSubstIn).setVisibility(View.VISIBLE);
                    finalHeight += height;
                }

                if (playerStats.getSubstOut() != null) {
                    ((TextView) lytTeamPlayersItem.findViewById(R.id.tvSubstOut)).setText(playerStats.getSubstOut());
                    lytTeamPlayersItem.findViewById(R.id.llSubstOut).setVisibility(View.VISIBLE);
                    finalHeight += height;
                }

                if (playerStats.getAssists() != null) {
                    ((TextView) lytTeamPlayersItem.findViewById(R.id.tvAssists)).setText(playerStats.getAssists());
                    lytTeamPlayersItem.findViewById(R.id.llAssists).setVisibility(View.VISIBLE);
                    finalHeight += height;
                }

                if (playerStats.getMinBenched() != null) {
                    String sMinBenched = String.format(Locale.getDefault(), "%,d", Long.parseLong(playerStats.getMinBenched()));
                    ((TextView) lytTeamPlayersItem.findViewById(R.id.tvMinBenched)).setText(sMinBenched);
                    lytTeamPlayersItem.findViewById(R.id.llMinBenched).setVisibility(View.VISIBLE);
                    finalHeight += height;
                }
            }

            // The cast truncates rather than rounds: 169.8 becomes 169.
            final int iHeight = (int) finalHeight;
            // The block always opens from 0, so a re-download after a collapse animates from
            // closed again instead of jumping.
            animateHeight(0, iHeight, lytTeamPlayersItem.findViewById(R.id.llPlayerStats));

            // First click collapses the stats; the next one downloads them again
            lytTeamPlayersItem.setOnClickListener(v -> {
                try {
                    animateHeight(iHeight, 0, lytTeamPlayersItem.findViewById(R.id.llPlayerStats));
                    rotate(lytTeamPlayersItem.findViewById(R.id.ivArrow), false);
                    scaleInOut(lytTeamPlayersItem.findViewById(R.id.tvPlayerNumber));
                    // This listener stays in place until a stat download succeeds. fillPlayerStat
                    // then installs the collapse listener again, so taps alternate between
                    // collapse and re-download. If the download fails, fillPlayerStat is not
                    // called, and the next tap simply tries again.
                    lytTeamPlayersItem.setOnClickListener(v1 -> {
                        try {
                            downloadPlayerStats(activity, downloader, teamPlayerItem, lytTeamPlayersItem, progressBarDownloadTeamInfo, gameType);
                            rotate(lytTeamPlayersItem.findViewById(R.id.ivArrow), true);
                            scaleInOut(lytTeamPlayersItem.findViewById(R.id.tvPlayerNumber));
                        } catch (Exception e) {
                        }
                    });
                } catch (Exception e) {
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the players section: a header and rows for each group, always in the order defenders,
     * midfielders, forwards, goalkeepers, then the coach as a single entry. A null group list
     * throws at its size() call, and the groups after it are not added.
     */
    private static void fillPlayers(final Activity activity, Downloader downloader, final ProgressBar progressBarDownloadTeamInfo, String downloaded, LinearLayout llTeamPlayers, String gameType) {
        try {
            final TeamPlayers teamPlayers = new Gson().fromJson(downloaded, new TypeToken<TeamPlayers>() {
            }.getType());
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            addPlayers(activity, downloader, progressBarDownloadTeamInfo, layoutInflater, addPlayerGroupHeader(activity, layoutInflater, R.string.lineupId1, llTeamPlayers, teamPlayers.getDefenders().size()), teamPlayers.getDefenders(), gameType);
            addPlayers(activity, downloader, progressBarDownloadTeamInfo, layoutInflater, addPlayerGroupHeader(activity, layoutInflater, R.string.lineupId2, llTeamPlayers, teamPlayers.getMidfielders().size()), teamPlayers.getMidfielders(), gameType);
            addPlayers(activity, downloader, progressBarDownloadTeamInfo, layoutInflater, addPlayerGroupHeader(activity, layoutInflater, R.string.lineupId3, llTeamPlayers, teamPlayers.getForwarders().size()), teamPlayers.getForwarders(), gameType);
            addPlayers(activity, downloader, progressBarDownloadTeamInfo, layoutInflater, addPlayerGroupHeader(activity, layoutInflater, R.string.lineupId0, llTeamPlayers, teamPlayers.getGoalKeepers().size()), teamPlayers.getGoalKeepers(), gameType);
            // The coach is a single item, so a fixed quantity of 1 is passed. With a quantity of
            // 1, the header never shows a count.
            addPlayer(activity, downloader, progressBarDownloadTeamInfo, layoutInflater, addPlayerGroupHeader(activity, layoutInflater, R.string.lineupId8, llTeamPlayers, 1), teamPlayers.getCoach(), gameType);
        } catch (Exception ignored) {
        }
    }

    /**
     * Adds one group block to the container and returns the inner layout that the player rows go
     * into. A count is added to the upper-cased title only when there is more than one member: 3
     * members give the title followed by " (3)", while 0 or 1 give the bare title. Returns null on
     * failure, and each addPlayer call on that group then throws and is logged.
     */
    private static LinearLayout addPlayerGroupHeader(Activity activity, LayoutInflater layoutInflater, int groupId, LinearLayout llTeamPlayers, int iQuantity) {
        try {
            LinearLayout lytDownloadedTeamPlayers = (LinearLayout) layoutInflater.inflate(R.layout.popup_standings_with_players_group, null);
            LinearLayout lytTeamPlayerGroup = lytDownloadedTeamPlayers.findViewById(R.id.llPlayerGroup);
            // A negative groupId skips the text, leaving the header as it was inflated.
            if (groupId > -1) {
                String sLineupId = activity.getString(groupId).toUpperCase();
                if (iQuantity > 1) {
                    ((TextView) lytTeamPlayerGroup.findViewById(R.id.tvPlayerGroupHeader)).setText(String.format(Locale.getDefault(), "%s (%d)", sLineupId, iQuantity));
                } else {
                    ((TextView) lytTeamPlayerGroup.findViewById(R.id.tvPlayerGroupHeader)).setText(sLineupId);
                }
            }
            llTeamPlayers.addView(lytDownloadedTeamPlayers);
            return lytTeamPlayerGroup;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * The loop follows list order. An exception in addPlayer is logged there, so it does not stop
     * the loop; only a failure here, such as a null list, ends it early.
     */
    private static void addPlayers(Activity activity, Downloader downloader, ProgressBar progressBarDownloadTeamInfo, LayoutInflater layoutInflater, LinearLayout lytTeamPlayerGroup, ArrayList<TeamPlayerItem> teamPlayerItems, String gameType) {
        try {
            for (int i = 0; i < teamPlayerItems.size(); i++) {
                addPlayer(activity, downloader, progressBarDownloadTeamInfo, layoutInflater, lytTeamPlayerGroup, teamPlayerItems.get(i), gameType);
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Builds one player row inside the group and attaches the first click listener, which triggers
     * the stat download. Players whose name is the empty string are skipped. A null name makes
     * equals throw, and the exception is logged, with no row added.
     */
    private static void addPlayer(Activity activity, Downloader downloader, ProgressBar progressBarDownloadTeamInfo, LayoutInflater layoutInflater, LinearLayout lytTeamPlayerGroup, final TeamPlayerItem teamPlayerItem, String gameType) {
        try {
            if (!teamPlayerItem.getPersonName().equals("")) {
                final LinearLayout lytTeamPlayersItem = (LinearLayout) layoutInflater.inflate(R.layout.popup_standings_with_players_item, null);
                TextView tvPlayerNumber = lytTeamPlayersItem.findViewById(R.id.tvPlayerNumber);
                TextView tvPersonName = lytTeamPlayersItem.findViewById(R.id.tvPersonName);

                if (teamPlayerItem.getFlag() != null) {
                    ImageView ivFlag = lytTeamPlayersItem.findViewById(R.id.flag);
                    Team.setTeamLogo(activity, ivFlag, teamPlayerItem.getFlag());
                }
                // A shirt number of "" or "0" is shown as blank rather than as a number.
                if (teamPlayerItem.getShirtNumber().equals("") || teamPlayerItem.getShirtNumber().equals("0"))
                    tvPlayerNumber.setText("");
                else
                    tvPlayerNumber.setText(teamPlayerItem.getShirtNumber());
                tvPersonName.setText(teamPlayerItem.getPersonName());
                // The personal-details area is opened only when the item reports any info. Each of
                // the three rows inside it is then shown only if its own value is non-null.
                if (teamPlayerItem.anyInfo()) {
                    lytTeamPlayersItem.findViewById(R.id.llPlayerInfo).setVisibility(View.VISIBLE);
                    if (teamPlayerItem.getDateOfBirth() != null) {
                        TextView tvDateOfBirth = lytTeamPlayersItem.findViewById(R.id.tvDateOfBirth);
                        // The formatted date gets a trailing space, and a non-empty age is
                        // appended with another leading space, so a date with age 27 reads "<date>
                        // (27)" with two spaces.
                        String sDateOfBirth = String.format("%s ", Globals.convertUtcMatchDateToPhoneTimeZone_Short(teamPlayerItem.getDateOfBirth()));
                        if (teamPlayerItem.getAge() != null) {
                            String age = teamPlayerItem.getAge();
                            if (!age.equals(""))
                                sDateOfBirth += " (" + age + ")";
                        }
                        tvDateOfBirth.setText(sDateOfBirth);
                        tvDateOfBirth.setVisibility(View.VISIBLE);
                        lytTeamPlayersItem.findViewById(R.id.ivDateOfBirth).setVisibility(View.VISIBLE);
                    }
                    if (teamPlayerItem.getHeight() != null) {
                        TextView tvHeight = lytTeamPlayersItem.findViewById(R.id.tvHeight);
                        // On API 28 and up, a locale with the US or UK measurement system gets
                        // feet and inches, and every other locale gets "<height> cm". Below API
                        // 28, centimetres are always used.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            if (LocaleData.getMeasurementSystem(ULocale.forLocale(Locale.getDefault())) == LocaleData.MeasurementSystem.US)
                                tvHeight.setText(String.format("%s", teamPlayerItem.HeightInFeetInches()));
                            else if (LocaleData.getMeasurementSystem(ULocale.forLocale(Locale.getDefault())) == LocaleData.MeasurementSystem.UK)
                                tvHeight.setText(String.format("%s", teamPlayerItem.HeightInFeetInches()));
                            else
                                tvHeight.setText(String.format("%s cm", teamPlayerItem.getHeight()));
                        } else
                            tvHeight.setText(String.format("%s cm", teamPlayerItem.getHeight()));
                        tvHeight.setVisibility(View.VISIBLE);
                        lytTeamPlayersItem.findViewById(R.id.ivHeight).setVisibility(View.VISIBLE);
                    }
                    if (teamPlayerItem.getWeight() != null) {
                        TextView tvWeight = lytTeamPlayersItem.findViewById(R.id.tvWeight);
                        // The same locale rule applies to weight. MeasureUnit.POUND's subtype is
                        // "pound", so US and UK locales see "<pounds> pound", while other locales
                        // and older APIs see "<weight> kg".
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            if (LocaleData.getMeasurementSystem(ULocale.forLocale(Locale.getDefault())) == LocaleData.MeasurementSystem.US)
                                tvWeight.setText(String.format("%s %s", teamPlayerItem.WeightInPounds(), MeasureUnit.POUND.getSubtype()));
                            else if (LocaleData.getMeasurementSystem(ULocale.forLocale(Locale.getDefault())) == LocaleData.MeasurementSystem.UK)
                                tvWeight.setText(String.format("%s %s", teamPlayerItem.WeightInPounds(), MeasureUnit.POUND.getSubtype()));
                            else
                                tvWeight.setText(String.format("%s kg", teamPlayerItem.getWeight()));
                        } else
                            tvWeight.setText(String.format("%s kg", teamPlayerItem.getWeight()));
                        tvWeight.setVisibility(View.VISIBLE);
                        lytTeamPlayersItem.findViewById(R.id.ivWeight).setVisibility(View.VISIBLE);
                    }
                }
                lytTeamPlayerGroup.addView(lytTeamPlayersItem);
                // This first listener is replaced by fillPlayerStat after a successful download.
                // Until then, every tap starts another request and replays both animations.
                lytTeamPlayersItem.setOnClickListener(v -> {
                    try {
                        downloadPlayerStats(activity, downloader, teamPlayerItem, lytTeamPlayersItem, progressBarDownloadTeamInfo, gameType);
                        scaleInOut(lytTeamPlayersItem.findViewById(R.id.tvPlayerNumber));
                        rotate(lytTeamPlayersItem.findViewById(R.id.ivArrow), true);
                    } catch (Exception ex) {
                    }
                });
            }
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Animates a view's layout height between two pixel values over 250 ms. The view's layout
     * params must be LinearLayout.LayoutParams, since they are cast and their height is written
     * directly, followed by requestLayout on every frame.
     */
    private static void animateHeight(final int start, final int finish, final View v) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, finish);
        valueAnimator.setDuration(250);
        valueAnimator.setStartDelay(0);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            ((LinearLayout.LayoutParams) v.getLayoutParams()).height = (int) animation.getAnimatedValue();
            // Alpha follows the fraction of the larger end value. When growing 0 to 200, a value
            // of 50 gives alpha 0.25; when shrinking 200 to 0, a value of 50 also gives 0.25.
            if (finish > start)
                v.setAlpha((float) (int) animation.getAnimatedValue() / finish);
            else
                v.setAlpha((float) (int) animation.getAnimatedValue() / start);
            v.requestLayout();
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The alpha is snapped to exactly 1 or 0 at the end, so rounding in the last frame
                // cannot leave the block half-faded.
                if (finish > start)
                    v.setAlpha(1);
                else
                    v.setAlpha(0);
            }
        });
        valueAnimator.start();
    }

    /**
     * Flips the arrow by squashing scaleY to 0.1 over 125 ms, jumping the rotation in 1 ms while
     * it is flat, then restoring scaleY over 125 ms, for about 251 ms in all. With usePlus, the
     * rotation goes from 0 to 180 degrees; otherwise from 180 to 0.
     */
    private static void rotate(View target, boolean usePlus) {
        float valueFrom = 180.0f;
        float valueTo = 0.0f;
        if (usePlus) {
            valueFrom = 0.0f;
            valueTo = 180.0f;
        }
        ObjectAnimator hideAnim = ObjectAnimator.ofFloat(target, "scaleY", 1.0f, 0.1f);
        hideAnim.setDuration(125);
        // Start and end angles are fixed, not relative, so repeated calls with the same flag
        // always end at the same angle. For example, a second true call jumps back to 0 and lands
        // on 180 again.
        ObjectAnimator startAnim = ObjectAnimator.ofFloat(target, "rotation", valueFrom, valueTo);
        startAnim.setDuration(1);
        ObjectAnimator showAnim = ObjectAnimator.ofFloat(target, "scaleY", 0.1f, 1.0f);
        showAnim.setDuration(125);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(hideAnim, startAnim, showAnim);
        animatorSet.start();
    }

    /**
     * Pulses the view: it shrinks both axes to 0.3 over 125 ms and then grows back to 1 over
     * another 125 ms.
     */
    private static void scaleInOut(View target) {
        float valueFrom = 1.0f;
        float valueTo = 0.3f;

        ObjectAnimator hideAnimX = ObjectAnimator.ofFloat(target, "scaleX", valueFrom, valueTo);
        hideAnimX.setDuration(125);
        ObjectAnimator hideAnimY = ObjectAnimator.ofFloat(target, "scaleY", valueFrom, valueTo);
        hideAnimY.setDuration(125);

        ObjectAnimator showAnimX = ObjectAnimator.ofFloat(target, "scaleX", valueTo, valueFrom);
        showAnimX.setDuration(125);
        ObjectAnimator showAnimY = ObjectAnimator.ofFloat(target, "scaleY", valueTo, valueFrom);
        showAnimY.setDuration(125);

        // The grow set is built before the shrink set so the shrink set's end listener can capture
        // it and start it. This chains the two halves without a start delay.
        AnimatorSet animatorSetShow = new AnimatorSet();
        animatorSetShow.playTogether(showAnimX, showAnimY);

        AnimatorSet animatorSetHide = new AnimatorSet();
        animatorSetHide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animatorSetShow.start();
            }
        });
        // playTogether runs the X and Y scaling in step, so the view keeps its proportions while
        // it shrinks.
        animatorSetHide.playTogether(hideAnimX, hideAnimY);
        animatorSetHide.start();
    }
}
