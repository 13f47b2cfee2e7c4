/*
 * One team's lineup split by role: goalkeeper, coach, and lists of defenders, midfielders,
 * forwards, substitutes, unavailable players and starters, plus a team id and logo guid.
 */
package com.renretia.apps.footballgeneral.contracts;

import java.util.ArrayList;
import java.util.Collections;

public class LineupForTeam {

	private int teamId;
	private LineupItem goalKeeper;
	private ArrayList<LineupItem> defenders;
	private ArrayList<LineupItem> midfielders;
	private ArrayList<LineupItem> forwarders;
	private LineupItem coach;
	private ArrayList<LineupItem> substitutions;
	private ArrayList<LineupItem> unavailable;
	private ArrayList<LineupItem> starters;
	private String teamLogoGuid;
	
	/**
	 * The int id is returned as text, so an unset id reads "0".
	 */
	public String getIdTeam(){ return Integer.toString(this.teamId); }
	public LineupItem getGoalKeeper(){ return this.goalKeeper; }
	/**
	 * The three outfield getters sort their stored list in place by position before returning it,
	 * using a new LineupItem as comparator. Each call sorts again, and a null list throws here.
	 */
	public ArrayList<LineupItem> getDefenders(){ Collections.sort(this.defenders, new LineupItem()); return this.defenders; }
	public ArrayList<LineupItem> getMidfielders(){ Collections.sort(this.midfielders, new LineupItem()); return this.midfielders; }
	public ArrayList<LineupItem> getForwarders(){ Collections.sort(this.forwarders, new LineupItem()); return this.forwarders; }
	public LineupItem getCoach(){ return this.coach; }		
	public ArrayList<LineupItem> getSubstitutions(){ return this.substitutions; }
	public ArrayList<LineupItem> getUnavailable(){ return this.unavailable; }
	public ArrayList<LineupItem> getStarters(){ return this.starters; }	
	public String getTeamLogoGuid(){ return teamLogoGuid; }
	
}
