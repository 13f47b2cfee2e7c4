package com.renretia.apps.superliga.free;

import android.content.Context;
import android.preference.PreferenceManager;

public class Preferences {
	public boolean getBooleanPreference(Context context,String key, boolean defaultValue)
	{
		// Returns defaultValue when no value is stored under key.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}

}
