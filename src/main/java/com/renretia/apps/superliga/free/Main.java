/*
 * Hosts the app's tab screen and routes push-notification launches into it. onCreate sets the
 * theme and global flags, loads the layout, keeps the progress and refresh bars in static fields,
 * and hands the five tab activity classes to DownloadSettingsHelper. Once settings are loaded, the
 * callback registers push, loads notification favorites and routes the launching intent to a tab
 * or a URL. Tab activities reach back through the static setInProgress, getLLProgress and
 * getLLRefresh, so those calls depend on onCreate having run first. Tab index 1 is treated as the
 * live tab, 2 is refreshed after settings close, and 4 carries the team spinner.
 */
package com.renretia.apps.superliga.free;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;

import com.renretia.apps.footballgeneral.BaseTabActivity;
import com.renretia.apps.footballgeneral.GUIContentHelper;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.InAppPurchaseHelper;
import com.renretia.apps.footballgeneral.InterstitialHelper;
import com.renretia.apps.footballgeneral.NotificationFavorites;
import com.renretia.apps.footballgeneral.Notifier;
import com.renretia.apps.footballgeneral.TeamSpinnerAdapter;
import com.renretia.apps.footballgeneral.TeamSpinnerItem;
import com.renretia.apps.footballgeneral.ThemeHelper;
import com.renretia.apps.footballgeneral.TurnOnOffNotifications;
import com.renretia.apps.footballgeneral.helpers.DownloadSettingsHelper;
import com.renretia.apps.footballgeneral.helpers.DownloadSettingsHelperListener;

