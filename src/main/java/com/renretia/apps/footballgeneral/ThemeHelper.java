package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Applies the theme chosen in the settings (default preference THEME_KEY, values theme0..theme4).
 */
public class ThemeHelper {

    public static final String THEME_KEY = "THEME";
    public static final String THEME_LIGHT = "theme0";

    /**
     * Weak keys let a destroyed activity be collected without being removed here.
     */
    private static final Map<Activity, Integer> appliedThemes = new WeakHashMap<>();

    /**
     * Returns true when the activity had another theme before, so that a running screen knows to
     * restart.
     */
    public static boolean setThemeOnActivity(Activity activity) {
        String theme = PreferenceManager.getDefaultSharedPreferences(activity).getString(THEME_KEY, THEME_LIGHT);
        // A stored value that matches none of theme1..theme4 falls back to theme0.
        int style = R.style.theme0;
        if (theme.equals(activity.getString(R.string.theme1)))
            style = R.style.theme1;
        else if (theme.equals(activity.getString(R.string.theme2)))
            style = R.style.theme2;
        else if (theme.equals(activity.getString(R.string.theme3)))
            style = R.style.theme3;
        else if (theme.equals(activity.getString(R.string.theme4)))
            style = R.style.theme4;

        // Before the first call an activity has the manifest's theme, theme0.
        Integer before = appliedThemes.put(activity, style);
        // setTheme only takes effect on views inflated after it.
        activity.setTheme(style);
        // A first call with theme2 returns true; a second call with theme2 returns false.
        return style != (before == null ? R.style.theme0 : before);
    }

    public static void setThemeSettings(Context context, String theme) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(THEME_KEY, theme).commit();
    }
}
