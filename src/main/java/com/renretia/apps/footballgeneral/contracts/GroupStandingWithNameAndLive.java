/*
 * Pairs a group's standings with a list of Live entries. Both getters create their object on first
 * call, so they never return null, and later calls return the same instance.
 */
package com.renretia.apps.footballgeneral.contracts;

import java.util.ArrayList;
import java.util.List;

public class GroupStandingWithNameAndLive {

	private GroupStanding groupStanding;
	private List<Live> lives;

	public GroupStanding getGroupStanding() {
		if (groupStanding == null) {
			groupStanding = new GroupStanding();
		}
		return groupStanding;
	}

	public List<Live> getLives() {
		if (lives == null) {
			lives = new ArrayList<Live>();
		}
		return lives;
	}
	
}
