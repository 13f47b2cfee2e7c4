package com.renretia.apps.footballgeneral.contracts;

// A name and a count: a team with its cards or penalties, or, in a team's popup, a player with his.
// The short field names are the keys of the JSON data.
public class TeamCounter
{
    // team id (the player name in a team's popup)
    private String a;
    // count
    private String b;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    /**
     * getIdTeam and getA return the same field, which holds a player name in a team's popup.
     */
    public String getIdTeam() {
        return a;
    }

    public String getCounter() {
        return b;
    }
}
