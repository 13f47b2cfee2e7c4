package com.renretia.apps.footballgeneral.contracts;

// One match on a team's page; the short field names are the keys of the JSON data.
public class TeamMatch
{
    // match id
    public String a;
    // opponent team id
    public String b;
    // match time (UTC ddMMyyyyHHmm)
    public String c;
    // score "2-1", "" or "-" before the match
    public String d = "";
    // "H" when the team plays at home
    public String g = "";
    // lineup confirmed ("1")
    public String w;

    public boolean isLineupConfirmed() {
        return "1".equals(w);
    }

    /**
     * A missing c gives "", in line with d and g, which start as "".
     */
    public String getMatchStart() {
        return c == null ? "" : c;
    }
}
