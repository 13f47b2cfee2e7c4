/*
 * Supplies font scales for the UI. One method builds a Context whose font scale comes from a saved
 * preference; the other snaps the system font scale to a tenth between 0.8 and 1.5.
 */
package com.renretia.apps.footballgeneral.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

public class ConfigurationHelper {

    /**
     * Preference key under which a float font scale is stored; adjustFontSize reads it from the
     * default shared preferences.
     */
    public static String MY_TEXT_SIZE="MY_TEXT_SIZE";

    /**
     * Works on a copy of the current configuration, so the passed context is left alone. With no
     * saved value the system scale is kept, and any failure returns the original context
     * unchanged.
     */
    public static Context adjustFontSize(Context context) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            float originalFontScale = context.getResources().getConfiguration().fontScale;
            configuration.fontScale = sp.getFloat(MY_TEXT_SIZE, originalFontScale);
            context = context.createConfigurationContext(configuration);
        } catch (Exception ex) {
        }
        return context;

    }

    /**
     * Examples: 0.7 gives 0.8, 0.92 gives 0.9, 1.17 gives 1.2 and 2.0 gives 1.5; an exception
     * gives 1.0.
     */
    public static float getAllowedFontScale(Context context)
    {
        try {
            // rounded to two decimals so float scales such as 1.15f do not fall between the ranges below
            double fontScale = Math.round(context.getResources().getConfiguration().fontScale * 100) / 100.0;

            if (fontScale < 0.8)
                return (float) 0.8;
            else if (fontScale >= 0.8 && fontScale <= 0.84)
                return (float) 0.8;
            else if (fontScale >= 0.85 && fontScale <= 0.94)
                return (float) 0.9;
            else if (fontScale >= 0.95 && fontScale <= 1.04)
                return (float) 1;
            else if (fontScale >= 1.05 && fontScale <= 1.14)
                return (float) 1.1;
            else if (fontScale >= 1.15 && fontScale <= 1.24)
                return (float) 1.2;
            else if (fontScale >= 1.25 && fontScale <= 1.34)
                return (float) 1.3;
            else if (fontScale >= 1.35 && fontScale <= 1.44)
                return (float) 1.4;
            else if (fontScale >= 1.45)
                return (float) 1.5;
            else
                return (float) 1.0; //in case return something is required
        }
        catch (Exception ignored)
        {
        }
        return (float) 1.0;
    }

}
