package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.TeamItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The league's teams: the active team ids (package 40, plain text "id;id;..." kept in the default
 * preference ACTIVE_TEAMS), the team names (package 41, plain JSON list of TeamItem, cached in the
 * file TEAM_NAMES and held in Globals.NewTeamNames) and their logos.
 */
public class Team {

    private static final String TEAM_NAMES = "TEAM_NAMES";
    private static final String LOGO_URL = "http://logos.example/teamlogodarktheme/";
    /**
     * Built once on first use, from the application context so that it holds no activity.
     */
    private static Picasso picasso;

    /**
     * getFromServer returns the reply directly, so this blocks until the download ends. Only a
     * reply such as "12;7;30" is stored, and commit writes it before returning.
     */
    public static void initActiveTeams(Context context) {
        String ids = new Downloader().getFromServer(context, "40", "");
        // A failed download keeps the teams stored before.
        if (ids.matches("[0-9]+(;[0-9]+)*"))
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ACTIVE_TEAMS", ids).commit();
    }

    public static void downloadNewTeamNames(Context context) {
        String names = new Downloader().getFromServer(context, "41", "");
        // Only a JSON array replaces the cache; any other reply falls back to the names cached
        // before.
        if (names.startsWith("[")) {
            FileUtilities.writeToCacheFile(context, TEAM_NAMES, names);
            setTeamNames(names);
        } else {
            loadTeamNames(context);
        }
    }

    private static void loadTeamNames(Context context) {
        setTeamNames(FileUtilities.readFromCacheFile(context, TEAM_NAMES));
    }

    /**
     * A null or empty json gives a null list and keeps the names held before; a malformed one is
     * logged and keeps them too.
     */
    private static void setTeamNames(String json) {
        try {
            List<TeamItem> items = new Gson().fromJson(json, new TypeToken<ArrayList<TeamItem>>() {}.getType());
            if (items == null)
                return;

            // The map is filled completely before it replaces Globals.NewTeamNames; with a
            // duplicate team id the last item wins.
            Map<String, TeamItem> teams = new HashMap<>();
            for (TeamItem item : items)
                teams.put(item.teamId, item);
            Globals.NewTeamNames = teams;
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    private static TeamItem getTeam(Context context, String teamId) {
        // A process started by a push or the widget has not loaded the names yet.
        if (Globals.NewTeamNames.isEmpty())
            loadTeamNames(context);

        // A null id still triggers the load but always gives null.
        return teamId == null ? null : Globals.NewTeamNames.get(teamId);
    }

    /**
     * The team's name, or "" for an unknown team.
     */
    public static String getTeamLongNameNew(Context context, String teamId) {
        TeamItem team = getTeam(context, teamId);
        return team == null || team.teamName == null ? "" : team.teamName;
    }

    public static String getActiveTeamIds(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("ACTIVE_TEAMS", "");
    }

    public static Collection<String> getActiveTeamIdsAsCollection(Context context) {
        String ids = getActiveTeamIds(context);
        // An empty preference gives an empty list rather than one empty id; Arrays.asList gives a
        // list of fixed size.
        return ids.isEmpty() ? new ArrayList<>() : Arrays.asList(ids.split(";"));
    }

    /**
     * The names of the active teams, in the order of getActiveTeamIds; a team without a name
     * shows its id, so that names and ids pair up one to one.
     */
    public static String getActiveTeamNames(Context context) {
        List<String> names = new ArrayList<>();
        for (String id : getActiveTeamIdsAsCollection(context)) {
            String name = getTeamLongNameNew(context, id);
            names.add(name.isEmpty() ? id : name);
        }
        return String.join(";", names);
    }

    public static synchronized Picasso getPicasso(Context context) {
        if (picasso == null)
            picasso = new Picasso.Builder(context.getApplicationContext()).build();
        return picasso;
    }

    /**
     * Loads the logo (also a player's or a country's flag) with that guid; without a guid the
     * view keeps what it shows.
     */
    public static void setTeamLogo(Context context, ImageView imageView, String logoGuid) {
        if (logoGuid == null || logoGuid.isEmpty())
            return;

        // A guid "abc" loads LOGO_URL + "abc.png".
        getPicasso(context).load(LOGO_URL + logoGuid + ".png").into(imageView);
    }

    public static void setTeamLogoFromId(Context context, ImageView imageView, String teamId) {
        TeamItem team = getTeam(context, teamId);
        // An unknown team leaves the view as it is.
        if (team != null)
            setTeamLogo(context, imageView, team.teamLogoGuid);
    }
}
