/*
 * Shows each active team as a checkable row and stores the checked ids as a ";"-joined string
 * under MY_FAVORITE in default SharedPreferences. load builds TeamItems from the parallel name and
 * id strings, optionally adds logo ids from the cached standings, and gives them with the current
 * favorites to the adapter. Row taps, checkbox changes and the All and None buttons all go through
 * the adapter's saveMyFavorites, which rebuilds its in-memory array and applies the new string
 * through one shared editor. That editor is committed again in onDestroy before
 * NotificationFavorites is called.
 */
package com.renretia.apps.footballgeneral;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.GroupStanding;
import com.renretia.apps.footballgeneral.contracts.Standings;
import com.renretia.apps.footballgeneral.contracts.TeamItem;
import com.renretia.apps.footballgeneral.helpers.ConfigurationHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FavoriteTeamsActivity extends ListActivity {

    /**
     * Joins and splits every stored id list, so an id containing ";" would be split apart.
     */
    private static final String SEPARATOR = ";";

    /**
     * Created on the first save and then reused; it stays null when nothing was saved on this
     * screen, which onDestroy checks.
     */
    private SharedPreferences.Editor _editor = null;
    private FavoriteTeamsArrayAdapter _adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            ThemeHelper.setThemeOnActivity(this);
            setContentView(R.layout.activity_favorite_teams);

            load();

        } catch (Exception ex) {
            Globals.log(ex);
        }


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            super.attachBaseContext(ConfigurationHelper.adjustFontSize(newBase));
        } catch (Exception ex) {

        }
    }


    private void load() {

        try {

            boolean showTeamLogo = Globals.getSettingsOnline(this).showTeamLogos();

            List<TeamItem> items = new ArrayList<TeamItem>();

            // Names and ids are matched by index; a name string with fewer entries than the id
            // string throws, the exception is logged and no new adapter is set.
            String[] teamNames = Team.getActiveTeamNames(this).split(SEPARATOR);
            String[] teamIds = Team.getActiveTeamIds(this).split(SEPARATOR);

            for (int i = 0; i < teamIds.length; i++) {
                TeamItem item = new TeamItem();
                item.teamId = teamIds[i];
                item.teamName = teamNames[i];
                items.add(item);
            }

            if (showTeamLogo) {
                items = addTeamLogos(items);
            }

            // A new adapter replaces the old one on each load and rereads favorites from
            // preferences, so rows show what was just applied.
            _adapter = new FavoriteTeamsArrayAdapter(this, items, getMyFavorites(), showTeamLogo);
            setListAdapter(_adapter);
        } catch (Exception ex) {
            Globals.log(ex);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Each save was already applied; commit writes the same editor to disk synchronously
            // before NotificationFavorites runs.
            if (_editor != null)
                _editor.commit();

            NotificationFavorites.setFavoritesBasedOnSettings(this, false);

        } catch (Exception ex) {
            Globals.log(ex);
        }

    }
    /**
     * Splits a stored list: null stays null, "" gives an empty array, "3;5" gives ["3","5"]. The
     * cast means the value must be a String.
     */
    public static String[] parseStoredValue(CharSequence val) {
        if (val == null) {
            return null;
        } else if ("".equals(val)) {
            return new String[]{};
        } else {
            return ((String) val).split(SEPARATOR);
        }
    }

    /**
     * Unlike parseStoredValue, duplicates collapse and both null and "" give an empty set.
     */
    public static Set<String> parseStoredValueAsSet(CharSequence val) {
        Set<String> set = new HashSet<>();
        if (val != null && !"".equals(val)) {

            for (String v : ((String) val).split(SEPARATOR)) {
                set.add(v);
            }
        }

        return set;

    }

    /**
     * Fills teamLogoGuid by matching team ids to each standing's f in the cached "standingNew"
     * JSON. Only empty guids are filled, so the first matching standing across groups wins. A
     * missing cache reads as "", Gson yields null, and teams come back unchanged.
     */
    private List<TeamItem> addTeamLogos(List<TeamItem> teams) {

        try {

            String standingsOffline = FileUtilities.readFromCacheFile(this, "standingNew");
            List<GroupStanding> groups = new Gson().fromJson(standingsOffline, new TypeToken<ArrayList<GroupStanding>>() {
            }.getType());

            if (groups != null) {

                for (GroupStanding group : groups) {

                    for (Standings standing : group.getStandings()) {

                        for (TeamItem team : teams) {

                            if (team.teamLogoGuid.equals("") && team.teamId.equals(standing.f)) {
                                team.teamLogoGuid = standing.tlg;
                            }

                        }

                    }

                }

            }


        } catch (Exception ex) {
            Globals.log(ex);
        }

        return teams;

    }


    /**
     * Falls back to ACTIVE_TEAMS while MY_FAVORITE has never been saved, so those ids show as
     * checked.
     */
    private String[] getMyFavorites() {
        try {

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            String val = sharedPref.getString("MY_FAVORITE", sharedPref.getString("ACTIVE_TEAMS", ""));

            if (val == null) {
                return null;
            } else if ("".equals(val)) {
                return new String[]{};
            } else {
                return val.split(SEPARATOR);
            }

        } catch (Exception ex) {
            Globals.log(ex);
        }
        return new String[]{};
    }

    /**
     * Passing remove=false puts each id at the front of the list, once.
     */
    public void onClickAll(View view) {
        try {

            // Each id moves to the front in turn, so active ids "a;b;c" end as c, b, a ahead of
            // any other favorites.
            for (String favoriteTeamId : Team.getActiveTeamIds(this).split(SEPARATOR)) {
                _adapter.saveMyFavorites(favoriteTeamId, false);
            }
            load();

        } catch (Exception ex) {
            Globals.log(ex);
        }

    }

    public void onClickNone(View view) {
        try {

            // Removes only active ids; favorites outside the active list are kept.
            for (String favoriteTeamId : Team.getActiveTeamIds(this).split(SEPARATOR)) {
                _adapter.saveMyFavorites(favoriteTeamId, true);
            }
            load();

        } catch (Exception ex) {
            Globals.log(ex);
        }

    }

    public void onClickClose(View view) {
        try {
            finish();
        } catch (Exception ex) {
            Globals.log(ex);
        }

    }


    /**
     * getView reads the checkboxes' state from _favoriteTeams, and saveMyFavorites replaces that
     * array, so redrawn rows show each change.
     */
    private class FavoriteTeamsArrayAdapter extends ArrayAdapter<TeamItem> {

        private final List<TeamItem> _items;
        private boolean _showTeamLogo;
        private String[] _favoriteTeams;

        public FavoriteTeamsArrayAdapter(Context context, final List<TeamItem> items, final String[] favoriteTeams, boolean showTeamLogo) {
            // The -1 layout id is never inflated, because getView builds every row itself.
            super(context, -1, items);
            this._items = items;
            _favoriteTeams = favoriteTeams;
            _showTeamLogo = showTeamLogo;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {

                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.activity_favorite_teams_item, parent, false);

                RobotoTextView teamName = (RobotoTextView) rowView.findViewById(R.id.team_name);
                CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.check_box);

                // Checked state is set before the listener is attached, so this initial setting
                // saves nothing.
                checkBox.setChecked(false);
                for (String favoriteTeamId : _favoriteTeams) {
                    if (favoriteTeamId.equals(_items.get(position).teamId)) {
                        checkBox.setChecked(true);
                        break;
                    }
                }

                rowView.setOnClickListener(v -> {
                    try {

                        CheckBox rowCheckBox = (CheckBox) v.findViewById(R.id.check_box);
                        // Toggling fires the checkbox listener, which saves once; the next line
                        // saves again with equal arguments, which leaves the list the same.
                        rowCheckBox.setChecked(!rowCheckBox.isChecked());
                        // After the toggle a checked box passes remove=false, adding the id to the
                        // front, and an unchecked box passes remove=true.
                        saveMyFavorites(_items.get(position).teamId, !rowCheckBox.isChecked());

                    } catch (Exception ex) {
                        try {
                            Globals.log(ex);
                        } catch (Exception ex2) {
                            Globals.log(ex2);
                        }
                    }

                });

                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    try {

                        saveMyFavorites(_items.get(position).teamId, !buttonView.isChecked());
                    } catch (Exception ex) {
                        Globals.log(ex);
                    }
                });

                teamName.setText(_items.get(position).teamName);

                ImageView imageView = (ImageView) rowView.findViewById(R.id.team_icon);

                if (_showTeamLogo) {
                    Team.setTeamLogo(getContext(), imageView, _items.get(position).teamLogoGuid);
                } else {
                    imageView.setVisibility(View.GONE);
                }

                //No divider below the last row
                if (position > _items.size() - 2) {
                    // With 5 items only position 4 passes, since 4 > 3, so just the last row loses
                    // its divider.
                    rowView.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
                }

                return rowView;
            } catch (Exception ex) {
                Globals.log(ex);
                return null;
            }
        }

        /**
         * Rebuilds the list from _favoriteTeams. remove=true drops every copy of the id;
         * remove=false puts it first and drops its other copies. For example, ["a","b"] joins to "a;b".
         */
        public void saveMyFavorites(String favoriteTeam, boolean remove) {

            try {

                List<String> favoriteTeams = new ArrayList<>();

                if (remove) {

                    for (String myFavoriteTeam : _favoriteTeams) {

                        if (!myFavoriteTeam.equals(favoriteTeam)) {
                            favoriteTeams.add(myFavoriteTeam);
                        }

                    }

                } else {

                    favoriteTeams.add(favoriteTeam);
                    for (String myFavoriteTeam : _favoriteTeams) {
                        if (!myFavoriteTeam.equals(favoriteTeam)) {
                            favoriteTeams.add(myFavoriteTeam);
                        }
                    }

                }

                // The array is replaced before preferences are written, so rows drawn next see the
                // new set.
                _favoriteTeams = new String[favoriteTeams.size()];

                // An empty list stores "", which getMyFavorites reads back as no favorites rather
                // than falling back to ACTIVE_TEAMS.
                String val = "";
                for (int i = 0; i < favoriteTeams.size(); i++) {
                    _favoriteTeams[i] = favoriteTeams.get(i);
                    val += favoriteTeams.get(i);
                    if (i < favoriteTeams.size() - 1) {
                        val += SEPARATOR;
                    }
                }

                if (_editor == null) {
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
                    _editor = sharedPref.edit();
                }

                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                _editor.putString("MY_FAVORITE", val).apply();

            } catch (Exception ex) {
                Globals.log(ex);
            }

        }


    }


}
