package com.renretia.apps.superliga.free;

import android.content.Context;
import android.preference.PreferenceManager;

public class Preferences {
	public boolean getBooleanPreference(Context c,String p, boolean d)
	{
		// Returns d when no value is stored under key p.
		return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(p, d);
	}

}
