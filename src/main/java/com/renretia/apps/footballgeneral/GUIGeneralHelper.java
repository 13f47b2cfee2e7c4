/*
 * Stateless static helpers shared by the screens: theme colour lookup, divider and spacer
 * insertion, match-status labels, the favourite toggle, tablet detection and team-name cleanup.
 * None of them keeps state between calls.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/**
 * Small view and text helpers shared by the screens.
 */
public class GUIGeneralHelper {

    /**
     * Resolves a colour attribute of the context's theme, following a colour reference.
     */
    public static int getColorFromAttr(Context context, int attrResId) {
        TypedValue typedValue = new TypedValue();
        // The true argument follows references. If the attribute points to a colour resource,
        // resourceId is non-zero and the colour is loaded from that resource. Otherwise data holds
        // the literal colour value.
        context.getTheme().resolveAttribute(attrResId, typedValue, true);
        if (typedValue.resourceId != 0)
            return ContextCompat.getColor(context, typedValue.resourceId);

        return typedValue.data;
    }

    public static void addDivider(LayoutInflater inflater, ViewGroup container, Context context) {
        // Inflating with attachToRoot false gives the divider layout params from the container
        // before it is added explicitly.
        container.addView(inflater.inflate(R.layout.divider, container, false));
    }

    public static void addSpacer(Context context, ViewGroup parent, int heightPx) {
        View spacer = new View(context);
        // heightPx is in pixels, not dp, and the spacer spans the parent's full width.
        spacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        parent.addView(spacer);
    }

    /**
     * The label of a match status; "" for a status that shows no text.
     */
    public static String getStatusText(Context context, String statusId) {
        if (statusId == null)
            return "";

        // Only the listed ids have labels. Example: "11" gives statusId11, while "10", "12" or
        // "17" fall to the default "".
        switch (statusId) {
            case "1": return context.getString(R.string.statusId1);
            case "2": return context.getString(R.string.statusId2);
            case "3": return context.getString(R.string.statusId3);
            case "4": return context.getString(R.string.statusId4);
            case "5": return context.getString(R.string.statusId5);
            case "6": return context.getString(R.string.statusId6);
            case "7": return context.getString(R.string.statusId7);
            case "8": return context.getString(R.string.statusId8);
            case "9": return context.getString(R.string.statusId9);
            case "11": return context.getString(R.string.statusId11);
            case "13": return context.getString(R.string.statusId13);
            case "14": return context.getString(R.string.statusId14);
            case "15": return context.getString(R.string.statusId15);
            case "16": return context.getString(R.string.statusId16);
            default: return "";
        }
    }

    /**
     * Toggles the match in the notification favourites and shows its new state: checked while
     * the match is not excluded.
     */
    public static void onClickFavorite(Activity activity, int packageId, String matchId, String gameType, ImageView iv) {
        // The toggle runs first so that the state read back below is the new one.
        NotificationFavorites.toggleMatch(activity, packageId, matchId, gameType);
        // A true value means the match is excluded, so it shows the unchecked icon; false shows
        // the checked one.
        if (NotificationFavorites.getValueFromKey(packageId, matchId, gameType))
            iv.setImageResource(R.drawable.favorite_unchecked);
        else
            iv.setImageResource(R.drawable.favorite_checked);
    }

    public static boolean isTablet(Context context) {
        // The smallest screen width does not change with rotation, so a device with a smallest
        // width of 600 dp or more counts as a tablet in both orientations.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * "Team (K)" gives "Team".
     */
    public static String trimParenthesesFromTeamName(String name) {
        if (name == null)
            return "";

        // The non-greedy pattern removes each parenthesised part separately before trimming.
        // Example: "Club (K) (U21)" becomes "Club".
        return name.replaceAll("\\(.*?\\)", "").trim();
    }
}
