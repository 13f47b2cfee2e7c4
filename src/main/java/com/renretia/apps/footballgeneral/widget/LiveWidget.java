/*
 * Widget provider listing live matches that decides, per broadcast, whether to download fresh data
 * or redraw from the "live" cache file. fetch shows a progress ring and downloads on a background
 * thread. It then signals a main-looper Handler that hides the ring and redraws.
 * performUpdateInternal rebuilds every widget instance, attaching LiveWidgetService as the list
 * adapter when Globals.IsPro is true, or a purchase panel otherwise. LiveWidgetDataProvider builds
 * the rows and rereads the same cache file when told the data changed.
 */
package com.renretia.apps.footballgeneral.widget;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.renretia.apps.footballgeneral.Downloader;
import com.renretia.apps.footballgeneral.FileUtilities;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.InAppPurchaseHelper;
import com.renretia.apps.footballgeneral.PurchaseActivity;
import com.renretia.apps.footballgeneral.R;
import com.renretia.apps.footballgeneral.Team;
import com.renretia.apps.footballgeneral.helpers.AnalyticsHelper;

public class LiveWidget extends AppWidgetProvider 
{
	/**
	 * Action of the refresh button's broadcast; onReceive treats it as a request to download
	 * rather than just redraw.
	 */
	private static final String LIVE_WIDGET_BUTTON_REFRESH = "LIVE_WIDGET_BUTTON_REFRESH";

	/**
	 * Extra key carrying the match id, getJ(), on each row's click fill-in intent.
	 */
	public static final String EXTRA_MATCH_ID = "TASK_TEXT";