public class Main extends BaseTabActivity implements TabHost.OnTabChangeListener, AdapterView.OnItemSelectedListener
{
	/**
	 * Static, so they hold the views of the most recently created Main; every static accessor
	 * below reads these.
	 */
	private static LinearLayout llProgress, llRefresh;
	private static Activity activity;
	private TeamSpinnerAdapter teamSpinnerAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceData)
	{
		try
		{
			super.onCreate(savedInstanceData);
			// Kept statically because the anonymous load callback and onTabChanged use it rather
			// than this.
			activity = this;
			ThemeHelper.setThemeOnActivity(this);
			
			if(this.getIntent().getExtras() != null && this.getIntent().getExtras().getBoolean("FROM_NOTIFICATION"))
				Globals.FromNotification = true;

			Globals.HasSettingForPushLineup = true;
			setContentView(R.layout.new_main_free_nohw);
			
			Globals.AdMobBannerHighFillID = "YOUR_ADMOB_BANNER_HIGH_FILL_ID";
			Globals.AdMobBannerHighEcpmID = "YOUR_ADMOB_BANNER_HIGH_ECPM_ID";
			Globals.AdMobInterstitialID = "YOUR_ADMOB_INTERSTITIAL_ID";
			Globals.AdMobNativePopupKey = "YOUR_ADMOB_NATIVE_POPUP_ID";
			Globals.AdMobRvID = "YOUR_ADMOB_REWARDED_VIDEO_ID";
			Globals.AdViewBannerMatchDetailsID = "YOUR_ADMOB_BANNER_MATCH_DETAILS_ID";
			
			// Both bars must be found before any tab calls setInProgress, or that call throws a
			// NullPointerException on a null view.
			llProgress = (LinearLayout)this.findViewById(R.id.llProgress);
			llRefresh = (LinearLayout)this.findViewById(R.id.llRefresh);
			
			// The order matters, because the five classes are passed to load by position.
			Class<?>[] classes = new Class<?>[] { TableStandings.class, TableLive.class, TableSchedule.class, TableTopscorer.class, TableTeam.class};
			DownloadSettingsHelper dsh = new DownloadSettingsHelper();
			// Push registration, favorites and notification routing wait for onLoaded, because
			// checkForNotification reads the online settings to test appTooOld.
			dsh.load(this, classes[0], classes[1], classes[2], classes[3], classes[4], this.teamSpinnerAdapter, this, this, new DownloadSettingsHelperListener() {				
				@Override
				public void onLoaded() 
				{
					try
					{					
						Notifier.registerPush(activity, "SL");
						NotificationFavorites.loadNotificationFavorites(activity);
						checkForNotification();
					}
					catch(Exception e)
					{
						Globals.log(e);
					}
				}
				
				@Override
				public void waitingTooLongTime()
				{
				
				}
			});			
		}
		catch(Exception e)
		{
			Globals.log(e);
		}
	}
	
	@Override
	public void onResume()
	{
		try
		{
			super.onResume();
			// Repeated on every resume, so registration and favorites are refreshed each time the
			// activity returns; any failure is ignored.
			Notifier.registerPush(this, "SL");
			NotificationFavorites.loadNotificationFavorites(this);
		}
		catch(Exception e)
		{
		}		
	}	

	/**
	 * Decides where a launch intent leads: an own-ad URL opens in a browser, a plain notification
	 * opens the live tab, and a "tab" extra selects that tab.
	 */
	private void checkForNotification()
	{
		try
		{
			// When the online settings say the app is too old, the intent is left untouched and no
			// routing happens.
			if(Globals.getSettingsOnline(this) != null && Globals.getSettingsOnline(this).appTooOld())
				return;

			Bundle b = this.getIntent().getExtras();
			if(b != null)
			{
				boolean fromNotification = b.getBoolean("FROM_NOTIFICATION");
				String urlOwnAd = b.getString("URL_OWNAD");
				// An empty or missing URL_OWNAD falls through to the live-tab case, as long as
				// FROM_NOTIFICATION is true.
				if(fromNotification && urlOwnAd != null && !urlOwnAd.equals(""))
				{
					try
					{
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setData(Uri.parse(urlOwnAd));
						this.startActivity(i);
					}
					catch(Exception e)
					{
					}
				}
				else if(fromNotification)
				{
					getTabHost().setCurrentTab(1);
					// The extra is one-based: with no GOTO_LIVETAB_NO, the default of 1 becomes
					// position 0 in gotoTabFromNotification.
					int position = b.getInt("GOTO_LIVETAB_NO", 1);
					this.gotoTabFromNotification(position - 1);
				}
				else
				{
					int tabNo = b.getInt("tab", -1);
					if(tabNo > -1)
					{
						this.getTabHost().setCurrentTab(tabNo);
						// Removed so that later calls with the same intent do not switch the tab
						// again.
						this.getIntent().removeExtra("tab");
					}
				}			
				// Cleared because onActivityResult can restart this activity with getIntent(),
				// which would otherwise repeat the routing.
				this.getIntent().removeExtra("FROM_NOTIFICATION");
			}		
		}
		catch(Exception e)
		{
			Globals.log(e);
		}
	} 

	private void gotoTabFromNotification(int position)
	{
		try
		{
			String id = getTabHost().getCurrentTabTag();
			// The cast assumes tab 1 hosts TableLive; a failed cast or a null activity is
			// swallowed silently.
			TableLive tableLive = (TableLive) getLocalActivityManager().getActivity(id);
			tableLive.onClickLive(position);
		}
		catch(Exception e)
		{

		}
	}
	
	@Override
	public void onPause()
	{
		try
		{	
			super.onPause();
			// Saving on pause pairs with the load in onResume, so favorites changed in a tab
			// survive the activity going to the background.
			NotificationFavorites.saveNotificationFavorites(this);
		}
		catch(Exception e)
		{
			
		}
	}
	
	@Override
	public void onDestroy()
	{
		try
		{
			super.onDestroy();
			GUIContentHelper.mainOnDestroy();
		}
		catch(Exception e)
		{
		}
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			int id = item.getItemId();
			if(id == R.id.menu_main_exit) 
			{
				try
				{
					TurnOnOffNotifications.onAppStop(this);
				}
				catch(Exception e)
				{
					
				}
				
				return true;
			}

			else if(id == R.id.menu_main_settings) 
			{    	
				GUIContentHelper.launchSettings(this);
				return true;
	    	}
		}
		catch(Exception e)
		{
			
		}

    	return super.onOptionsItemSelected(item); 
	}

     @Override  
     protected void onActivityResult(int requestCode,  
                          int resultCode, Intent data)  
     { 
    	try
    	{
	    	// Example: requestCode 0 with resultCode 876 skips this branch and reaches the last
	    	// one, which validates the purchase.
	    	if(requestCode == 0 && resultCode != 876)
	    	{
				// Only the activity in tab 2 is refreshed; it is cast to TabBaseNew.
				if (getTabHost().getCurrentTab() == 2) 
				{
		    		String id = getTabHost().getCurrentTabTag();
		    		TabBaseNew tabBase = (TabBaseNew) getLocalActivityManager().getActivity(id);
					tabBase.refresh(true, false);
				}
				
				Notifier.sendToWanida(this, this.getString(R.string.tournamentPrefix));
				// The activity is recreated with its own intent when the theme call returns true
				// or when the result code is 10.
				if (ThemeHelper.setThemeOnActivity(this) || resultCode == 10) 
				{
					Intent intent = this.getIntent();
					finish();
					this.startActivity(intent);
				}
	    	}
			else if(requestCode == 12 && resultCode == RESULT_OK)
        	{
    			new InAppPurchaseHelper(this).validateAndRemoveAds(this);
        	}
        	else if(resultCode == 876)
        	{
    			new InAppPurchaseHelper(this).validateAndRemoveAds(this);
	    	}
    	}
    	catch(Exception e)
    	{
    		Globals.log(e);
    	}
     }
    	

	@Override
	public void onTabChanged(String tabId) 
	{
		try
		{
			// The blitz toggle runs first, then the full-screen ad call, then the general
			// tab-change handling; any exception from any of them is ignored.
			GUIContentHelper.toggleBlitz(this, Main.this.getTabHost().getCurrentTab(), this.teamSpinnerAdapter, this);
			InterstitialHelper.callFullScreenAd(this);
			GUIContentHelper.onTabChanged(activity, Main.this.getTabHost());
		}
		catch(Exception e)
		{
	
		}
	}
	
    // Callback for the button click Exit
    public void onClickExit(View v)
    {    	
		try
		{
			TurnOnOffNotifications.onAppStop(this);
		}
		catch(Exception e)
		{
			
		}
    }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{
		try
        {
        	// Spinner selections count only while tab 4, the team tab, is shown.
        	if (this.getTabHost().getCurrentTab() == 4)				
		    {
		    	Spinner spinner = (Spinner) this.getTabHost().getCurrentView().findViewById(R.id.spinner_teams);
		        TeamSpinnerItem teamItem = (TeamSpinnerItem)spinner.getSelectedItem();
		
		        String tabTag = getTabHost().getCurrentTabTag();
		        TableTeam tableTeam = (TableTeam) getLocalActivityManager().getActivity(tabTag);
		        
		        // The chosen team id is written synchronously with commit before TableTeam is
		        // told, so the stored choice is already saved when the tab reacts.
		        SharedPreferences settings = this.getSharedPreferences("SPINNER_SELECTED_TEAM", MODE_PRIVATE);
		        SharedPreferences.Editor editor = settings.edit();
		        editor.putString("TEAM_ID", teamItem.team_id);
		        editor.commit();
	
	        	tableTeam.onItemSelectedTeam(teamItem.team_id);
		    }
        }
        catch(Exception e)
        {
        	
        }	
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		try
		{
	        MenuInflater inflater = getMenuInflater();
			// When the app is reported too old, the exit menu resource is inflated instead of the
			// full menu.
			if(Globals.getSettingsOnline(this) != null && Globals.getSettingsOnline(this).appTooOld())
		        inflater.inflate(R.menu.menu_main_exit, menu);
			else
				inflater.inflate(R.menu.menu_main, menu);
		}
		catch(Exception e)
		{
			
		}
		
        return true;
	}
	
	
	// Callback method
	public void onClickSettings(View v)
	{
		try
		{
	    	GUIContentHelper.launchSettings(this);
		}
		catch(Exception e)
		{
			
		}
	}

	// Callback method
	public void onClickRefresh(View v)
	{
		try
		{
			String id = getTabHost().getCurrentTabTag();
			((TabBaseNew)getLocalActivityManager().getActivity(id)).getOnlineData();			
		}
		catch(Exception e)
		{
			
		}
	}	

	public static LinearLayout getLLProgress()
	{
		return Main.llProgress;
	}
	
	public static LinearLayout getLLRefresh()
	{
		return Main.llRefresh;
	}
	
	/**
	 * Exactly one of the two bars is visible at a time. INVISIBLE keeps the hidden bar's layout
	 * space, so the toolbar does not shift.
	 */
	public static void setInProgress(boolean inProgress)
	{
		if(inProgress)
		{
			llProgress.setVisibility(View.VISIBLE);
			llRefresh.setVisibility(View.INVISIBLE);
		}
		else
		{
			llProgress.setVisibility(View.INVISIBLE);
			llRefresh.setVisibility(View.VISIBLE);
		}
	}
}
