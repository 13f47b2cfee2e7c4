/*
 * Downloads a match lineup on a worker thread and shows it inside a live-match popup, either as a
 * drawn soccer field (a LineupView) or as a text table of rows. downloadLineup puts the popup into
 * a busy state and starts a thread that fetches the reply. The thread signals a main-looper
 * handler, which undoes the busy state and picks the rendering. fieldReady makes that choice by
 * counting goalkeepers, defenders, midfielders and forwarders. fillLineupSoccerField sizes the
 * field view and falls back to the fillLineup table on OutOfMemoryError. The static LineupsReady
 * set is shared by all instances and decides the popup background.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.Lineup;
import com.renretia.apps.footballgeneral.contracts.LineupItem;
import com.renretia.apps.footballgeneral.contracts.LiveMatchInfoExtra;
import com.renretia.apps.footballgeneral.contracts.MatchDetails;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GUIMatchDetailsLineupHelper
{
	
	// holds for which games the lineup soccer field is displayed
	static Set<String> LineupsReady = new HashSet<String>();
			
	
	/**
	 * Downloads lineup for match and fills in lineup details to llLineupContent
	 */
	public void downloadLineup(final Activity activity, final Downloader downloader,
			final String idSchedule, final LinearLayout llPopupLive, final LinearLayout llLineupContent,
			final String teamNameHome, final String teamNameAway, final ProgressBar pbLineup, final View btnRefresh, final int popupWidth,
			final List<LiveMatchInfoExtra> liveMatchInfoExtras, final boolean isLineupConfirmed, final View btnPopupLiveGoals,
			final View btnPopupLiveStats, final View btnPopupLiveGroup, final boolean forceUpdateLiveDetailsExtras)
	{
		try
		{
			// Busy state: refresh hidden, spinner shown, and the goals, stats and group buttons
			// dimmed and disabled. The handler reverses every one of these steps before rendering,
			// on success and on failure alike.
			btnRefresh.setVisibility(View.GONE);
			pbLineup.setVisibility(View.VISIBLE);
			btnPopupLiveGoals.setAlpha(0.5f);
			btnPopupLiveStats.setAlpha(0.5f);
			btnPopupLiveGroup.setAlpha(0.5f);
			btnPopupLiveGoals.setEnabled(false);
			btnPopupLiveStats.setEnabled(false);
			btnPopupLiveGroup.setEnabled(false);
			// These two TextViews are never shown; they only carry strings from the worker thread
			// to the handler. content gets the lineup JSON. contentMatchDetails gets the
			// match-details JSON, and stays empty when not forced or when that reply did not start
			// with "{".
			final TextView content = new TextView(activity);
			final TextView contentMatchDetails = new TextView(activity);

			// The handler runs on the main looper, so every view change for the result happens on
			// the UI thread. A what value of 0 means the lineup JSON is in content; 1 means the
			// download threw an exception or gave no lineup.
			final Handler handler = new Handler(activity.getMainLooper())
			{
				@Override
				public void handleMessage(Message msg)
				{
					try
					{
						// Restored first, so the buttons come back even if the rendering below
						// throws into the catch.
						btnRefresh.setVisibility(View.VISIBLE);
						pbLineup.setVisibility(View.GONE);
						btnPopupLiveGoals.setAlpha(1.0f);
						btnPopupLiveStats.setAlpha(1.0f);
						btnPopupLiveGroup.setAlpha(1.0f);
						btnPopupLiveGoals.setEnabled(true);
						btnPopupLiveStats.setEnabled(true);
						btnPopupLiveGroup.setEnabled(true);
						if (msg.what == 0)
						{
							// Text stored by the worker before it sent message 0; all three
							// renderers below parse this same string.
							final String lineupJson = content.getText().toString();

							// no soccer field for the "Z2" tournament or an incomplete lineup
							if (activity.getString(R.string.tournamentPrefix).equals("Z2")
									|| fieldReady(lineupJson) == false)
							{
								if (LineupsReady.contains(idSchedule))
									LineupsReady.remove(idSchedule);
								// Only the table branch sets this bottom padding on
								// llLineupContent; the field branch leaves its padding as it was.
								final int margin = activity.getResources().getDimensionPixelSize(R.dimen.PageMargin);
								llLineupContent.setPadding(0, 0, 0, margin);
								fillLineup(activity, lineupJson, llLineupContent, teamNameHome, teamNameAway);
							}
							// create lineup soccer field view
							else
							{	
								// Marks this match before rendering, so the background check below
								// sees it even if fillLineupSoccerField later falls back to the
								// table.
								if (!LineupsReady.contains(idSchedule))
									LineupsReady.add(idSchedule);
								// When forced, the match extras and the confirmed flag come from
								// the freshly downloaded match details instead of the caller's
								// arguments; without readable details the caller's are kept.
								if(forceUpdateLiveDetailsExtras)
								{
									MatchDetails matchDetails = new Gson().fromJson(contentMatchDetails.getText().toString(),
											new TypeToken<MatchDetails>() {}.getType());
									fillLineupSoccerField(activity, lineupJson, llLineupContent, teamNameHome, teamNameAway, popupWidth,
											matchDetails != null ? matchDetails.getLiveMatchInfoExtras() : liveMatchInfoExtras,
											matchDetails != null ? matchDetails.isLineupConfirmed() : isLineupConfirmed);
								}
								else
								{
									fillLineupSoccerField(activity, lineupJson, llLineupContent, teamNameHome, teamNameAway, popupWidth,
											liveMatchInfoExtras, isLineupConfirmed);
								}
							}

							// green background when the soccer field is shown for this match
							if (LineupsReady.contains(idSchedule))
								llPopupLive.setBackgroundResource(R.drawable.rounded_soccer_fiels_green);
							else
								llPopupLive.setBackgroundResource(R.drawable.rounded_list_background);
						}
						else
						{
							// Background stuff
							llPopupLive.setBackgroundResource(R.drawable.rounded_list_background);

							// In the error branch a no-info view replaces what llLineupContent
							// showed.
							final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							// Inflated with no parent and added after clearing, so the no-info
							// view becomes the only child of llLineupContent.
							final LinearLayout popupNoInfo = (LinearLayout) inflater.inflate(R.layout.popup_no_info, null);
							llLineupContent.removeAllViews();
							llLineupContent.addView(popupNoInfo);
							// The doubled element margin is applied to both top and bottom, while
							// the inflated left and right padding are kept.
							int verticalPadding = activity.getResources().getDimensionPixelSize(R.dimen.ElementMarginDouble);
							popupNoInfo.setPadding(popupNoInfo.getPaddingLeft(), verticalPadding, popupNoInfo.getPaddingRight(),
									verticalPadding);
						}

						// In every branch llLineupContent ends up as the popup's only child,
						// replacing whatever was shown during loading.
						llPopupLive.removeAllViews();
						llPopupLive.addView(llLineupContent);
					}
					catch (Exception e)
					{
						// Any exception during rendering is only logged; the popup keeps whatever
						// views were already changed.
						Globals.log(e);
					}
				}
			};

			Thread t = new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						// Match details are fetched before the lineup. If this request throws, the
						// lineup request is skipped and the catch below reports failure.
						if(forceUpdateLiveDetailsExtras)
						{
							// Request code "140" with the schedule id; the reply is kept only when
							// it looks like a JSON object.
							final String matchDetailsJson = downloader.getFromServer(activity, "140", "&idl=" + idSchedule);
							if(matchDetailsJson.startsWith("{"))
								contentMatchDetails.setText(matchDetailsJson);
						}

						// Only a reply starting with "{" is stored and signalled as success; any
						// other reply is a failure.
						final String data = downloader.getFromServer(activity, "80", "&idl=" + idSchedule);
						if (data.startsWith("{"))
						{
							content.setText(data);
							handler.sendEmptyMessage(0);
						}
						else
						{
							handler.sendEmptyMessage(1);
						}
					}
					catch (Exception e)
					{
						// Any exception from either request also goes to the error branch, so the
						// handler always restores the busy state.
						handler.sendEmptyMessage(1);
					}
				}
			};
			// downloadLineup returns right after starting the thread; the result arrives later
			// through the handler.
			t.start();
		}
		catch (Exception e)
		{
			// Only setup failures land here. If one happens, no thread runs and the busy state
			// stays on.
			Globals.log(e);
		}
	}

	

	// Fills in lineup table to llLineupTable
	private void fillLineup(Activity activity, String lineupJson, LinearLayout llLineupTable, String teamNameHome, String teamNameAway)
	{
		try
		{
			// Clears the container first, so a repeat call replaces rows instead of appending to
			// them.
			llLineupTable.removeAllViews();

			// Each call parses the JSON again; a parse failure or a null team makes the catch log
			// it and stop adding rows.
			final Lineup lineup = new Gson().fromJson(lineupJson, new TypeToken<Lineup>()
			{
			}.getType());

			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Home team
			addTeamHeader(activity, inflater, llLineupTable, lineup.getTeamHome().getTeamLogoGuid(), teamNameHome,
					lineup.getFormationHome());
			// Rows for each team go in a fixed order: header, goalkeeper, starters, defenders,
			// midfielders, forwarders, coach, then substitutions. Coach text uses the green
			// attribute colour, substitutions the red one, and all other rows the on-light font
			// colour.
			addPerson(inflater, llLineupTable, lineup.getTeamHome().getGoalKeeper(), activity.getResources()
					.getText(R.string.txtLineupTypeGK).toString(), GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));
			addPersons(inflater, llLineupTable, lineup.getTeamHome().getStarters(),
					activity.getResources().getText(R.string.txtLineupTypeSTART).toString(),
					GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));
			addPersons(inflater, llLineupTable, lineup.getTeamHome().getDefenders(),
					activity.getResources().getText(R.string.txtLineupTypeDEF).toString(),
					GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));
			addPersons(inflater, llLineupTable, lineup.getTeamHome().getMidfielders(),
					activity.getResources().getText(R.string.txtLineupTypeMID).toString(),
					GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));
			addPersons(inflater, llLineupTable, lineup.getTeamHome().getForwarders(),
					activity.getResources().getText(R.string.txtLineupTypeFWD).toString(),
					GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));
			addPerson(inflater, llLineupTable, lineup.getTeamHome().getCoach(), activity.getResources()
					.getText(R.string.txtLineupTypeCOACH).toString(), GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyGreen));
			addPersons(inflater, llLineupTable, lineup.getTeamHome().getSubstitutions(),
					activity.getResources().getText(R.string.txtLineupTypeSUBST).toString(),
					GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyRed));

			// Away team
			addTeamHeader(activity, inflater, llLineupTable, lineup.getTeamAway().getTeamLogoGuid(), teamNameAway,
					lineup.getFormationAway());
			addPerson(inflater, llLineupTable, lineup.getTeamAway().getGoalKeeper(), activity.getResources()
					.getText(R.string.txtLineupTypeGK).toString(), GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));
			addPersons(inflater, llLineupTable, lineup.getTeamAway().getStarters(),
					activity.getResources().getText(R.string.txtLineupTypeSTART).toString(),
					GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));
			addPersons(inflater, llLineupTable, lineup.getTeamAway().getDefenders(),
					activity.getResources().getText(R.string.txtLineupTypeDEF).toString(),
					GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));
			addPersons(inflater, llLineupTable, lineup.getTeamAway().getMidfielders(),
					activity.getResources().getText(R.string.txtLineupTypeMID).toString(),
					GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));
			addPersons(inflater, llLineupTable, lineup.getTeamAway().getForwarders(),
					activity.getResources().getText(R.string.txtLineupTypeFWD).toString(),
					GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));
			addPerson(inflater, llLineupTable, lineup.getTeamAway().getCoach(), activity.getResources()
					.getText(R.string.txtLineupTypeCOACH).toString(), GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyGreen));
			addPersons(inflater, llLineupTable, lineup.getTeamAway().getSubstitutions(),
					activity.getResources().getText(R.string.txtLineupTypeSUBST).toString(),
					GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyRed));

			// A doubled element margin of empty space ends the table after the away team's rows.
			GUIGeneralHelper.addSpacer(activity, llLineupTable, activity.getResources().getDimensionPixelSize(R.dimen.ElementMarginDouble));
		}
		catch (Exception e)
		{
			Globals.log(e);
		}
	}

	private void addTeamHeader(Activity activity, LayoutInflater inflater, LinearLayout llLineupTable, String teamLogoGuid,
			String teamName, String teamFormation)
	{
		try
		{
			// Inflated without a parent; the header is only attached at the end, so a failure
			// partway adds nothing.
			LinearLayout llTeamHeader = (LinearLayout) inflater.inflate(R.layout.popup_lineup_teamheader, null);

			TextView tvTeamName = (TextView) llTeamHeader.findViewById(R.id.tvTeamName);
			// The name is upper-cased before the parentheses are trimmed, so any case-sensitive
			// trimming sees upper-case text.
			tvTeamName.setText(GUIGeneralHelper.trimParenthesesFromTeamName(teamName.toUpperCase()));

			ImageView ivRightLogo = (ImageView) llTeamHeader.findViewById(R.id.ivRightLogo);
			// The logo is loaded only when the online settings allow team logos; otherwise its
			// view is removed from layout with GONE.
			if (Globals.getSettingsOnline(activity).showTeamLogos())
				Team.setTeamLogo(activity, ivRightLogo, teamLogoGuid);
			else
				ivRightLogo.setVisibility(View.GONE);

			TextView tvFormation = (TextView) llTeamHeader.findViewById(R.id.tvFormation);
			tvFormation.setText(teamFormation);

			llLineupTable.addView(llTeamHeader);
		}
		catch (Exception e)
		{
			Globals.log(e);
		}
	}

	/**
	 * Has its own catch, so a null list (NullPointerException on size) costs only that group's
	 * rows; the following groups are still added.
	 */
	private void addPersons(LayoutInflater inflater, LinearLayout llLineupTable, ArrayList<LineupItem> lineupItems,
			String lineupItemType, int textColor)
	{
		try
		{
			for (int x = 0; x < lineupItems.size(); x++)
			{
				LineupItem lineupItem = lineupItems.get(x);
				addPerson(inflater, llLineupTable, lineupItem, lineupItemType, textColor);
			}
		}
		catch (Exception e)
		{
			Globals.log(e);
		}
	}

	private void addPerson(LayoutInflater inflater, LinearLayout llLineupTable, LineupItem lineupItem, String lineupItemType, int textColor)
	{
		try
		{
			// A person with an empty name gets no row at all. A null item throws and is logged by
			// the catch below, skipping only that row.
			if (!lineupItem.getPersonName().equals(""))
			{
				LinearLayout llEntryTemplate = (LinearLayout) inflater.inflate(R.layout.popup_lineup_item, null);

				TextView playerNumber = (TextView) llEntryTemplate.findViewById(R.id.tvPlayerNumber);
				TextView personName = (TextView) llEntryTemplate.findViewById(R.id.tvPersonName);
				TextView playerPosition = (TextView) llEntryTemplate.findViewById(R.id.tvPlayerPosition);
				// -1 means keep the template's colours; any other value recolours number, name and
				// position.
				if (textColor != -1)
				{
					playerNumber.setTextColor(textColor);
					personName.setTextColor(textColor);
					playerPosition.setTextColor(textColor);
				}

				// An empty or "0" shirt number shows "-". For example, "7" stays "7" and "0"
				// becomes "-".
				if (!lineupItem.getShirtNumber().equals("") && !lineupItem.getShirtNumber().equals("0"))
					playerNumber.setText(lineupItem.getShirtNumber());
				else
					playerNumber.setText("-");
				personName.setText(lineupItem.getPersonName());
				// The type label, such as the goalkeeper string, gets a trailing space.
				playerPosition.setText(lineupItemType + " ");

				llLineupTable.addView(llEntryTemplate);
			}
		}
		catch (Exception e)
		{
			Globals.log(e);
		}
	}

	
	
	private void fillLineupSoccerField(Activity activity, String lineupJson, LinearLayout llLineupSoccerField, String teamNameHome,
			String teamNameAway, int popupWidth, List<LiveMatchInfoExtra> liveMatchInfoExtras, boolean isLineupConfirmed)
	{
		try
		{
			// get margin from resources
			final int margin = activity.getResources().getDimensionPixelOffset(R.dimen.ElementMargin);
			final int padding = activity.getResources().getDimensionPixelSize(R.dimen.PageMargin);

			// calculate item size
			final int innerWidth = popupWidth - (margin * 2);
			// Integer division happens before scaling. With popupWidth 1000 and margin 20:
			// innerWidth 960, 960/11 = 87, 87*0.8 = 69.6, so itemWidth is 69.
			final int itemWidth = (int) (((innerWidth / 11)) * 0.8f);

			int teamLogoSize = activity.getResources().getDimensionPixelSize(R.dimen.teamLogoSizeMiddle);

			llLineupSoccerField.removeAllViews();

			// deserialize lineup into object
			final Lineup lineup = new Gson().fromJson(lineupJson, new TypeToken<Lineup>()
			{
			}.getType());

			// calculate height of soccer field
			int fieldHeight = (int) (1.5132743362831858407079646017699f * popupWidth);

			// coaches are listed together with the substitutions
			int subsCount = 0;
			// subsCount adds 0 to 2 extra rows, one for each team whose coach is present with a
			// non-empty name.
			if (lineup.getTeamHome().getCoach() != null && !lineup.getTeamHome().getCoach().getPersonName().equals(""))
				subsCount++;
			if (lineup.getTeamAway().getCoach() != null && !lineup.getTeamAway().getCoach().getPersonName().equals(""))
				subsCount++;

			// calculate height of info area (spectators, venue)
			int infoFieldHeight = 0;
			// The info band is reserved only if spectators or the venue name is non-empty: one
			// logo size plus three margins, otherwise 0.
			if (lineup.getSpectators().equals("") == false || lineup.getVenueName().equals("") == false)
				infoFieldHeight = teamLogoSize + margin + margin + margin;

			// calculate height of subs area
			final int subsHeight = ((teamLogoSize * 2)
					+ (((itemWidth + padding) * (
							lineup.getTeamHome().getSubstitutions().size()
							+ lineup.getTeamAway().getSubstitutions().size()
							+ subsCount
							)) + (padding * 7)));

			// LineupView gets the field, subs and info heights separately, and gets the caller's
			// or the downloaded extras and confirmation flag.
			LineupView lineupView = new LineupView(
					activity,
					popupWidth, 
					fieldHeight,
					subsHeight,
					infoFieldHeight,
					lineup,
					liveMatchInfoExtras,
					GUIGeneralHelper.trimParenthesesFromTeamName(teamNameHome),
					GUIGeneralHelper.trimParenthesesFromTeamName(teamNameAway),
					isLineupConfirmed
			);

			// Example: popupWidth 1000 gives fieldHeight 1513. With teamLogoSize 60, padding 16,
			// itemWidth 69, 7 subs per team and both coaches, subsHeight is 120 + 85*16 + 112 =
			// 1592. With no info, height is 3105.
			int height = fieldHeight + subsHeight + infoFieldHeight;

			// The view gets an exact width and height, so the popup shows the whole field and subs
			// area at the computed size.
			lineupView.setLayoutParams(new LinearLayout.LayoutParams(
					popupWidth,
					height
			));
			llLineupSoccerField.addView(lineupView);
		}
		catch (Exception e)
		{
			Globals.log(e);
		}
		catch (OutOfMemoryError e)
		{
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch. The
			// fallback table first clears the same container, replacing any partly added field
			// view.
			try
			{
				fillLineup(activity, lineupJson, llLineupSoccerField, teamNameHome, teamNameAway);
			}
			catch (Exception e2)
			{
				Globals.log(e2);
			}
		}
	}
	
	/**
	 * Returns true only when both teams' goalkeepers, defenders, midfielders and forwarders add up
	 * to exactly 22. Starters and substitutions are not counted, and a null list adds nothing.
	 */
	private boolean fieldReady(String lineupJson)
	{
		try
		{
			// deserialize lineup into object
			final Lineup lineup = new Gson().fromJson(lineupJson, new TypeToken<Lineup>()
			{
			}.getType());

			int playerCount = 0;

			// get player count home
			if (lineup.getTeamHome().getGoalKeeper() != null)
				playerCount += 1;
			if (lineup.getTeamHome().getDefenders() != null)
				playerCount += lineup.getTeamHome().getDefenders().size();
			if (lineup.getTeamHome().getMidfielders() != null)
				playerCount += lineup.getTeamHome().getMidfielders().size();
			if (lineup.getTeamHome().getForwarders() != null)
				playerCount += lineup.getTeamHome().getForwarders().size();

			// get player count away
			if (lineup.getTeamAway().getGoalKeeper() != null)
				playerCount += 1;
			if (lineup.getTeamAway().getDefenders() != null)
				playerCount += lineup.getTeamAway().getDefenders().size();
			if (lineup.getTeamAway().getMidfielders() != null)
				playerCount += lineup.getTeamAway().getMidfielders().size();
			if (lineup.getTeamAway().getForwarders() != null)
				playerCount += lineup.getTeamAway().getForwarders().size();

			// Example: 1+4+4+2 = 11 per team gives 22, so true. One team with only 1+4+4+1 gives
			// 21, so false, and the handler shows the table.
			return (playerCount == 22);

		}
		catch (Exception e)
		{
			Globals.log(e);
		}
		// Reached only after an exception, such as a null team or parse failure, so such input
		// falls back to the table.
		return false;
			
	}


}
