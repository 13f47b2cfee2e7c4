/*
 * Loads the live event list for one schedule id on a background thread and renders it into a
 * popup. getMatchLive dims and disables three popup buttons, shows a progress bar and downloads
 * request "140" on a worker thread. The text passes through an unattached TextView to a Handler on
 * the main looper. When the download succeeds, the handler parses a MatchDetails with Gson,
 * rebuilds llPopupLive around the goals layout, calls fillMatchDetails and hands the result to the
 * listener. fillMatchDetails builds one row per event and may place a native ad once through
 * addNative.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.LiveMatchInfoExtra;
import com.renretia.apps.footballgeneral.contracts.MatchDetails;
import com.renretia.apps.footballgeneral.helpers.ConfigurationHelper;

public class GUIMatchDetailsLiveHelper {


    /**
     * Changes view state directly before starting the worker, so it must be called on the main
     * thread. After that, only the handler touches the popup views.
     */
    public void getMatchLive(final Activity activity, final Downloader downloader, final String idSchedule, final LinearLayout llPopupLive, final LinearLayout llLiveMatchInfoGoals, final LinearLayout llNativeLarge, final ProgressBar pbLineup, final View btnRefresh, final View btnPopupLiveStats, final View btnPopupLiveLineup, final View btnPopupLiveGroup, final MatchDetailsListener matchDetailsListener) {
        try {
            btnRefresh.setVisibility(View.GONE);
            pbLineup.setVisibility(View.VISIBLE);
            btnPopupLiveStats.setAlpha(0.5f);
            btnPopupLiveLineup.setAlpha(0.5f);
            btnPopupLiveGroup.setAlpha(0.5f);
            btnPopupLiveStats.setEnabled(false);
            btnPopupLiveLineup.setEnabled(false);
            btnPopupLiveGroup.setEnabled(false);
            // Never shown on screen. It only holds the downloaded string: the worker thread writes
            // it and the handler reads it back.
            final TextView content = new TextView(activity);
            // Bound to the main looper, so handleMessage runs on the UI thread where the popup
            // views may be changed.
            final Handler handler = new Handler(activity.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        // Restores the refresh button, progress bar and the three buttons for
                        // every message. A failed download (what 1) therefore still re-enables the
                        // controls.
                        btnRefresh.setVisibility(View.VISIBLE);
                        pbLineup.setVisibility(View.GONE);
                        btnPopupLiveStats.setAlpha(1f);
                        btnPopupLiveLineup.setAlpha(1f);
                        btnPopupLiveGroup.setAlpha(1f);
                        btnPopupLiveStats.setEnabled(true);
                        btnPopupLiveLineup.setEnabled(true);
                        btnPopupLiveGroup.setEnabled(true);
                        // Only what 0 means content holds a response. On what 1 the popup keeps
                        // whatever it showed before.
                        if (msg.what == 0) {
                            Gson gson = new Gson();
                            MatchDetails matchDetails = gson.fromJson(content.getText().toString(), new TypeToken<MatchDetails>() {}.getType());
                            // A null parse result becomes an empty MatchDetails. fillMatchDetails
                            // then finds no events and shows the no-info row instead of failing.
                            if (matchDetails == null) matchDetails = new MatchDetails();
                            // Clears the popup and re-adds the goals layout, so after each refresh
                            // the popup holds only that list.
                            llPopupLive.removeAllViews();
                            llPopupLive.addView(llLiveMatchInfoGoals);
                            fillMatchDetails(activity, llLiveMatchInfoGoals, llNativeLarge, matchDetails);
                            // Runs after fillMatchDetails, so the listener receives the object
                            // with potentialNativeAdKey already set when an ad was placed.
                            matchDetailsListener.onMatchDetailsReceived(matchDetails);
                        }
                    } catch (Exception ex) {
                        Globals.log(ex);
                    }
                }
            };
            // Start the thread
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // Query fragment for request "140". For example, idSchedule "123" gives
                        // "&idl=123".
                        String param = "&idl=" + idSchedule;
                        String strContent = downloader.getFromServer(activity, "140", param);
                        content.setText(strContent);
                        handler.sendEmptyMessage(0);
                    } catch (Exception ex) {
                        // Any exception from the download or the setText call is reported as what
                        // 1.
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
     * Clears the goals list and rebuilds it from getLiveMatchInfoExtras(). Each row puts the
     * player, extra text and icon on the home side when eventBelongTo is "1", and on the away side
     * for any other value. Card and substitution rows are filtered by preferences.
     */
    private void fillMatchDetails(final Activity activity, LinearLayout llLiveMatchInfoGoals, LinearLayout llNativeLarge, MatchDetails matchDetails) {
        int itemsCounter = 0;
        LinearLayout llLiveMatchDetailsItem;
        LiveMatchInfoExtra liveMatchInfoExtra;
        TextView tvTitleHome;
        TextView tvTitleAway;
        TextView tvExtraInfoHome;
        TextView tvExtraInfoAway;
        String strPlayer;
        String strExtraInfo;
        AppCompatImageView ivLeft;
        AppCompatImageView ivRight;
        Drawable drawable;

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        llLiveMatchInfoGoals.removeAllViews();
        // Only attempted while the ad slot is empty. The key is -1 when no ad is added. When the
        // slot already has children, potentialNativeAdKey keeps its parsed value.
        if (llNativeLarge.getChildCount() == 0) matchDetails.potentialNativeAdKey = addNative(activity, llNativeLarge);
        if (matchDetails.getLiveMatchInfoExtras() != null && !matchDetails.getLiveMatchInfoExtras().isEmpty()) {

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
            // Both filters default to true, so cards and substitutions show unless the user turned
            // them off.
            boolean showCards = sharedPref.getBoolean(GUIMatchDetailsHelper.FILTER_CARDS, true);
            boolean showSubs = sharedPref.getBoolean(GUIMatchDetailsHelper.FILTER_SUBS, true);

            for (int i = 0; i < matchDetails.getLiveMatchInfoExtras().size(); i++) {
                llLiveMatchDetailsItem = (LinearLayout) layoutInflater.inflate(R.layout.popup_live_match_details_item, null);
                liveMatchInfoExtra = matchDetails.getLiveMatchInfoExtras().get(i);
                strPlayer = liveMatchInfoExtra.getPlayerName();
                tvTitleHome = llLiveMatchDetailsItem.findViewById(R.id.tvTitleHome);
                tvTitleAway = llLiveMatchDetailsItem.findViewById(R.id.tvTitleAway);
                if (liveMatchInfoExtra.getEventBelongTo().equals("1")) {
                    tvTitleHome.setText(strPlayer);
                } else {
                    tvTitleAway.setText(strPlayer);
                }
                TextView tvMinute = llLiveMatchDetailsItem.findViewById(R.id.tvMinute);
                // Appends a minute mark, so "45" is shown as "45'".
                tvMinute.setText(String.format("%s" + "'", liveMatchInfoExtra.getMinuteAndExtra()));
                strExtraInfo = "";
                // The first matching branch wins. Types 8/12 get the penalty label, 9/11 the
                // missed-penalty label, and 10 the own-goal label without parentheses. Type 20
                // gets the sub-out reason if that is non-empty, and 33 gets the VAR reason. Any
                // other event gets the assist name if present, including a type 20 with an empty
                // reason.
                if (liveMatchInfoExtra.getIdEventType().equals("8") || liveMatchInfoExtra.getIdEventType().equals("12")) {
                    strExtraInfo = " (" + activity.getText(R.string.txtPenalty) + ")";
                } else if (liveMatchInfoExtra.getIdEventType().equals("9") || liveMatchInfoExtra.getIdEventType().equals("11")) {
                    strExtraInfo = " (" + activity.getText(R.string.txtMissedPenalty) + ")";
                } else if (liveMatchInfoExtra.getIdEventType().equals("10")) {
                    strExtraInfo = " " + activity.getText(R.string.txtOwngoal);
                } else if (liveMatchInfoExtra.getIdEventType().equals("20") && !liveMatchInfoExtra.getSubsOutReason(activity).isEmpty()) {
                    strExtraInfo = " (" + liveMatchInfoExtra.getSubsOutReason(activity) + ")";
                } else if (liveMatchInfoExtra.getIdEventType().equals("33")) {
                    strExtraInfo = " (" + liveMatchInfoExtra.getVarReason(activity) + ")";
                } else if (!liveMatchInfoExtra.getAssistName().isEmpty()) {
                    strExtraInfo = " (" + liveMatchInfoExtra.getAssistName() + ")";
                }
                // Extra-info views keep their layout visibility unless there is text. Only the
                // side that owns the event is made visible.
                if (!strExtraInfo.isEmpty()) {
                    tvExtraInfoHome = llLiveMatchDetailsItem.findViewById(R.id.tvExtraInfoHome);
                    tvExtraInfoAway = llLiveMatchDetailsItem.findViewById(R.id.tvExtraInfoAway);
                    if (liveMatchInfoExtra.getEventBelongTo().equals("1")) {
                        tvExtraInfoHome.setVisibility(View.VISIBLE);
                        tvExtraInfoHome.setText(strExtraInfo);
                    } else {
                        tvExtraInfoAway.setVisibility(View.VISIBLE);
                        tvExtraInfoAway.setText(strExtraInfo);
                    }
                }
                ivLeft = llLiveMatchDetailsItem.findViewById(R.id.ivLeft);
                ivRight = llLiveMatchDetailsItem.findViewById(R.id.ivRight);
                drawable = null;
                // Icon chain. Types 14, 15 and 16 are cards and 9/11 is a missed penalty. For 32
                // (tinted green) and 20 (tinted red), side "1" and side "2" use different
                // drawables. A 32 or 20 whose side is neither "1" nor "2" leaves drawable null.
                String idEventType = liveMatchInfoExtra.getIdEventType();
                if (idEventType.equals("14")) {
                    drawable = ContextCompat.getDrawable(activity, R.drawable.card_yellow_new);
                } else if (idEventType.equals("9") || idEventType.equals("11")) {
                    drawable = ContextCompat.getDrawable(activity, R.drawable.missed_penalty_new);
                } else if (idEventType.equals("15")) {
                    drawable = ContextCompat.getDrawable(activity, R.drawable.card_yellow_second_new);
                } else if (idEventType.equals("16")) {
                    drawable = ContextCompat.getDrawable(activity, R.drawable.card_red_new);
                } else if (idEventType.equals("32") && liveMatchInfoExtra.getEventBelongTo().equals("1")) {
                    drawable = ContextCompat.getDrawable(activity, R.drawable.subs_in_new);
                    drawable.setTint(GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyGreen));
                } else if (idEventType.equals("20") && liveMatchInfoExtra.getEventBelongTo().equals("1")) {
                    drawable = ContextCompat.getDrawable(activity, R.drawable.subs_out_new);
                    drawable.setTint(GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyRed));
                } else if (idEventType.equals("32") && liveMatchInfoExtra.getEventBelongTo().equals("2")) {
                    drawable = ContextCompat.getDrawable(activity, R.drawable.subs_in_conversely_new);
                    drawable.setTint(GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyGreen));
                } else if (idEventType.equals("20") && liveMatchInfoExtra.getEventBelongTo().equals("2")) {
                    drawable = ContextCompat.getDrawable(activity, R.drawable.subs_out_conversely_new);
                    drawable.setTint(GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyRed));
                } else if (idEventType.equals("33")) {
                    if (liveMatchInfoExtra.getEventBelongTo().equals("1")) {
                        ivLeft.setVisibility(View.GONE);
                        llLiveMatchDetailsItem.findViewById(R.id.varLeft).setVisibility(View.VISIBLE);
                    } else {
                        ivRight.setVisibility(View.GONE);
                        llLiveMatchDetailsItem.findViewById(R.id.varRight).setVisibility(View.VISIBLE);
                    }
                }
                // A null drawable falls back to the soccer ball tinted with the light-background
                // font colour. This covers goals and every type not listed above.
                if (liveMatchInfoExtra.getEventBelongTo().equals("1")) {
                    if (drawable != null) {
                        ivLeft.setImageDrawable(drawable);
                    } else {
                        drawable = ContextCompat.getDrawable(activity, R.drawable.ic_soccer_ball);
                        drawable.setTint(GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));
                        ivLeft.setImageDrawable(drawable);
                    }
                } else {
                    if (drawable != null) {
                        ivRight.setImageDrawable(drawable);
                    } else {
                        drawable = ContextCompat.getDrawable(activity, R.drawable.ic_soccer_ball);
                        drawable.setTint(GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));
                        ivRight.setImageDrawable(drawable);
                    }
                }

                // Types 14/15/16 count as cards and 20/32 as substitutions. Everything else is
                // "other" and is never filtered out.
                boolean isCard = idEventType.equals("14") || idEventType.equals("15") || idEventType.equals("16");
                boolean isSub = idEventType.equals("20") || idEventType.equals("32");
                boolean isOther = !isCard && !isSub;

                // A card row is dropped when showCards is false, and a substitution row when
                // showSubs is false. The row is still inflated and filled either way.
                if (isCard && showCards) {
                    llLiveMatchInfoGoals.addView(llLiveMatchDetailsItem);
                } else if (isSub && showSubs) {
                    llLiveMatchInfoGoals.addView(llLiveMatchDetailsItem);
                } else if (isOther) {
                    llLiveMatchInfoGoals.addView(llLiveMatchDetailsItem);
                }

                // Counts every event, shown or filtered. The no-info row therefore appears only
                // when the event list is null or empty.
                itemsCounter++;
            }
        }
        if (itemsCounter == 0) {
            llLiveMatchInfoGoals.addView(layoutInflater.inflate(R.layout.popup_no_info, null));
        }
    }

    /**
     * Returns -1 unless an ad was added. It is skipped for pro users and when the allowed font
     * scale is above 1.0.
     */
    private Long addNative(final Activity activity, LinearLayout llNativeLarge) {
        Long nativeAdKey = -1L;
        if (!Globals.IsPro && !(ConfigurationHelper.getAllowedFontScale(activity) > 1.0f)) {
            try {
                // The tag check stops a second ad from being added to the same layout, even after
                // its children are removed. hasAvailableAd is asked only when the tag is absent.
                if ((llNativeLarge.getTag() == null || !llNativeLarge.getTag().equals("HAS_NATIVE_AD")) && NativePopup.hasAvailableAd()) {
                    nativeAdKey = NativePopup.addNativeAd(activity, llNativeLarge, false);
                    // Set only after addNativeAd returns. If that call throws, the tag stays unset
                    // and the method returns -1.
                    llNativeLarge.setTag("HAS_NATIVE_AD");
                    llNativeLarge.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                // Exceptions are logged and not rethrown, so ad problems never stop the event list
                // from being filled.
                Globals.log(ex);
            }
        }
        return nativeAdKey;
    }
}
