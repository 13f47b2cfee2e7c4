/*
 * Shows the match schedule one round at a time, parsed from a cached JSON file into a list of
 * Schedule objects. The shown round lives in backNextRound, which the Current, Previous and Next
 * buttons, the round spinner and the repeating timer all read or change. refresh reloads the cache
 * and attaches the round controls once. The timer only redraws from the list already in memory.
 * The timer is created in onResume and torn down in onPause, so it runs only while the screen is
 * in the foreground.
 */
package com.renretia.apps.superliga.free;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TableLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.Downloader;
import com.renretia.apps.footballgeneral.GUIContentHelper;
import com.renretia.apps.footballgeneral.GUIMatchDetailsHelper;
import com.renretia.apps.footballgeneral.GUIScheduleHelper;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.contracts.PopupMatchDetails;
import com.renretia.apps.footballgeneral.contracts.Schedule;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TableSchedule extends TabBaseNew implements View.OnClickListener 
{

	private View 										_btnCurrent;
	private View 										_btnPrevious;
	private View 										_btnNext;
	private int 										backNextRound =0;
	private int 										_roundCount;
	private ArrayList<Schedule> 						_schedules = null;
	private Timer myTimer;
	private Spinner _spinnerRound;


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			// packageId is assigned before super.onCreate, so it is already set while the base
			// class's onCreate runs; onClick also passes it to the match popup.
			packageId = 123;
			super.onCreate(savedInstanceState);
			cacheFile = "schedule";
			setContentView(R.layout.new_schedule);
			_swipe = findViewById(R.id.swipe);

			_swipe.setOnRefreshListener(() -> {
				try
				{
					// The pull-to-refresh spinner is hidden straight away, and getOnlineData does
					// the actual fetch.
					_swipe.setRefreshing(false);
					getOnlineData();
				}
				catch (Exception e) {
					Globals.log(e);

				}
			});

		}
		catch (Exception e) {
			Globals.log(e);

		}
	}

	@Override
	public void onResume() {
		try
		{
			super.onResume();
			if(Globals.CurrentRound!=1)
			{
				Globals.BackFromRateDialog=false;
			}
			


		    // Each resume needs a new Timer because a cancelled Timer cannot schedule again. The
		    // task first runs after 1000 ms and then every 1000 ms on the timer's own thread,
		    // which is why TimerMethod hops to the UI thread.
		    myTimer = new Timer();
		    myTimer.schedule(new TimerTask() {
		        @Override
		        public void run() {
		            TimerMethod();
		        }

		    }, 1000, 1000);
		}
		catch (Exception e) {
			Globals.log(e);

		}
	}

	@Override
	protected void onPause() {
		try
		{
		    super.onPause();
		    // cancel stops future runs and purge drops the cancelled task. Nulling the field
		    // leaves onResume as the only place a timer is made.
		    myTimer.cancel();
		    myTimer.purge();
		    myTimer = null;
		}
		catch (Exception e) {
			Globals.log(e);

		}
	}
	
	  // Redraws the current round on the UI thread; called every second by the timer
	  private void TimerMethod()
	    {
		  try
		  {
	        this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						refreshSingleRound(false, true);
					}
					catch (Exception e) {
						Globals.log(e);

					}
				}
			});  
		  }
		  catch (Exception e) {
			Globals.log(e);

		  }
	    }
	

	
	/**
	 * Round count is the highest round in the schedule, never lower than the current _roundCount;
	 * it starts at 0, so the first call takes the highest round only.
	 */
	private void setRoundCount()
	{
		int maxRound = _roundCount;
		for (int i = 0; i < _schedules.size(); i++)
		{
			// For example, with _roundCount 0 and schedules in rounds 1 to 30, maxRound ends at
			// 30; a later cache holding only rounds 1 to 20 still leaves it at 30.
			maxRound = Math.max(maxRound, _schedules.get(i).getRoundAsInt());
		}
			
		_roundCount =  maxRound;
	}

	@Override
	protected void refresh(boolean onlyRefreshList, boolean fromTimer)
	{
		try
		{
			// Every external refresh reloads from the cache, and onlyRefreshList is passed on as
			// updateOnly.
			refreshSingleRound(true, onlyRefreshList);
		}
		catch(Exception e)
		{
			Globals.log(e);
		}
	}

	// Reloads the schedules from the cache file and sets up the round controls when requested
	private void refreshSingleRound(boolean reloadFromCache, boolean updateOnly) throws Exception {

		Gson gson;
		// The null check lets the timer path parse the cache once if it runs before any refresh
		// has loaded the list.
		if(reloadFromCache || _schedules==null)
		{
			gson = new Gson();
			// The TypeToken carries the generic ArrayList<Schedule> type, which Gson cannot learn
			// from a raw class because of erasure.
			_schedules = gson.fromJson(new StringReader(new Downloader().readFromCacheFile(this, cacheFile)), new TypeToken<ArrayList<Schedule>>() {}.getType());
			setRoundCount();
		}
		
		// Only cache reloads set up the controls; timer, button and spinner paths skip this step.
		if(reloadFromCache)
			setupSliderSchedule();
		fillRoundTable((TableLayout)findViewById(R.id.maintable), updateOnly);
		// Spinner positions are zero-based and rounds start at 1, so round 5 selects position 4.
		_spinnerRound.setSelection(backNextRound - 1);

	}
	private void fillRoundTable(TableLayout table, boolean updateOnly) 
	{
		GUIContentHelper.fillSchedule(this, this, getCountOfCurrentRound(), table, _schedules, backNextRound, updateOnly);
	}
	
	

	
	private int getCountOfCurrentRound()
	{		
		// Counts the matches in the shown round; for example, 3 of 10 schedules in round 5 gives
		// 3, and a round with no matches gives 0.
		int count = 0;

		for (int i = 0; i < _schedules.size(); i++) 
		{
			if(_schedules.get(i).getRoundAsInt() ==backNextRound)
			{
				count ++;
			}
		}
		return count;
	}
	private void setupSliderSchedule() 
	{
		try
		{
			// 0 means no round has been chosen yet, so the first setup starts at
			// Globals.CurrentRound and later reloads keep the user's round.
			if(backNextRound ==0)
			{
				backNextRound = Globals.CurrentRound;
			}
			// Each null check means a listener is attached once, however many times the cache is
			// reloaded.
			if(_btnCurrent ==null)
			{
				_btnCurrent = findViewById(R.id.btnCurrent);
				_btnCurrent.setOnClickListener(new View.OnClickListener() 
				{
					
					public void onClick(View v) 
					{
						try
						{
							backNextRound = Globals.CurrentRound;
							// false, false means the list is not re-read from the cache and the
							// table is filled completely rather than updated.
							refreshSingleRound(false, false);
						}
						catch(Exception e)
						{
						}
					}
				});
			}
			
			if(_btnPrevious==null)
			{
				_btnPrevious = findViewById(R.id.btnPrevious);
				_btnPrevious.setOnClickListener(new View.OnClickListener() 
				{
					
					public void onClick(View v) 
					{
						try
						{
							// Previous wraps from round 1 to the last round, so rounds stay within
							// 1.._roundCount.
							if(backNextRound>1)
								backNextRound --;
							else
								backNextRound = _roundCount;
							refreshSingleRound(false, false);
						}
						catch(Exception e)
						{
						}
					}
				});
			}
			
			if(_btnNext==null)
			{
				_btnNext = findViewById(R.id.btnNext);
				_btnNext.setOnClickListener(new View.OnClickListener() 
				{
					
					public void onClick(View v) 
					{
						try
						{
							// Next wraps as well: at round 30 of 30 it goes to round 1.
							if(backNextRound< _roundCount)
								backNextRound ++;
							else
								backNextRound = 1;
							refreshSingleRound(false, false);
						}
						catch(Exception e)
						{
						}
					}
				});
			}
			
			if(_spinnerRound == null)
			{
				_spinnerRound = (Spinner)findViewById(R.id.spinner_round);
				// The spinner is filled from the schedules loaded at first setup and starts on the
				// current round's position.
				GUIScheduleHelper.fillSpinnerRound(this, _spinnerRound, _schedules);
				_spinnerRound.setSelection(Globals.CurrentRound - 1);
				_spinnerRound.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
				{
				    public void onItemSelected(AdapterView<?> parent,
				            View view, int pos, long id) 
				    {
				    	try
				    	{
							// Converts the zero-based position back to a round number, so position
							// 0 shows round 1.
							backNextRound = pos +1;
							refreshSingleRound(false, false);
				    	}
				    	catch(Exception e)
				    	{
				    		Globals.log(e);
				    	}
				    }

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}});
			}
			
			
			
		}
		catch(Exception e)
		{
		}
		
	}
	
	@Override
	public void onClick(View v) {
		try
		{
			// Expects the tapped view's tag to be a Schedule; a wrong tag throws a cast error that
			// the empty catch swallows, so nothing is shown.
			Schedule schedule = (Schedule)v.getTag();
			GUIMatchDetailsHelper matchHelper = new GUIMatchDetailsHelper();
			PopupMatchDetails popup = new PopupMatchDetails(this, packageId, schedule, null);
			matchHelper.showMatchDetails(this, popup);
			
		}
		catch(Exception e)
		{
		}
	}

}
