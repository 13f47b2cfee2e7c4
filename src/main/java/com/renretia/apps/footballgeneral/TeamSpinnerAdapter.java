/*
 * Supplies the team tab's spinner with rows showing a team name and, when the logo setting is on,
 * its logo. getDropDownView delegates to getView, so the closed spinner and its open list share
 * one row layout.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The teams of the team tab's spinner, each with its name and, when logos are on, its logo.
 */
public class TeamSpinnerAdapter extends ArrayAdapter<TeamSpinnerItem> {
    private final Activity _activity;

    public TeamSpinnerAdapter(Activity activity, List<TeamSpinnerItem> items) {
        super(activity, R.layout.spinner_team_item, items);
        this._activity = activity;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view is reused as is; the name and logo are set again for each position.
        final View row = view == null ? _activity.getLayoutInflater().inflate(R.layout.spinner_team_item, parent, false) : view;
        TeamSpinnerItem item = getItem(position);
        ((TextView) row.findViewById(R.id.tvSpinnerTeamName)).setText(item.team_name);
        ImageView logo = row.findViewById(R.id.ivSpinnerTeamLogo);
        // When logos are off, the logo view is set to GONE and takes no space.
        if (Globals.getSettingsOnline(_activity).showTeamLogos())
            Team.setTeamLogo(_activity, logo, item.logo_guid);
        else
            logo.setVisibility(View.GONE);
        return row;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        // The dropdown list uses the same row as the closed spinner.
        return getView(position, view, parent);
    }
}
