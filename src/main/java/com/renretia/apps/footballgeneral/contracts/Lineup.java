/*
 * Lineup data for a match: the two team lineups, formations, attendance, referee and venue. The
 * string getters return "" instead of null.
 */
package com.renretia.apps.footballgeneral.contracts;

public class Lineup {

	private LineupForTeam teamHome;
	private LineupForTeam teamAway;
	private String formationHome;
	private String formationAway;
	private String spectators;
	private String referee;
	private String venueName;
		
	public LineupForTeam getTeamHome() {
		return teamHome;
	}

	public LineupForTeam getTeamAway() {
		return teamAway;
	}

	public String getFormationHome() {
		return (formationHome == null) ? "" : formationHome;
	}

	public String getFormationAway() {
		return (formationAway == null) ? "" : formationAway;
	}

	public String getSpectators() {
		return (spectators == null) ? "" : spectators;
	}

	public String getReferee() {
		return (referee == null) ? "" : referee;
	}

	public String getVenueName() {
		if(venueName == null) return "";
		
		// Names over 30 characters are cut to 29 characters plus "...", giving 32 characters. The
		// shortened value is stored back in the field, so later calls return it unchanged.
		if(venueName.length() > 30){
			venueName = venueName.substring(0, 29) + "...";
		}
		
		return venueName;
	}
}
