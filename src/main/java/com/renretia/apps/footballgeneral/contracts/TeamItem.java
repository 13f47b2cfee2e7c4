/*
 * Plain team record with public fields; only the logo identifier starts non-null, as an empty
 * string.
 */
package com.renretia.apps.footballgeneral.contracts;

public class TeamItem {
    public String teamName;
    public String teamId;
    public String teamCode; //abreviation
    public String teamCountry;
    public String teamUrl;
    public String teamLogoGuid = "";
}
