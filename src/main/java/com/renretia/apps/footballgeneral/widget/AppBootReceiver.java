/*
 * Redraws the live widget from cached data, or downloads data when the cache is empty, whenever
 * this broadcast arrives.
 */
package com.renretia.apps.footballgeneral.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppBootReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			// Refreshes the widget after boot.
			LiveWidget.performUpdate(context);
		}
		catch (Exception ex)
		{
			
		}
	}
}
