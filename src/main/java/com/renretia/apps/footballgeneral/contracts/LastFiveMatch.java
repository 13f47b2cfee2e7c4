/*
 * Flattens a Live match into display strings for a recent-matches list. Scores become "-" until
 * the match has started, team ids are resolved to long names, and the tournament slot holds the
 * status text in parentheses.
 */
package com.renretia.apps.footballgeneral.contracts;

import android.content.Context;

import com.renretia.apps.footballgeneral.GUIGeneralHelper;
import com.renretia.apps.footballgeneral.Team;

public class LastFiveMatch{

	private String scoreHome;
	private String scoreAway;
	private String matchStart;
	private String teamNameHome;
	private String teamNameAway;
	private String teamLogoHome;
	private String teamLogoAway;	
	private String tournamentName;
	private String teamIdHome;
	private String teamIdAway;
	private String idSchedule;
	private String lineupConfirmed;
	private String gameType;
	
	public String getScoreHome(){ return scoreHome; }
	public String getScoreAway(){ return scoreAway; }
	public String getMatchStart(){ return matchStart; }
	public String getTeamNameHome(){ return teamNameHome; }
	public String getTeamNameAway(){ return teamNameAway; }
	public String getTeamLogoHome(){ return teamLogoHome; }
	public String getTeamLogoAway(){ return teamLogoAway; }
	public String getTournamentName(){ return tournamentName; }
	public String getTeamIdHome() { return teamIdHome; }
	public String getTeamIdAway() { return teamIdAway; }
	public String getIdSchedule() { return idSchedule; }
    /**
     * Only the exact string "1" counts as confirmed; null or any other value gives false.
     */
    public boolean isLineupConfirmed() { return (lineupConfirmed != null && lineupConfirmed.equals("1")) ? true : false; }
	public String getGameType() { return gameType; }
	
	/**
	 * Only score, start, names, logos and tournament text are filled here. Team ids, schedule id,
	 * lineup flag and game type stay null, so for objects built this way their getters return null
	 * and isLineupConfirmed returns false.
	 */
	public LastFiveMatch(Context context, Live liveMatch){

		// A not-started match shows "-" even when a score string is present; for example, f = "0"
		// before kick-off still gives "-".
		if(liveMatch.f == null || liveMatch.isNotStarted()) 
			scoreHome = "-";
		else 
			scoreHome = liveMatch.f;
		if(liveMatch.g == null || liveMatch.isNotStarted()) 
			scoreAway = "-";
		else 
			scoreAway = liveMatch.g;	

		matchStart = liveMatch.k;
		teamNameHome = Team.getTeamLongNameNew(context, liveMatch.b);
		teamNameAway = Team.getTeamLongNameNew(context, liveMatch.c);
		teamLogoHome = liveMatch.getTeamLogoGuid1();
		teamLogoAway = liveMatch.getTeamLogoGuid2();
		// The status text for liveMatch.l is wrapped in parentheses, so a text T is stored as
		// "(T)".
		tournamentName = "(" + GUIGeneralHelper.getStatusText(context, liveMatch.l) + ")";				
	}
}
