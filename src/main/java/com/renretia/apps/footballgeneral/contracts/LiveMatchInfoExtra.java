/*
 * One match event record with player, team, minute, assist, substitution and VAR reason. Short
 * get/set pairs named by letters expose the raw fields. The descriptive getters add parsing and
 * localization: minutes are split at "+", reasons are mapped to strings, and an empty player name
 * on event type "33" is shown as "VAR".
 */
package com.renretia.apps.footballgeneral.contracts;

import android.content.Context;

import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.R;

public class LiveMatchInfoExtra {
	private String idPlayer;
	private String idTeam;
	private String playerName;	
	private String eventBelongTo;
	private String minuteAndExtra;
	private String idEventType; // 33: VAR (no player name)
	private String assistName;
	private String subsOutReason;
	private String varReason;
	
	// raw values
	public String getA(){ return idPlayer; }
	public void setA(String idPlayer){ this.idPlayer = idPlayer; }
	public String getB() { return this.idTeam; }
	public void setB(String idTeam){ this.idTeam = idTeam; }
	public String getC(){ return playerName; }
	public void setC(String playerName) { this.playerName = playerName; }
	public String getM() { return minuteAndExtra; }
	public void setM(String minuteAndExtra) {	this.minuteAndExtra = minuteAndExtra; }	
	public String getP(){ return this.idEventType; }
	public void setP(String idEventType) { this.idEventType = idEventType; }		
	public String getD(){ return this.eventBelongTo; }
	public void setD(String eventBelongTo) { this.eventBelongTo = eventBelongTo; }
	public String getQ() { return this.assistName; }
	public void setQ(String assistName) { this.assistName = assistName; }
	
	public String getIdPlayer(){ return idPlayer; }	
	public String getIdTeam() { return this.idTeam; }
	/**
	 * Requires a non-null event type. For type "33" the player name must also be non-null; an
	 * empty name then returns "VAR".
	 */
	public String getPlayerName(){ return (getIdEventType().equals("33") && playerName.equals("")) ? "VAR" : playerName; }
	public String getMinuteAndExtra() { return minuteAndExtra; }
	/**
	 * "45+2" gives 45 and "67" gives 67. Null, empty or non-numeric text gives -1.
	 */
	public int getMinute(){		
		try {
			if(minuteAndExtra != null) 
				return (minuteAndExtra.contains("+")) ? Integer.parseInt(minuteAndExtra.substring(0, minuteAndExtra.indexOf('+'))) : Integer.parseInt(minuteAndExtra);
		}
		catch (Exception e) {			
		}

		return -1;
	}
	
	/**
	 * "45+2" gives 2. A value without "+", or with a non-numeric part after it, gives -1, so -1
	 * means both no added time and bad input.
	 */
	public int getMinuteExtra(){		
		try {
			if(minuteAndExtra != null && minuteAndExtra.contains("+")) 
				return Integer.parseInt(minuteAndExtra.substring(minuteAndExtra.indexOf('+') + 1));
		}
		catch (Exception e) {
		}
		
		return -1;
	}
	
	public String getIdEventType(){ return this.idEventType; }
	public String getVarReason(Context context){
	
		try {
			// Matching ignores case, so "VAR:Disallowed_Offside" maps to the offside text. An
			// unknown reason falls through to "".
			if(varReason != null && !varReason.equals("")){
				if(varReason.toLowerCase().equals("var:disallowed"))
					return context.getString(R.string.VAR_disallowed);
				else if(varReason.toLowerCase().equals("var:disallowed_foul"))
					return context.getString(R.string.VAR_foul);
				else if(varReason.toLowerCase().equals("var:disallowed_offside"))
					return context.getString(R.string.VAR_offside);
				else if(varReason.toLowerCase().equals("var:disallowed_out_of_field"))
					return context.getString(R.string.VAR_disallowed_out_of_field);
				else if(varReason.toLowerCase().equals("var:retake"))
					return context.getString(R.string.VAR_retake);
				else if(varReason.toLowerCase().equals("var:allowed"))
					return context.getString(R.string.VAR_allowed);
			}
		}
		catch(Exception e){
			Globals.log(e);
		}
		
		return "";
	}
	public String getEventBelongTo(){ return this.eventBelongTo; }
	public String getAssistName() { return (this.assistName == null) ? "" : this.assistName; }
	/**
	 * A blank or null id gives 0. Non-numeric text, including numbers with surrounding spaces,
	 * throws NumberFormatException from Integer.valueOf.
	 */
	public int getIdPlayerAsInt() { return (this.idPlayer == null || this.idPlayer.trim().equals("")) ? 0 : Integer.valueOf(this.idPlayer); }
	public String getSubsOutReason(Context context){
		try {
			// Only the exact value "injury" is translated; any other reason returns "".
			if(subsOutReason != null && subsOutReason.equals("injury"))
				return context.getString(R.string.txtInjury);
		}
		catch(Exception e){
			Globals.log(e);
		}
		
		return "";
	}		
}
