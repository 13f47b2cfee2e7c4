package com.renretia.apps.footballgeneral.contracts;

// One player of the goals or assists list; the short field names are the keys of the JSON data.
public class Topscorer
{
    // player name
    private String a;
    // goals (or assists)
    private String c;
    // player id
    private String d;
    // team id
    private String e;

    public String getA() {
        return a;
    }

    /**
     * c holds goals or assists, depending on the list; all values stay strings as sent.
     */
    public String getC() {
        return c;
    }

    public String getD() {
        return d;
    }

    public String getE() {
        return e;
    }
}
