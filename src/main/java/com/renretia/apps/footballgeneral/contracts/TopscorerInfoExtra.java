package com.renretia.apps.footballgeneral.contracts;

// One goal (or assist) of a player, for his popup.
public class TopscorerInfoExtra
{
    private String matchStart;
    // 8 is a penalty
    private int incidentType;
    private String idTeamHome;
    private String idTeamAway;

    public String getMatchStart() {
        return matchStart;
    }

    /**
     * incidentType is an int, so a missing value reads 0; 8 marks a penalty.
     */
    public int getIncidentType() {
        return incidentType;
    }

    public String getIdTeamHome() {
        return idTeamHome;
    }

    public String getIdTeamAway() {
        return idTeamAway;
    }
}
