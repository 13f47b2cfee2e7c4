/*
 * A player's yellow and red card counts, held as strings.
 */
package com.renretia.apps.footballgeneral.contracts;

public class PlayerCardCounter {
	public String yellowCards;
	public String redCards;
}