	/**
	 * Runs when the first instance of this widget is placed; it only logs an analytics event.
	 */
	@Override
	public void onEnabled(Context context) 
	{
		try
		{
			AnalyticsHelper.logForWidget(context);
		}
		catch (Exception ex)
		{
			Globals.log(ex);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			super.onReceive(context, intent);

			// Called before Globals.IsPro is read in the branches below.
			InAppPurchaseHelper.setIsProBeforePush(context);

			// With Globals.IsPro true, a refresh tap, a system update broadcast or an empty cache
			// triggers a download. A null intent, a null action, a non-pro broadcast or any other
			// case only redraws from the cache.
			if (intent != null)
			{
				if (intent.getAction() != null)
				{
					if (Globals.IsPro)
					{
						// Data is also fetched when nothing is cached yet, so the widget isn't left empty.
						if (
								intent.getAction().equals(LIVE_WIDGET_BUTTON_REFRESH) ||
								intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) ||
								!hasLiveData(context)
								)
						{
							fetch(context.getApplicationContext());
						}
						else
						{
							performUpdateInternal(context);
						}
					}
					else
					{
						performUpdateInternal(context);
					}
				}
				else
				{
					performUpdateInternal(context);
				}
			}
			else
			{
				performUpdateInternal(context);
			}

		}
		catch (Exception ex)
		{	

		}
	}

	/**
	 * A read error, or a null result that makes isEmpty throw, counts as no data.
	 */
	private static boolean hasLiveData(Context context)
	{
		try
		{
			return !FileUtilities.readFromCacheFile(context, "live").isEmpty();
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * fetch does nothing unless Globals.IsPro is true.
	 */
	public static void performUpdate(Context context)
	{
		try
		{
			if (!hasLiveData(context))
			{
				fetch(context);
			}
			else
			{
				performUpdateInternal(context);
			}
		}
		catch (Exception ex)
		{
			Globals.log(ex);

		}
	}

	/**
	 * Rebuilds each placed instance without network access; with no placed widgets the id array is
	 * empty and nothing is sent.
	 */
	private static void performUpdateInternal(Context context)
	{
		try
		{
			InAppPurchaseHelper.setIsProBeforePush(context);
			
			AppWidgetManager appWidgetManager = getAppWidgetManager(context);
			if (appWidgetManager != null)
			{
				int[] appWidgetIds = getAppWidgetIds(context);
				RemoteViews remoteViews = new RemoteViews(
						context.getPackageName(), 
						R.layout.widget_live);

				for (int widgetId : appWidgetIds)
				{
					remoteViews.setTextViewText(R.id.tvUpdated, "");		

					
					if (Globals.IsPro)
					{
						remoteViews.setViewVisibility(R.id.widget_list, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.llNotPro, View.GONE);							
						remoteViews.setViewVisibility(R.id.rlRefresh, View.VISIBLE);

						Intent widgetService = new Intent(context, LiveWidgetService.class);									
						
						remoteViews.setRemoteAdapter(R.id.widget_list, widgetService);

						// Button refresh.
						Intent intentSync = new Intent(context, LiveWidget.class);
						intentSync.setAction(LIVE_WIDGET_BUTTON_REFRESH);
										
						intentSync.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
						
						// Using the widget id as request code keeps each widget's PendingIntent
						// distinct; the extras carry every widget id.
						PendingIntent pendingIntentSync = PendingIntent.getBroadcast(
								context, 
								widgetId, 
								intentSync, 
								PendingIntent.FLAG_IMMUTABLE);

						remoteViews.setOnClickPendingIntent(R.id.btnRefresh, pendingIntentSync);
						
						// On item click.
						final Intent clickIntent = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());						
						
						// The template must be mutable so a row's fill-in intent carrying
						// EXTRA_MATCH_ID can be merged into the app's launch intent on tap.
						PendingIntent pendingIntent = TaskStackBuilder.create(context)
								.addNextIntentWithParentStack(clickIntent)
								.getPendingIntent(0, PendingIntent.FLAG_MUTABLE);						

						remoteViews.setPendingIntentTemplate(R.id.widget_list, pendingIntent);
						// Makes the list factory run onDataSetChanged, which rereads the cache
						// file.
						appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_list);																	
					}									
					else
					{
						remoteViews.setViewVisibility(R.id.widget_list, View.GONE);
						remoteViews.setViewVisibility(R.id.llNotPro, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.rlRefresh, View.GONE);

						PendingIntent pendingIntent;

						Intent intent = new Intent(
								context, PurchaseActivity.class);

						pendingIntent = PendingIntent.getActivity(
								context, 
								0, 
								intent, 
								PendingIntent.FLAG_IMMUTABLE);

						remoteViews.setOnClickPendingIntent(R.id.llNotPro, pendingIntent);						
					}

					// Both branches end with the spinner hidden, undoing setProgressRing(true)
					// from fetch.
					remoteViews.setViewVisibility(R.id.llProgress, View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.llRefresh, View.VISIBLE);

					appWidgetManager.updateAppWidget(widgetId, remoteViews);
				}
			}			
		}
		catch (Exception ex)
		{
			Globals.log(ex);
		}		
	}

	/**
	 * visible=true shows the spinner and hides the refresh area on every instance; false does the
	 * reverse.
	 */
	private static void setProgressRing(Context context, boolean visible)
	{
		try
		{
			AppWidgetManager appWidgetManager = getAppWidgetManager(context);
			if (appWidgetManager != null)
			{
				int[] appWidgetIds = getAppWidgetIds(context);
				RemoteViews remoteViews = new RemoteViews(
						context.getPackageName(), 
						R.layout.widget_live);

				for (int widgetId : appWidgetIds)
				{
					if (visible)
					{
						remoteViews.setViewVisibility(R.id.llProgress, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.llRefresh, View.INVISIBLE);
					}
					else
					{
						remoteViews.setViewVisibility(R.id.llProgress, View.INVISIBLE);
						remoteViews.setViewVisibility(R.id.llRefresh, View.VISIBLE);

					}

					appWidgetManager.updateAppWidget(widgetId, remoteViews);
				}
			}
		}
		catch (Exception ex)
		{
			Globals.log(ex);
		}		
	}

	private static int[] getAppWidgetIds(Context context)
	{
		return AppWidgetManager
				.getInstance(context)
				.getAppWidgetIds(new ComponentName(context.getPackageName(), LiveWidget.class.getName()));
	}

	/**
	 * Returns null instead of throwing, and callers then skip the update.
	 */
	private static AppWidgetManager getAppWidgetManager(Context context)
	{
		AppWidgetManager appWidgetManager;
		try
		{
			appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
		}
		catch (Exception ex)
		{
			appWidgetManager = null;
		}
		return appWidgetManager;
	}

	private static void fetch(final Context context)
	{
		try
		{
			if (Globals.IsPro)
			{
				setProgressRing(context, true);
				// Runs on the main looper. Message 0 means the download finished and 1 means it
				// threw; both hide the spinner, but only 0 redraws.
				final Handler handler = new Handler(context.getMainLooper())
				{
					@Override
					public void handleMessage(Message message)
					{
						try
						{
							setProgressRing(context, false);

							if (message.what == 0)
							{
								// Redraws from the cache, which holds the new list or, when the
								// reply was no list, what it held before; no fetch follows.
								performUpdateInternal(context);
							}
						}
						catch (Exception ex)
						{
							Globals.log(ex);
						}
					}
				};

				new Thread()
				{
					public void run()
					{
						try
						{
							Thread.sleep(500);

							Team.downloadNewTeamNames(context);

							// Live data
							Downloader downloader = new Downloader();
							String liveData = downloader.getFromServer(
									context, 
									String.valueOf(context
											.getResources()
											.getInteger(R.integer.packageForLive)),
											"");

							// Only a reply starting with '[' replaces the cache file; any other
							// reply still sends message 0.
							if (liveData.startsWith("["))
							{
								// Delete before writing
								context.deleteFile("live");
								new Downloader().writeToCacheFile(context, "live", liveData);
							}

							handler.sendEmptyMessage(0);
						}
						catch (Exception ex)
						{
							Globals.log(ex);
							handler.sendEmptyMessage(1);
						}	
					}
				}.start();
			}
		}
		catch (Exception ex)
		{
			Globals.log(ex);

		}		
	}
}
