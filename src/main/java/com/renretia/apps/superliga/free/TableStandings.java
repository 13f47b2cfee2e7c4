/*
 * Shows league standings from one of two cached sources, chosen by a toggle. _blitzIsChecked
 * decides the pair of packageId and cacheFile: 2002 with "standingNew" when checked, and 2003 with
 * "standing" when not. Tapping the toggle flips it, repaints it, swaps the pair and calls
 * getOnlineData. refresh always renders from whichever cache file is selected at that moment.
 * onResume requests online data on the first resume unless the app was opened from a notification,
 * or whenever a pending flag is set.
 */
package com.renretia.apps.superliga.free;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renretia.apps.footballgeneral.Downloader;
import com.renretia.apps.footballgeneral.GUIContentHelper;
import com.renretia.apps.footballgeneral.GUIGeneralHelper;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.StandingsHelper;
import com.renretia.apps.footballgeneral.contracts.Standings;

public class TableStandings extends TabBaseNew implements View.OnClickListener
{

	private boolean _firstTime = true;
	private boolean _blitzIsChecked = true;
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	try
    	{
    		// These starting values match the checked state of _blitzIsChecked, the same pair that
    		// setCacheFile chooses in its first branch.
    		packageId = 2002;
    		super.onCreate(savedInstanceState); 
    		cacheFile = "standingNew";
    		setContentView(R.layout.standings_multiple_groups);
    		_swipe = findViewById(R.id.swipe);
			_swipe.setOnRefreshListener(() -> {
				try
				{
					_swipe.setRefreshing(false);
					this.getOnlineData();
				}
				catch (Exception ignored) {

				}
			});
			// At startup setupBlitz only sets the checked icon; background and text colour come
			// from the layout.
			setupBlitz();
	
    	}
    	catch(Exception e)
    	{
        	Globals.log(e);
    	}
    }
    
    @Override
    public void onResume() {
    	try
    	{
    		super.onResume();
    		
    		// Both flags are cleared before fetching, so one resume triggers one fetch and later
    		// resumes skip it until the pending flag is set again.
    		if((_firstTime && Globals.FromNotification==false) || Globals.PendingStandingsPullLiga)
    		{
    			_firstTime = false;
    			Globals.PendingStandingsPullLiga = false;
    			this.getOnlineData();
    		}
    		else
    		{
    			Globals.BackFromRateDialog=false;
    		}
    		// In the pro build the llMoreApps block is hidden on every resume.
    		if(Globals.IsPro)
    		{
    			findViewById(R.id.llMoreApps).setVisibility(View.GONE);
    		}
    	}
	    catch (Exception ignored) {

	    }
    }

    @Override
    public void onClick(View v) 
    {
    	try
    	{
    		// The tapped row's tag must be a Standings; any failure is logged.
    		Standings item = (Standings)v.getTag();
    		StandingsHelper.showStandingsPopupBS(this, item, "1");
    	}
    	catch (Exception e) {
    		Globals.log(e);
    	}
    }
    
   
    private void setCacheFile()
    {
    	// packageId and cacheFile must change together, because refresh reads cacheFile for
    	// whichever source is selected.
    	if(_blitzIsChecked)
    	{
    		packageId =2002;
    		cacheFile = "standingNew";
    	}
    	else
    	{
    		packageId =2003;
    		cacheFile = "standing";
    	}
    }
	@Override
	protected void refresh(boolean onlyRefreshList,boolean fromTimer) {
		try
		{
			// Reads the raw cached text and hands it unparsed to the helper, which builds the
			// group tables.
			String standing = new Downloader().readFromCacheFile(this, cacheFile);
			GUIContentHelper.fillMultipleStanding(this, this, (TableLayout) findViewById(R.id.tlGroups), (TableLayout) findViewById(R.id.tlStandingInfoExplain), standing, false, false, (LinearLayout)findViewById(R.id.llMoreApps), null);
		}
		catch(Exception e)
		{
			Globals.log(e);
		}
	}

	public void onClickStandingsExpand(View v) {
		try
		{
			GUIContentHelper.expandStandingsInfo(this);
		}
		catch(Exception e)
		{
		}
	}
	
	// Toggles between the two standings sources and updates the toggle's look
	private void setupBlitz()
	{
		try
		{
			View btnBlitz = findViewById(R.id.llBlitz);
			LinearLayout vgBlitz = (LinearLayout) btnBlitz;
			AppCompatImageView ivImageBlitz = findViewById(R.id.ivBlitz);
			// The initial checked icon uses the same colour attribute as the checked branch below,
			// so both paths look alike.
			final int defaultColor = GUIGeneralHelper.getColorFromAttr(this, R.attr.font_color_on_dark);
			Drawable drawable_icon_checked = ContextCompat.getDrawable(this, R.drawable.baseline_check_circle_24);
			drawable_icon_checked.setTint(defaultColor);
			ivImageBlitz.setImageDrawable(drawable_icon_checked);
			btnBlitz.setOnClickListener(view -> {
				try
				{
					// The flag is flipped first, and the branch then paints the new state.
					_blitzIsChecked = !_blitzIsChecked;
					if (_blitzIsChecked) {
						vgBlitz.setBackgroundResource(R.drawable.rounded_accent);
						int white = GUIGeneralHelper.getColorFromAttr(this, R.attr.font_color_on_dark);
						TextView txt = findViewById(R.id.txtBlitz);
						txt.setTextColor(white);
						Drawable drawable_icon_checked1 = ContextCompat.getDrawable(this, R.drawable.baseline_check_circle_24);
						drawable_icon_checked1.setTint(white);
						ivImageBlitz.setImageDrawable(drawable_icon_checked1);
					}
					else
					{
						vgBlitz.setBackgroundResource(R.drawable.rounded_accent_dark);
						int accent = GUIGeneralHelper.getColorFromAttr(this, R.attr.myColorAccent);
						TextView txt = findViewById(R.id.txtBlitz);
						txt.setTextColor(accent);
						Drawable drawable_icon_unchecked = ContextCompat.getDrawable(this, R.drawable.baseline_radio_button_unchecked_24);
						drawable_icon_unchecked.setTint(accent);
						ivImageBlitz.setImageDrawable(drawable_icon_unchecked);
					}
					// setCacheFile must run before getOnlineData so the fetch and the later
					// refresh use the newly selected source.
					setCacheFile();
					this.getOnlineData();
				}
				catch(Exception e) {
					Globals.log(e);
				}

			});

		}
		catch(Exception ignored) {
			// If setup fails, the progress indicator is cleared.
			Main.setInProgress(false);					
		}
	}
}
