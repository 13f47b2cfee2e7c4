/*
 * Holds a list of standings with a linear lookup that returns the first entry whose getF value
 * equals a given id.
 */
package com.renretia.apps.superliga.free;

import com.renretia.apps.footballgeneral.contracts.Standings;

import java.util.ArrayList;

public class ScoreboardArrayList extends ArrayList<Standings> {
	
	public Standings getFromTeamId(String id)
	{
		for (int i = 0; i < size(); i++)
		{
			if (get(i).getF().equals(id))
			{
				return get(i);
			}
		}
		// Returns null when nothing matches, including when the list is empty.
		return null;
	}
}
