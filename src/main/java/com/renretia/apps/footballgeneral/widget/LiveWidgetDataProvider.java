/*
 * Supplies the rows of the live widget's list by parsing the "live" cache file with Gson into Live
 * objects. Each object becomes a match row with logos, competition and time, status, team names
 * and score. The list is loaded in onCreate and reloaded in onDataSetChanged, which runs after
 * LiveWidget calls notifyAppWidgetViewDataChanged. getCount and getViewAt then read that list.
 */
package com.renretia.apps.footballgeneral.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.renretia.apps.footballgeneral.FileUtilities;
import com.renretia.apps.footballgeneral.GUIGeneralHelper;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.R;
import com.renretia.apps.footballgeneral.Team;
import com.renretia.apps.footballgeneral.contracts.Live;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LiveWidgetDataProvider implements RemoteViewsService.RemoteViewsFactory 
{

	/**
	 * Rows in display order; this becomes null when parsing yields null, and getCount then reports
	 * 0.
	 */
	List<Live> _matches = new ArrayList<Live>();
	Context _context = null;

	public LiveWidgetDataProvider(Context context) 
	{
		_context = context;
	}

	@Override
	public int getCount() 
	{
		if (_matches != null)
		{
			return _matches.size();	
		}
		
		return 0;
		
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	/**
	 * Returning null lets the host use its default loading view.
	 */
	@Override
	public RemoteViews getLoadingView() 
	{
		return null;			
	}

	/**
	 * Builds the row for _matches at position; any failure is logged and null is returned for that
	 * row.
	 */
	@Override
	public RemoteViews getViewAt(int position) 
	{
		try
		{
			final RemoteViews remoteView = new RemoteViews(
					_context.getPackageName(), 
					R.layout.widget_matchrow);

			Live live = _matches.get(position);

			// Team logos
			try
			{
				Picasso picasso = Team.getPicasso(_context);
								
				if (picasso != null)
				{
					final String URL1 = "http://logos.example/teamlogodarktheme/" + live.getTeamLogoGuid1() + ".png";
					final String URL2 = "http://logos.example/teamlogodarktheme/" + live.getTeamLogoGuid2() + ".png";
								
					// Logos load synchronously with get(); if either load throws, the row is still
					// built, just without logos.
					final Bitmap logoHome = picasso.load(URL1).get();
					final Bitmap logoAway = picasso.load(URL2).get();				
					
					remoteView.setImageViewBitmap(R.id.ivTeamLogoHome, logoHome);
					remoteView.setImageViewBitmap(R.id.ivTeamLogoAway, logoAway);
				}				
			}
			catch (Exception ex)
			{
				Globals.log(ex);
			}

			// Competition name and time
			String matchTimeText = 
					live.getQ(_context) +
					Globals.firstCharToUpper(Globals.convertUtcMatchTimeToPhoneTimeZone_Long(live.getK()));

			remoteView.setTextViewText(R.id.tvMatchTime, matchTimeText);

			// Status text appears only for finished matches; otherwise it is set to empty.
			if (live.isFinished())
			{
				String statusText = GUIGeneralHelper.getStatusText(_context, live.l);
				remoteView.setTextViewText(R.id.tvStatus, statusText);
			}
			else
			{
				remoteView.setTextViewText(R.id.tvStatus, "");
			}

			// Team Names

			remoteView.setTextViewText(R.id.tvTeamNameHome, Team.getTeamLongNameNew(_context, live.getB()));
			remoteView.setTextViewText(R.id.tvTeamNameAway, Team.getTeamLongNameNew(_context, live.getC()));

			// Score

			remoteView.setTextViewText(R.id.tvScoreHome, live.getScoreHome());
			remoteView.setTextViewText(R.id.tvScoreAway, live.getScoreAway());

			// When user clicks on the item, we will launch vanilla app.

			Intent fillInIntent = new Intent();
			// This id is merged into LiveWidget's mutable template intent when the row is tapped.
			fillInIntent.putExtra(LiveWidget.EXTRA_MATCH_ID, live.getJ());

			remoteView.setOnClickFillInIntent(R.id.widget_matchrow_item, fillInIntent);
			
			return remoteView;
		}
		catch (Exception ex)
		{
			Globals.log(ex);
		}

		return null;
	}

	@Override
	public int getViewTypeCount() 
	{
		// One view type, since every row uses widget_matchrow.
		return 1;
	}

	@Override
	public boolean hasStableIds() 
	{
		return true;
	}

	@Override
	public void onCreate() 
	{
		initData();
	}

	@Override
	public void onDataSetChanged() 
	{
		initData();
	}		

	/**
	 * The list is cleared first, so a read or parse failure leaves it empty and the widget shows
	 * no rows.
	 */
	private void initData()
	{
		try
		{
			if (_matches != null)
			{
				_matches.clear();
			}
			else
			{
				_matches = new ArrayList<Live>();
			}	

			final String liveData = FileUtilities.readFromCacheFile(_context, "live");

			final Gson gson = new Gson();
			final Type liveType = new TypeToken<ArrayList<Live>>(){}.getType();

			_matches = gson.fromJson(new StringReader(liveData), 
					liveType);
		}
		catch (Exception ex)
		{	
			Globals.log(ex);
		}
	}

	@Override
	public void onDestroy() 
	{
		
	}
}
