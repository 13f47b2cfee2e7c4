/*
 * A player's statistics, kept as nullable Integers so that a missing value stays distinct from
 * zero. anyValues is true when at least one is set. Each getter returns the number as text, or
 * null when unset.
 */
package com.renretia.apps.footballgeneral.contracts;

public class PlayerStats {

	private Integer played;
	private Integer minutes;
	private Integer lineup;
	private Integer bench;
	private Integer yCards;
	private Integer rCards;
	private Integer goals;
	private Integer substIn;
	private Integer substOut;
	private Integer assists;
	private Integer minBenched;

	public boolean anyValues() {
		return played != null || minutes != null || lineup != null || bench != null || yCards != null ||
				rCards != null || goals != null || substIn != null || substOut != null || assists != null || minBenched != null;
	}

	/**
	 * For example, played = 12 gives "12", while an unset field gives null rather than "0".
	 */
	public String getPlayed() { return played != null ? String.valueOf(played) : null; }
	public String getMinutes() { return minutes != null ? String.valueOf(minutes) : null; }
	public String getLineup() { return lineup != null ? String.valueOf(lineup) : null; }
	public String getBench() { return bench != null ? String.valueOf(bench) : null; }
	public String getYCards() { return yCards != null ? String.valueOf(yCards) : null; }
	public String getRCards() { return rCards != null ? String.valueOf(rCards) : null; }
	public String getGoals() { return goals != null ? String.valueOf(goals) : null; }
	public String getSubstIn() { return substIn != null ? String.valueOf(substIn) : null; }
	public String getSubstOut() { return substOut != null ? String.valueOf(substOut) : null; }
	public String getAssists() { return assists != null ? String.valueOf(assists) : null; }
	public String getMinBenched() { return minBenched != null ? String.valueOf(minBenched) : null; }
}
