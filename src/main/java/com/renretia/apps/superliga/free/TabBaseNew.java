/*
 * Base for the tab activities: it downloads their data, caches it and tells the subclass to redraw
 * through refresh. onCreate fetches data unless the tab is TableLive or TableStandings. It also
 * polls every second until mobile ads are initialized, then sets up banners once. getOnlineData
 * shows Main's progress bar, downloads on a background thread for packageId, replaces cacheFile
 * when the reply starts with "[", and posts to a main-thread handler. That handler hides the
 * progress bar and calls refresh. Subclasses set packageId and cacheFile before data is fetched.
 */
package com.renretia.apps.superliga.free;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renretia.apps.footballgeneral.BannerHelper;
import com.renretia.apps.footballgeneral.BaseActivity;
import com.renretia.apps.footballgeneral.Downloader;
import com.renretia.apps.footballgeneral.FileUtilities;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.NotificationFavorites;
import com.renretia.apps.footballgeneral.ThemeHelper;

import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public abstract class TabBaseNew extends BaseActivity 
{
	/**
	 * Created only while banners or native ads are not yet set up; it is cancelled in TimerMethod
	 * or onDestroy.
	 */
	private Timer _timer;
	protected String cacheFile = "";
    protected int packageId = -1;         
    protected int _pageIndex = 0;
    protected SwipeRefreshLayout _swipe;
    
	@Override
    public void onCreate(Bundle savedInstanceData)
    {
        super.onCreate(savedInstanceData);        
        try
        {           
            ThemeHelper.setThemeOnActivity(this);
            
            if(!(this instanceof TableLive) && !(this instanceof TableStandings))
                this.getOnlineData();

            if(!Globals.SetupBannerCalled || !Globals.SetupNativeAdsCalled)
	        {
	        	_timer = new Timer();
	            // The first check runs after 10 ms, then once every 1000 ms.
	            _timer.schedule(new TimerTask() 
	            {
	            	@Override
	            	public void run() 
	            	{
	            		TimerMethod();
	            	}

	            }, 10, 1000);
	        }
        }
        catch(Exception ex)
        {
            Globals.log(ex);
        }
    }
    
	private void TimerMethod()
	{
		try
		{
			// The timer fires on its own thread, so the banner work is moved to the UI thread,
			// where views can be touched.
			this.runOnUiThread(() -> 
			{
				try
				{
	   	    		if(Globals.MobileAdsInitialized)
	   	    	    {
	   	    			// Cancelled on the first tick that sees ads initialized, even when the
	   	    			// banners were already set up elsewhere.
	   	    			_timer.cancel();

	   	    	    	if(!Globals.SetupBannerCalled)
	   	    	        {
	   	    	    		BannerHelper.setupBannersWithSandwich(this);
	   	    	        }
	   	    	    }
				}
				catch(Exception e)
				{
					
				}
				
			});
		}
		catch(Exception e)
		{
			
		}
	}
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	try
    	{   
    		// Covers the case where the ads finished initializing while this tab was in the
    		// background.
    		if(Globals.MobileAdsInitialized && !Globals.SetupBannerCalled)
            {
            	BannerHelper.setupBannersWithSandwich(this);
            }
    	}
    	catch(Exception e)
    	{
    		
    	}
    }
    
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	// A timer still waiting for the ads ends with the tab.
    	if(_timer != null)
    		_timer.cancel();
    }

    protected abstract void refresh(boolean onlyRefreshList, boolean fromTimer);
    

    @Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
		try
    	{
    		int id = item.getItemId();
    		if(id == R.id.menu_main_refresh) 
    		{
				getOnlineData();
    	    	return true;       
    		}
    	}
    	catch(Exception e)
    	{
    		try
    		{
    			Globals.log(e);
    		}
    		catch(Exception ex)
    		{
    			
    		}
    	}
    	
    	return super.onOptionsItemSelected(item);
    }

	/**
	 * The catch covers only a failure before the thread starts; errors inside the download are
	 * reported through the handler.
	 */
	public void getOnlineData()
	{
		try 
		{	
			Main.setInProgress(true);	
			this.getOnlineDataInternal();				
		} 
		catch (Exception e) 
		{
			Main.setInProgress(false);	
		}
	}

	private void getOnlineDataInternal()
	{
		// Bound to the main looper, so refresh runs on the UI thread. Every message code, 0 to 3,
		// takes the same path of hiding the progress bar and calling refresh(false, false).
		final Handler updateUiHandler = new Handler(this.getMainLooper()) 
		{
        	@Override
        	public void handleMessage(Message msg)
        	{
        		try
            	{        			
        			Main.setInProgress(false);
		    		refresh(false, false);
            	}
            	catch(Exception e)
            	{
            		Globals.log(e);
            	}
        	}
        };	
		
		new Thread()
		{ 
            @Override
            public void run() 
            { 
        		try
            	{        		
            	  	Downloader downloader = new Downloader();
            	  	boolean firstTime = false;
 
            	  	// A null reply throws on startsWith and is reported as message 3.
            	  	String reply = downloader.getFromServer(TabBaseNew.this, String.valueOf(packageId), "&gt=1");
            	  	
            	  	if(reply.startsWith("["))
	        		{
	            	  	if(packageId == 3 || packageId == 123)
	            	  	{
	            	  		Globals.CurrentRound = new Downloader().getSchedulePosition(TabBaseNew.this);
	            	  		// The cache is read before deleteFile below, so firstTime is true only
	            	  		// when no earlier download was cached for this file.
	            	  		firstTime = FileUtilities.readFromCacheFile(TabBaseNew.this, cacheFile).equals("");
	            	    }        	 
	            	  	
	            	  	// The old cache is deleted before a fresh Downloader writes the new reply.
	            	  	TabBaseNew.this.deleteFile(cacheFile);
	            	  	downloader = new Downloader();
	            	  	downloader.writeToCacheFile(TabBaseNew.this, cacheFile, reply);
	                	
	                	// Update favorites
	                	if(firstTime)
	                		NotificationFavorites.setFavoritesBasedOnSettings(TabBaseNew.this, true);
	                	
	                	updateUiHandler.sendEmptyMessage(0); 
	        		}
	            	else
	            		updateUiHandler.sendEmptyMessage(1);	            	  	
            	}
            	catch(UnknownHostException err)
            	{
            		updateUiHandler.sendEmptyMessage(2);
            	}
            	catch(Exception err)
            	{
            		updateUiHandler.sendEmptyMessage(3);
            	}
            }
        }.start();
	}

}
