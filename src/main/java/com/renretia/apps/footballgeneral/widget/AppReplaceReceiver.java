package com.renretia.apps.footballgeneral.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that refreshes the live widget after an app replace; any exception is swallowed.
 */
public class AppReplaceReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			// Refreshes the widget after the app has been replaced; fetches data if none is cached.
			LiveWidget.performUpdate(context);
		}
		catch (Exception ex)
		{
			
		}
	}
}
