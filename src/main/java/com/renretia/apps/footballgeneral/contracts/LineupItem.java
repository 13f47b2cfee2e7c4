/*
 * One person in a lineup. The class also serves as the comparator that orders lineup entries by
 * position, lowest first.
 */
package com.renretia.apps.footballgeneral.contracts;

import java.util.Comparator;

public class LineupItem implements Comparator<LineupItem>{

	private int shirtNumber;
	private String personName;
	private int position;
	private String shirtColor;
	private int personId;
	private boolean captain;
	private String role;
	private String lineupType;
	
	public String getShirtNumber(){ return Integer.toString(this.shirtNumber); }	
	public String getPersonName(){ return (this.personName == null) ? "" : this.personName.trim(); }
	public int getPosition(){ return position; }	
	/**
	 * A blank or missing colour gives null. Otherwise "#" is prefixed so the value reads as a
	 * colour code; for example, "FF0000" becomes "#FF0000".
	 */
	public String getShirtColor() { return (this.shirtColor == null || this.shirtColor.trim().equals("")) ? null : "#"+this.shirtColor; }
	public int getPersonId() { return this.personId; }
	public boolean isCaptain(){ return this.captain; }
	public String role() { return this.role; }
	public String lineupType() { return this.lineupType; }
	
	@Override
	public int compare(LineupItem o1, LineupItem o2) {		
		// A null entry compares as equal to anything, so the sort leaves it next to its
		// neighbours.
		if(o1 == null || o2 == null) return 0;
		if(o1.position > o2.position) return 1;
		if(o1.position < o2.position) return -1;
		
		return 0;
	}	
}
