/*
 * Holds a team's coach and squad, with one full player list and four lists split by position. The
 * getters return the stored lists unchanged, so each may be null, and nothing here keeps the lists
 * consistent with each other.
 */
package com.renretia.apps.footballgeneral.contracts;

import java.util.ArrayList;

public class TeamPlayers {
    private TeamPlayerItem coach;
    private ArrayList<TeamPlayerItem> players;
    private ArrayList<TeamPlayerItem> goalKeepers;
    private ArrayList<TeamPlayerItem> defenders;
    private ArrayList<TeamPlayerItem> midfielders;
    private ArrayList<TeamPlayerItem> forwarders;

    public TeamPlayerItem getCoach(){ return coach; }
    public ArrayList<TeamPlayerItem> getPlayers(){ return players;}
    public ArrayList<TeamPlayerItem> getGoalKeepers(){ return goalKeepers;}
    public ArrayList<TeamPlayerItem> getDefenders(){ return defenders;}
    public ArrayList<TeamPlayerItem> getMidfielders(){ return midfielders;}
    public ArrayList<TeamPlayerItem> getForwarders(){ return forwarders;}
}
