/*
 * Hands the widget's list a LiveWidgetDataProvider that uses this service as its context.
 */
package com.renretia.apps.footballgeneral.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class LiveWidgetService extends RemoteViewsService 
{
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) 
	{

		return (new LiveWidgetDataProvider(
				this));
	}
}
