/*
 * An ArrayAdapter that builds one row per match of the chosen team, reusing the recycled view or
 * inflating _layoutRes. The opponent's name and logo come from Team's cached names, looked up by
 * the opponent id. A tap on a row opens the match details through GUIMatchDetailsHelper with a
 * PopupMatchDetails for that match.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretia.apps.footballgeneral.contracts.PopupMatchDetails;
import com.renretia.apps.footballgeneral.contracts.TeamMatch;

import java.util.List;

/**
 * The matches of the chosen team: date, opponent, home or away and score; a tap opens the match.
 */
public class TeamAdapter extends ArrayAdapter<TeamMatch> {
    private final Activity _activity;
    private final int _layoutRes;
    /**
     * The team whose matches are listed; it is passed to each match's popup.
     */
    private final String _currentTeam;

    public TeamAdapter(Activity activity, int layoutRes, List<TeamMatch> items, String currentTeam) {
        super(activity, layoutRes, items);
        this._activity = activity;
        this._layoutRes = layoutRes;
        this._currentTeam = currentTeam;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view keeps its old listener and texts, so every field below is set again for
        // the new position.
        final View row = view == null ? _activity.getLayoutInflater().inflate(_layoutRes, parent, false) : view;
        final TeamMatch match = getItem(position);

        ((TextView) row.findViewById(R.id.tvTeamMatchDate)).setText(Globals.firstCharToUpper(Globals.convertUtcMatchTimeToPhoneTimeZone_Long(match.getMatchStart())));
        ((TextView) row.findViewById(R.id.tvTeamMatchOpponent)).setText(Team.getTeamLongNameNew(_activity, match.b));
        ((TextView) row.findViewById(R.id.tvTeamMatchHomeAway)).setText(match.g.equalsIgnoreCase("H") ? R.string.txtTeamMatchHome : R.string.txtTeamMatchAway);
        ((TextView) row.findViewById(R.id.tvTeamMatchScore)).setText(match.d.isEmpty() ? "-" : match.d);

        // The logo setting is read for every row. When logos are off, the view is set to GONE so
        // the row takes no space for it.
        ImageView logo = row.findViewById(R.id.ivTeamMatchLogo);
        if (Globals.getSettingsOnline(_activity).showTeamLogos())
            Team.setTeamLogoFromId(_activity, logo, match.b);
        else
            logo.setVisibility(View.GONE);

        // The team's matches are league matches: package 2, the league's favourites.
        row.setOnClickListener(v -> new GUIMatchDetailsHelper().showMatchDetails(_activity,
                new PopupMatchDetails(_activity, 2, match, _currentTeam, null)));
        // The listener set above holds the match of this position, so a tap always opens the row's
        // current match.
        return row;
    }
}
