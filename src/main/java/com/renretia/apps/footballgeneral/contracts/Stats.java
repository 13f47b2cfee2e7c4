/*
 * Holds match statistics for a home team and an away team. It answers, for each statistic, whether
 * it is worth showing. Each has-method first requires both team objects to be present, then passes
 * the two teams' values to checkValue, which is true when at least one of them is positive. For
 * example, corner kicks of 0 at home and 3 away count as present, while 0 and 0, or null and null,
 * do not. The getters return the team objects as parsed, possibly null.
 */
package com.renretia.apps.footballgeneral.contracts;

// The short field names are the keys of the JSON data.
public class Stats
{
    // home team
    private StatsForTeam a;
    // away team
    private StatsForTeam b;

    public StatsForTeam getTeamHome() { return this.a; }
    public StatsForTeam getTeamAway() { return this.b; }

    /**
     * The has-methods below all follow this pattern and differ only in which StatsForTeam getter
     * they compare.
     */
    public boolean hasPossession() {

        if(hasTeamHomeAndAway()) {
            return checkValue(getTeamHome().getPossession(), getTeamAway().getPossession());
        }

        return false;
    }

    public boolean hasShotsTotal() {

        if(hasTeamHomeAndAway()) {
            return checkValue(getTeamHome().getShotsTotal(), getTeamAway().getShotsTotal());
        }

        return false;
    }

    public boolean hasShotsOnTarget() {

        if(hasTeamHomeAndAway()) {
            return checkValue(getTeamHome().getShotsOnTarget(), getTeamAway().getShotsOnTarget());
        }

        return false;
    }

    public boolean hasShotsOffTarget() {

        if(hasTeamHomeAndAway()) {
            return checkValue(getTeamHome().getShotsOffTarget(), getTeamAway().getShotsOffTarget());
        }

        return false;
    }

    public boolean hasShotsBlocked() {

        if(hasTeamHomeAndAway()) {
            return checkValue(getTeamHome().getShotsBlocked(), getTeamAway().getShotsBlocked());
        }

        return false;
    }

    public boolean hasCornerKicks() {

        if(hasTeamHomeAndAway()) {
            return checkValue(getTeamHome().getCornerKicks(), getTeamAway().getCornerKicks());
        }

        return false;
    }

    public boolean hasGoalKicks() {

        if(hasTeamHomeAndAway()) {
            return checkValue(getTeamHome().getGoalKicks(), getTeamAway().getGoalKicks());
        }

        return false;
    }

    public boolean hasFreeKicks() {

        if(hasTeamHomeAndAway()) {
            return checkValue(getTeamHome().getFreeKicks(), getTeamAway().getFreeKicks());
        }

        return false;
    }

    public boolean hasFoulsCommitted() {

        if(hasTeamHomeAndAway()) {
            return checkValue(getTeamHome().getFoulsCommitted(), getTeamAway().getFoulsCommitted());
        }

        return false;
    }

    public boolean hasOffsides() {

        if(hasTeamHomeAndAway()) {
            return checkValue(getTeamHome().getOffsides(), getTeamAway().getOffsides());
        }

        return false;
    }

    public boolean hasCrosses() {

        if(hasTeamHomeAndAway()) {
            return checkValue(getTeamHome().getCrosses(), getTeamAway().getCrosses());
        }

        return false;
    }

    public boolean hasCounters() {

        if(hasTeamHomeAndAway()) {
            return checkValue(getTeamHome().getCounters(), getTeamAway().getCounters());
        }

        return false;
    }

    public boolean hasThrowIns() {

        if(hasTeamHomeAndAway()) {
            return checkValue(getTeamHome().getThrowIns(), getTeamAway().getThrowIns());
        }

        return false;
    }

    public boolean hasYellowCards() {

        if(hasTeamHomeAndAway()) {
            return checkValue(getTeamHome().getYellowCards(), getTeamAway().getYellowCards());
        }

        return false;
    }

    public boolean hasRedCards() {

        if(hasTeamHomeAndAway()) {
            return checkValue(getTeamHome().getRedCards(), getTeamAway().getRedCards());
        }

        return false;
    }

    public boolean hasSubstitutions() {

        if(hasTeamHomeAndAway()) {
            return checkValue(getTeamHome().getSubstitutions(), getTeamAway().getSubstitutions());
        }

        return false;
    }

    public boolean hasAssists() {

        if(hasTeamHomeAndAway()) {
            return checkValue(getTeamHome().getAssists(), getTeamAway().getAssists());
        }

        return false;
    }

    public boolean hasSaves() {

        if(hasTeamHomeAndAway()) {
            return checkValue(getTeamHome().getSaves(), getTeamAway().getSaves());
        }

        return false;
    }

    public boolean hasTreatments() {

        if(hasTeamHomeAndAway()) {
            return checkValue(getTeamHome().getTreatments(), getTeamAway().getTreatments());
        }

        return false;
    }

    /**
     * Guards every has-method, so a missing team object yields false instead of a
     * NullPointerException when its getters are called.
     */
    public boolean hasTeamHomeAndAway() { return getTeamHome() != null && getTeamAway() != null; }

    /**
     * Values are boxed Integers that may be null. Null, zero and negative values all count as
     * absent.
     */
    private boolean checkValue(Integer valueHome, Integer valueAway) {

        // Null is checked before the comparison because > unboxes the Integer and would throw on
        // null.
        if(valueHome != null && valueHome > 0) return true;

        if(valueAway != null && valueAway > 0) return true;

        return false;
    }
}
