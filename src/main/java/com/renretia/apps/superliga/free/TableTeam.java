/*
 * Shows details for the team whose id is stored under TEAM_ID in the "SPINNER_SELECTED_TEAM"
 * preferences. refresh reads that id and starts a worker thread. The thread downloads team info
 * with request "5" and a tid parameter, then stores the text in an off-screen TextView. A Handler
 * on the main looper then fills the list with that text. Main.setInProgress brackets the work.
 */
package com.renretia.apps.superliga.free;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renretia.apps.footballgeneral.Downloader;
import com.renretia.apps.footballgeneral.GUIContentHelper;
import com.renretia.apps.footballgeneral.Globals;

public class TableTeam extends TabBaseNew
{

	private String 				id_team = "";
	private boolean _firstTime = true;
	

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {try
	{
    		packageId =5;
    		super.onCreate(savedInstanceState); 
    		cacheFile = "team";
    		setContentView(R.layout.new_team);

			_swipe = findViewById(R.id.swipe);

			_swipe.setOnRefreshListener(() -> {
				try
				{
					_swipe.setRefreshing(false);
					getOnlineData();
				}
				catch (Exception e) {

				}
			});


	}
	catch(Exception e)
	{
    	Globals.log(e);
	}
    }
    

    // The first call is skipped; later calls reload the selected team
    @Override
    public void getOnlineData() {
    	if(!_firstTime)
    	{
    		refresh(false, false);
		}
    	_firstTime = false;
    }
	@Override
	protected void refresh(boolean onlyRefreshList, boolean fromTimer) {
		try
		{
			// This TextView is created on the UI thread and only carries the downloaded text from
			// the worker thread to the handler; it is never added to the layout.
			TextView content = new TextView(this);
			SharedPreferences teamPrefs = getSharedPreferences("SPINNER_SELECTED_TEAM", MODE_PRIVATE);
			String idTeamSelectedDropDown = teamPrefs.getString("TEAM_ID", "");
			id_team = idTeamSelectedDropDown;

			// With no stored team the method does nothing, and the progress indicator is left
			// unchanged.
			if(id_team.equals("")==false)
			{
				Main.setInProgress(true);
				final Handler handler = new Handler( this.getMainLooper() ) 
				{
					@Override
					public void handleMessage(Message msg) 
					{
						try
						{
							Main.setInProgress(false);
							// Fills the page with the id read from preferences in this call, not
							// with the field.
							GUIContentHelper.fillTeamPage(TableTeam.this, content, (ListView)findViewById(R.id.lvTeam), _swipe, idTeamSelectedDropDown);			
				    	}
				    	catch(Exception e)
				    	{
				        	Globals.log(e);
				    	}
					}
				};
				
				// Fetches the team info off the UI thread, then fills the page through the handler
				new Thread()
				{
				    @Override
				    public void run()
				    {
						try
						{
							Main.setInProgress(true);
							String teamInfoExtra = getTeamInfoExtra();
							content.setText(teamInfoExtra);						
							
						}
						catch(Exception e)
						{
				    		
						}
						finally
						{
							// The message is sent in finally, so progress is cleared and the page
							// filled even when the download fails, with whatever text content
							// holds.
							handler.sendEmptyMessage(0);
						}
				    }
				}.start();
			}         
		}
		catch(Exception e)
		{
			Main.setInProgress(false);					
		}				
	}
	 public void onItemSelectedTeam(String idTeamSelected) {
		 try
			{
			 // refresh overwrites id_team with the stored TEAM_ID value, so the team fetched is
			 // the saved one.
			 id_team = idTeamSelected;
		        refresh(false, false);		        
			}
			catch(Exception e)
			{
			}
	    
	    }

	private String getTeamInfoExtra()
	{
		
		String reply = "";
		try
		{
			// Returns an empty string when the download throws.
			reply = new Downloader().getFromServer(this, "5", "&tid=" + id_team);
		}
		catch(Exception ignored)
		{
		}
		return reply;
	}
}
