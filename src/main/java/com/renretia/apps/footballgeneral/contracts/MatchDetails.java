/*
 * Header data for one match: team ids, scores, status code, kickoff flags, logos, TV channels,
 * game type, group ids and the event list. Getters interpret the status code and turn missing
 * optional strings into "" rather than null.
 */
package com.renretia.apps.footballgeneral.contracts;

import java.util.ArrayList;

public class MatchDetails {
	
	private String idTeamHome;
	private String idTeamAway;
	private String scoreHome;
	private String scoreAway;
	private String gameStatus;
	private String gameStarted;
	private String secondHalfStarted;
	private String lineupConfirmed;
	private String teamLogoGuidHome;
	private String teamLogoGuidAway;
	private String startDate;
	private String tv1;
	private String tv2;
	private String gameType;
	private String groupTournamentIds;
	private boolean statsAvailable;
	public Long potentialNativeAdKey = -1L;
		
	/**
	 * Starts as an empty list. The getter returns this same list, so callers can change it.
	 */
	private ArrayList<LiveMatchInfoExtra> liveMatchInfoExtras = new ArrayList<LiveMatchInfoExtra>();  
	
	public ArrayList<LiveMatchInfoExtra> getLiveMatchInfoExtras(){ return liveMatchInfoExtras; }
	public String getIdTeamHome(){ return idTeamHome; }
	public String getIdTeamAway(){ return idTeamAway; }
	public String getGameStarted() { return gameStarted; }
	public String getSecondHalfStarted() { return secondHalfStarted; }
	public boolean isLineupConfirmed() { return (lineupConfirmed != null && lineupConfirmed.equals("1")) ? true : false; }
	public String getTeamLogoGuidHome() { return teamLogoGuidHome; }
	public String getTeamLogoGuidAway() { return teamLogoGuidAway; }	
	public String getStartDate() { return startDate; }	
	// null, empty or -1 means not available
	public String getTV1() { return (tv1==null || tv1.isEmpty() || tv1.equals("-1")) ? "" : tv1;}
	public String getTV2() { return (tv2==null || tv2.isEmpty() || tv2.equals("-1")) ? "" : tv2;}
	
	/**
	 * Status codes "6", "15" and "16" count as finished, and "1", "2" and "5" count as not
	 * started. Any other code, or null, is neither.
	 */
	public boolean isFinished() { return (gameStatus != null && (gameStatus.equals("6") || gameStatus.equals("15") || gameStatus.equals("16"))) ? true : false; }
    public boolean isNotStarted() { return (gameStatus != null && (gameStatus.equals("2") || gameStatus.equals("1") || gameStatus.equals("5"))) ? true : false; }
	/**
	 * A not-started match gives "-". A started match with both scores, such as "2" and "1", gives
	 * "2 - 1". A started match with a missing or empty score gives "".
	 */
	public String getScore() { return (!isNotStarted() && scoreHome != null && !scoreHome.isEmpty() && scoreAway != null && !scoreAway.isEmpty()) ? scoreHome+" - "+scoreAway : (isNotStarted()) ? "-" : ""; }
	public String getGameType() { return (gameType != null) ? gameType : ""; }
	public boolean hasGroups() { return !getGroupTournamentIds().isEmpty(); }
	/**
	 * A value shorter than six characters, or null, is treated as no groups, so hasGroups is false
	 * for it.
	 */
	public String getGroupTournamentIds() { return (groupTournamentIds != null && groupTournamentIds.length() >= 6) ? groupTournamentIds : ""; }
    public boolean hasStats() { return statsAvailable; }
}
