/*
 * Reads a boolean from the app's default shared preferences, returning the given default when the
 * key is absent; instances hold no state.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {

    public Preferences(){}

    public boolean getBooleanPreference(Context context, String key, boolean defValue){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(key, defValue);
    }

}
