package com.renretia.apps.footballgeneral.contracts;

// One team's row of a league or group table; the short field names are the keys of the JSON data.
public class Standings
{
    // position
    public String a;
    // played
    public String c;
    // goal difference, e.g. "+12"
    public String d;
    // points
    public String e;
    // team id
    public String f;
    // won / drawn / lost
    public String g;
    public String h;
    public String i;
    // goals for / against
    public String j;
    public String k;
    // section status id (colour of the position and the legend below the table)
    public String m;
    // movement in the live table: "U" up, "D" down, "L" live and unchanged
    public String n;
    // logo guid
    public String tlg;

    public String getD() {
        return d;
    }

    public String getF() {
        return f;
    }

    /**
     * Returns the same field as getF.
     */
    public String getIdTeam() {
        return f;
    }

    public String getTeamLogoGuid() {
        return tlg;
    }

    public String getGoalsForAndAgainst() {
        // j "30" and k "12" give "30-12"; a missing value shows as "null".
        return j + "-" + k;
    }

    /**
     * An n that is null or another letter makes all three checks false.
     */
    public boolean isHigher() {
        return "U".equals(n);
    }

    public boolean isLower() {
        return "D".equals(n);
    }

    public boolean isEvenLive() {
        return "L".equals(n);
    }
}
