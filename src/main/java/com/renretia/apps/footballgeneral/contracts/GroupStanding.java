/*
 * Holds one group's standings rows and a raw group name, and turns that name into display text.
 * Coded prefixes map to localized strings, a plain name gets the group label, and an empty name
 * gets the team-standing header in upper case.
 */
package com.renretia.apps.footballgeneral.contracts;

import android.content.Context;

import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.R;

import java.util.ArrayList;

public class GroupStanding {
	
	/**
	 * addStanding appends rows to this list, and getStandings returns the list itself, so callers
	 * share it and can change it.
	 */
	private ArrayList<Standings> standings = new ArrayList<Standings>();
	private String groupName;
	
	public void addStanding(Standings standing) {
		this.standings.add(standing);
	}
	
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	public String getGroupName(Context context){
		try {
	        if (groupName.startsWith("GRUND"))
	        	return context.getText(R.string.standing_grundspil).toString();
	        if (groupName.startsWith("MEST"))
	        	return context.getText(R.string.standing_mester).toString();
	        // "GROUP*3" shows the group label plus " 3". "GROUP*0" falls to the next check and
	        // shows the label alone. A bare "GROUP*" has an empty suffix, so it passes this check.
	        if (groupName.startsWith("GROUP*") && !groupName.substring(6).equals("0"))
	        	return context.getText(R.string.standing_gruppe).toString()+" " + groupName.substring(6);
	        if (groupName.startsWith("GROUP*"))
	        	return context.getText(R.string.standing_gruppe).toString();
	        if(groupName.startsWith("AR_GRP*"))
	        	return context.getText(R.string.txtGroup) + "   " + groupName.substring(7);
	        // plain group name, e.g.: A
	        if(!groupName.isEmpty()) 
	        	return context.getText(R.string.txtGroup) + "   " + groupName;
	        else
	        	return context.getString(R.string.txtStandingTeam).toUpperCase();
		} catch (Exception e) {
			// A null name or a failed lookup ends here, and the raw name, possibly null, is
			// returned instead.
			Globals.log(e);
		}
		
        return groupName;
	}
	
	public ArrayList<Standings> getStandings() {
		return standings;
	}

	public void setStandings(ArrayList<Standings> standings) {
		this.standings = standings;
	}
	
}
