/*
 * Holds one team's match statistics as nullable Integer counts. Each getter turns a missing value
 * into 0, so callers can show or add up figures without null checks. The class declares no setters
 * or constructor, so the fields stay null unless they are assigned from outside the class. As a
 * result, a getter cannot tell a real zero from an absent figure.
 */
package com.renretia.apps.footballgeneral.contracts;

public class StatsForTeam {

    /**
     * Every field stays null when no value was supplied; the zero default lives in the getters,
     * not in the fields.
     */
    private Integer possession;
    private Integer shotsTotal;
    private Integer shotsOnTarget;
    private Integer shotsOffTarget;
    private Integer shotsBlocked;
    private Integer cornerKicks;
    private Integer goalKicks;
    private Integer freeKicks;
    private Integer foulsCommitted;
    private Integer offsides;
    private Integer crosses;
    private Integer counters;
    private Integer throwIns;
    private Integer yellowCards;
    private Integer redCards;
    private Integer substitutions;
    private Integer assists;
    private Integer saves;
    private Integer treatments;

    /**
     * Returns 0 when possession is null, so a caller that unboxes the result into an int never
     * gets a NullPointerException; every getter below follows the same pattern.
     */
    public Integer getPossession (){
        return possession == null ? 0 : possession;
    }
    public Integer getShotsTotal (){
        return shotsTotal == null ? 0 : shotsTotal;
    }

    public Integer getShotsOnTarget(){
        return shotsOnTarget == null ? 0 : shotsOnTarget;
    }

    public Integer getShotsOffTarget (){ return shotsOffTarget == null ? 0 : shotsOffTarget;
    }

    public Integer getShotsBlocked(){
        return shotsBlocked == null ? 0 : shotsBlocked;
    }

    public Integer getCornerKicks(){
        return cornerKicks == null ? 0 : cornerKicks;
    }

    public Integer getGoalKicks (){
        return goalKicks == null ? 0 : goalKicks;
    }

    public Integer getFreeKicks(){
        return freeKicks == null ? 0 : freeKicks;
    }

    public Integer getFoulsCommitted (){
        return foulsCommitted == null ? 0 : foulsCommitted;
    }

    public Integer getOffsides (){
        return offsides == null ? 0 : offsides;
    }

    public Integer getCrosses (){
        return crosses == null ? 0 : crosses;
    }

    public Integer getCounters(){
        return counters == null ? 0 : counters;
    }

    public Integer getThrowIns(){
        return throwIns == null ? 0 : throwIns;
    }

    public Integer getYellowCards(){
        return yellowCards == null ? 0 : yellowCards;
    }

    public Integer getRedCards(){
        return redCards == null ? 0 : redCards;
    }

    public Integer getSubstitutions (){
        return substitutions == null ? 0 : substitutions;
    }

    public Integer getAssists (){
        return assists == null ? 0 : assists;
    }

    public Integer getSaves(){
        return saves == null ? 0 : saves;
    }

    public Integer getTreatments (){
        return treatments == null ? 0 : treatments;
    }
}
