/*
 * A plain holder for one spinner entry: TeamSpinnerAdapter shows team_name and loads the logo from
 * logo_guid.
 */
package com.renretia.apps.footballgeneral;

/**
 * A team in the team tab's spinner.
 */
public class TeamSpinnerItem {
    public String team_id;
    public String team_name;
    public String logo_guid;

    public TeamSpinnerItem(String teamId, String teamName, String logoGuid) {
        this.team_id = teamId;
        this.team_name = teamName;
        this.logo_guid = logoGuid;
    }
}
