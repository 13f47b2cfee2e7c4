/*
 * Keeps four per-match notification maps in static fields and stores each one as JSON in its own
 * cache file through FileUtilities. In two of the maps, true means a match is excluded from
 * notifications: league-style matches, and cup competition "15". In the other two, true means it
 * is included: other cups, and European matches. loadNotificationFavorites must run first, because
 * the toggle, lookup and settings methods read the static maps and fail while they are null. The
 * two setFavorites methods fill default flags from the favorite-team settings, toggleMatch flips
 * one entry when asked, and getValueFromKey turns any map into one answer, where true means do not
 * notify.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.Live;
import com.renretia.apps.footballgeneral.contracts.Schedule;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static, so all callers in the process share the same four maps, and these maps
 * are the only in-memory copy the save methods write out.
 */
public class NotificationFavorites {

    /**
     * Maps a match id to an excluded flag for LIGA, SCHEDULE and types 122 and 123. True means no
     * notification, and a missing id counts as not excluded. It stays null until
     * loadNotificationFavorites runs.
     */
    public static Map<String,Boolean>LigaExcludedMatches;
    /**
     * Name of the cache file that holds LigaExcludedMatches as JSON; load, save and
     * insertOrUpdateMap all use this same key.
     */
    private static final String LIGA_EXCLUDED_MATCHES = "LIGA_EXCLUDED_MATCHES";

    /**
     * Maps a match id to an included flag for cup matches outside competition "15". True means
     * notify, and a missing id counts as excluded.
     */
    public static Map<String,Boolean>CupIncludedMatches;
    private static final String CUP_INCLUDED_MATCHES = "CUP_INCLUDED_MATCHES";

    /**
     * Maps a match id to an included flag for European matches, filled from the CL, EL and UECL
     * cache files. A missing id counts as excluded.
     */
    public static Map<String,Boolean>EuroIncludedMatches;
    private static final String EURO_INCLUDED_MATCHES = "EURO_INCLUDED_MATCHES";

    /**
     * Maps a match id to an excluded flag for cup matches whose competition id is "15". As in the
     * league map, a missing id counts as not excluded.
     */
    public static Map<String,Boolean>InternationalExcludedMatches;
    private static final String INTERNATIONAL_EXCLUDED_MATCHES = "INTERNATIONAL_EXCLUDED_MATCHES";

    /**
     * Numeric match types that are compared against the int matchType arguments. The outer class
     * reads intValue directly, which Java allows because the enum is nested. Types 122 and 123
     * have no constant here, but the routing checks treat them like LIGA.
     */
    public enum MATCH_TYPE { LIGA (2), SCHEDULE (3), CUP (20), EURO (62);
        private int intValue;

        MATCH_TYPE(int intValue) {
            this.intValue = intValue;
        }
    }

    /**************************************************************************************************/
    public static void toggleMatch(Context context, int matchType, String matchId, String competitionId ) {
        // Picks the map from the type and competition, then lets insertOrUpdateMap flip and store
        // the entry. Any exception is dropped silently and the toggle is lost, for example a null
        // competitionId on a cup match or maps that were never loaded. Types outside the listed
        // ones change nothing.
        try {
            if (matchType == MATCH_TYPE.LIGA.intValue ||
                    matchType == MATCH_TYPE.SCHEDULE.intValue ||
                    matchType == 122 || matchType == 123) {
                insertOrUpdateMap(context, matchType, LigaExcludedMatches, matchId, competitionId);
            } else if (matchType == MATCH_TYPE.CUP.intValue) {
                // Competition "15" is split off before the generic cup case, so its matches use
                // exclusion rather than inclusion. Because equals is called on competitionId, it
                // must be non-null for cup types.
                if (competitionId.equals("15")) {
                    // Internationa matches goes to the excluded map
                    insertOrUpdateMap(context, matchType, InternationalExcludedMatches, matchId, competitionId);
                } else {
                    insertOrUpdateMap(context, matchType, CupIncludedMatches, matchId, competitionId);
                }
            } else if (matchType == MATCH_TYPE.EURO.intValue) {
                insertOrUpdateMap(context, matchType, EuroIncludedMatches, matchId, competitionId);
            }
        } catch (Exception e) {    }
    }

    /**************************************************************************************************************************************************************/
    public static void loadNotificationFavorites(Context context) {
        // Parses each cache file as a String-to-Boolean HashMap. Gson yields null for a null or
        // empty string, and such maps are replaced by empty ones below. An exception midway leaves
        // the remaining fields as they were before the call.
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic HashMap<String, Boolean> type,
            // which would otherwise be erased at runtime.
            Type type_hashSS = new TypeToken<HashMap<String, Boolean>>(){}.getType();

            LigaExcludedMatches = gson.fromJson(FileUtilities.readFromCacheFile(context, LIGA_EXCLUDED_MATCHES), type_hashSS);
            CupIncludedMatches = gson.fromJson(FileUtilities.readFromCacheFile(context, CUP_INCLUDED_MATCHES), type_hashSS);
            EuroIncludedMatches = gson.fromJson(FileUtilities.readFromCacheFile(context, EURO_INCLUDED_MATCHES), type_hashSS);
            InternationalExcludedMatches = gson.fromJson(FileUtilities.readFromCacheFile(context, INTERNATIONAL_EXCLUDED_MATCHES), type_hashSS);

            // After a load that completes, none of the four fields is null, which the lookup and
            // toggle code relies on when it calls containsKey.
            if (LigaExcludedMatches == null) LigaExcludedMatches = new HashMap<String, Boolean>();
            if (CupIncludedMatches == null) CupIncludedMatches = new HashMap<String, Boolean>();
            if (EuroIncludedMatches == null) EuroIncludedMatches = new HashMap<String, Boolean>();
            if (InternationalExcludedMatches == null) InternationalExcludedMatches = new HashMap<String, Boolean>();
        } catch (Exception e) {    }
    }

    /**************************************************************************************************************************************************************/
    public static void saveNotificationFavorites(Context context) {
        // Writes all four maps in full, each to its own file. Callers that changed several maps
        // call this once at the end. Failures are swallowed, so after a failed write the in-memory
        // state can be newer than the files.
        try {
            Gson gson = new Gson();
            Type type_hashSS = new TypeToken<HashMap<String, Boolean>>(){}.getType();

            FileUtilities.writeToCacheFile(context, LIGA_EXCLUDED_MATCHES, gson.toJson(LigaExcludedMatches, type_hashSS));
            FileUtilities.writeToCacheFile(context, CUP_INCLUDED_MATCHES, gson.toJson(CupIncludedMatches, type_hashSS));
            FileUtilities.writeToCacheFile(context, EURO_INCLUDED_MATCHES, gson.toJson(EuroIncludedMatches, type_hashSS));
            FileUtilities.writeToCacheFile(context, INTERNATIONAL_EXCLUDED_MATCHES, gson.toJson(InternationalExcludedMatches, type_hashSS));
        } catch (Exception e) {    }
    }

    /**************************************************************************************************************************************************************/
    // Returns true if matchId is marked via NotificationFavorites as not valid match for notification (excluded match)
    public static boolean getValueFromKey(int matchType, String matchId, String competitionId) {
        // For exclusion maps, returns the stored flag, or false when the id is absent. For
        // inclusion maps, returns the negated flag, or true when absent. Example: cup match "m1"
        // absent from CupIncludedMatches gives true; after one toggle stores true it gives false,
        // so it notifies.
        try {
            if (matchType == MATCH_TYPE.LIGA.intValue ||
                    matchType == MATCH_TYPE.SCHEDULE.intValue ||
                    matchType == 122 || matchType == 123) {
                if (LigaExcludedMatches.containsKey(matchId)) {
                    return LigaExcludedMatches.get(matchId);
                } else {
                    // No information if the match should be excluded
                    return false; // default
                }
            } else if (matchType == MATCH_TYPE.CUP.intValue) {
                // Uses the same competition "15" split as toggleMatch, so lookup and toggle read
                // and write the same map for a given match.
                if (competitionId.equals("15")) {
                    // Internationa matches goes to the excluded map
                    if (InternationalExcludedMatches.containsKey(matchId)) {
                        // Should this match be excluded?
                        return InternationalExcludedMatches.get(matchId);
                    } else {
                        return false; // default
                    }
                } else {
                    if (CupIncludedMatches.containsKey(matchId)) {
                        // Has this favorite been marked as non valid for notification
                        return !CupIncludedMatches.get(matchId);
                    } else {
                        // No information if the match should be included
                        return true; // default
                    }
                }
            } else if (matchType == MATCH_TYPE.EURO.intValue) {
                if (EuroIncludedMatches.containsKey(matchId)) {
                    // Has this favorite been marked as non valid for notification
                    return !EuroIncludedMatches.get(matchId);
                } else {
                    // No information if the match should be included
                    return true; // default
                }
            }
        } catch (Exception e) {    }
        // Reached for unlisted types and on any exception, such as unloaded maps or a stored null
        // that fails unboxing, so those matches count as not excluded.
        return false;
    }

    /**************************************************************************************************************************************************************/
    private static void insertOrUpdateMap(Context context, int matchType, Map<String, Boolean> map, String matchId, String competitionId ) {
        // Flips an existing flag or stores true for a new id, then rewrites the cache file chosen
        // from matchType and competitionId. It serializes the static field rather than the map
        // argument, so they must be the same object, as toggleMatch passes them. Exceptions are
        // logged through Globals.log.
        Gson gson;
        Type type_hashSS;
        try {
            // Example in the Liga map: id "9" absent gets true (excluded), the next toggle stores
            // false, and the one after stores true again.
            if (map.containsKey(matchId)) {
                // If the key is already set in the map
                if (map.get(matchId)) {   // Include or exclude from notification
                    map.put(matchId, false);
                } else {
                    map.put(matchId, true);
                }
            } else {
                // A first toggle must flip the implicit default, so it stores true in every map.
                // Exclusion maps (Liga-style, international) default to not excluded, so true turns
                // the match off; include maps default to excluded, so true turns it on.
                map.put(matchId, true);
            }

            gson = new Gson();
            type_hashSS = new TypeToken<HashMap<String, Boolean>>(){}.getType();

            if (matchType == MATCH_TYPE.LIGA.intValue ||
                    matchType == 122 || matchType == 123) {
                FileUtilities.writeToCacheFile(context, LIGA_EXCLUDED_MATCHES, gson.toJson(LigaExcludedMatches, type_hashSS));
            } else if (matchType == MATCH_TYPE.CUP.intValue) {
                if (competitionId.equals("15")) {
                    // Internationa matches goes to the excluded map
                    FileUtilities.writeToCacheFile(context, INTERNATIONAL_EXCLUDED_MATCHES, gson.toJson(InternationalExcludedMatches, type_hashSS));
                } else {
                    FileUtilities.writeToCacheFile(context, CUP_INCLUDED_MATCHES, gson.toJson(CupIncludedMatches, type_hashSS));
                }
            } else if (matchType == MATCH_TYPE.EURO.intValue) {
                FileUtilities.writeToCacheFile(context, EURO_INCLUDED_MATCHES, gson.toJson(EuroIncludedMatches, type_hashSS));
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**************************************************************************************************************************************************************/
    public static void setFavoritesBasedOnSettings(Context context, boolean setScheduleOnly) {
        // Rebuilds flags from the favorite-team settings for matches in the cached schedule, live,
        // cup and three European files. A match is a favorite when either team maps to true in
        // favorite_teams. Schedule and live entries are always overwritten, discarding earlier
        // toggles for those ids. If any step throws, the exception is logged and the final save is
        // skipped, leaving partial changes only in memory.
        try {
            Gson gson = new Gson();

            // Read data from schedule first
            Map<String, Boolean>favorite_teams = NotificationFavorites.getFavoriteTeamsFromSettings(context);

            Type type;
            StringReader stringReader = null;
            Collection<String> activeTeamIds;

            type = new TypeToken<ArrayList<Schedule>>() {}.getType();
            // Schedule entries use other accessors than Live: getB is the match id, and getJ and
            // getK are the two teams.
            ArrayList<Schedule> sched = gson.fromJson(new StringReader(FileUtilities.readFromCacheFile(context, "schedule")), type);

            String idSchedule;
            if (sched != null) {
                for (int position = 0; position < sched.size(); position++) {
                    idSchedule = sched.get(position).getB();
                    // containsKey guards each get, so a team missing from the settings map never
                    // unboxes null. Teams outside ACTIVE_TEAMS are absent from the map and so
                    // never count as favorites.
                    if ((favorite_teams.containsKey(sched.get(position).getJ())  && favorite_teams.get(sched.get(position).getJ())) ||
                            (favorite_teams.containsKey(sched.get(position).getK()) && favorite_teams.get(sched.get(position).getK()))) {
                        // The Liga map stores exclusion, so a favorite match gets false (notify)
                        // and every other schedule match gets true.
                        LigaExcludedMatches.put(idSchedule, false);
                    } else {
                        LigaExcludedMatches.put(idSchedule, true);
                    }
                }
            }

            // With setScheduleOnly, only the schedule pass runs, yet all four maps are written,
            // unchanged ones included.
            if (setScheduleOnly) {
                saveNotificationFavorites(context);
                return;
            }

            // Liga and live
            stringReader = new StringReader(FileUtilities.readFromCacheFile(context, "live"));
            type = new TypeToken<ArrayList<Live>>() {}.getType();
            // Live entries carry the match id in getJ and the teams in getB and getC, and they
            // feed the same Liga exclusion map as the schedule.
            ArrayList<Live> live = gson.fromJson(stringReader, type);

            String matchId;
            if (live != null) {
                for (int position = 0; position < live.size(); position++) {
                    matchId = live.get(position).getJ();
                    if ((favorite_teams.containsKey(live.get(position).getB()) && favorite_teams.get(live.get(position).getB())) ||
                            (favorite_teams.containsKey(live.get(position).getC()) && favorite_teams.get(live.get(position).getC()))) {
                        LigaExcludedMatches.put(matchId, false);
                    } else {
                        LigaExcludedMatches.put(matchId, true);
                    }
                }
            }

            // Cups
            activeTeamIds = Team.getActiveTeamIdsAsCollection(context);

            type = new TypeToken<ArrayList<Live>>() {}.getType();
            // Cups use inclusion. A favorite team stores true and a non-favorite active team
            // stores false. A match with neither team active is left alone, keeping any earlier
            // flag or the excluded default from getValueFromKey.
            ArrayList<Live> cups = gson.fromJson(new StringReader(FileUtilities.readFromCacheFile(context, "cup")), type);

            if (cups != null) {
                String cupId;
                for (int position = 0; position < cups.size(); position++) {
                    cupId = cups.get(position).getJ();
                    if ((favorite_teams.containsKey(cups.get(position).getB()) && favorite_teams.get(cups.get(position).getB())) ||
                            (favorite_teams.containsKey(cups.get(position).getC()) && favorite_teams.get(cups.get(position).getC()))) {
                        CupIncludedMatches.put(cupId, true);
                    } else {
                        if (activeTeamIds.contains(cups.get(position).getB()) || activeTeamIds.contains(cups.get(position).getC())) {
                            CupIncludedMatches.put(cupId, false);
                        }
                    }
                }
            }

            // CL
            ArrayList<Live> cl = gson.fromJson(new StringReader(FileUtilities.readFromCacheFile(context, "eurocl")), type);

            // The CL, EL and UECL passes apply the cup rule to EuroIncludedMatches. Their parses
            // reuse the ArrayList<Live> type left in the type variable by the cup step.
            if (cl != null) {
                String matchId_local;
                for (int position = 0; position < cl.size(); position++) {
                    matchId_local = cl.get(position).getJ();
                    if ((favorite_teams.containsKey(cl.get(position).getB()) && favorite_teams.get(cl.get(position).getB())) ||
                            (favorite_teams.containsKey(cl.get(position).getC()) && favorite_teams.get(cl.get(position).getC()))) {
                        EuroIncludedMatches.put(matchId_local, true);
                    } else {
                        if (activeTeamIds.contains(cl.get(position).getB()) || activeTeamIds.contains(cl.get(position).getC())) {
                            EuroIncludedMatches.put(matchId_local, false);
                        }
                    }
                }
            }

            // EL
            ArrayList<Live> el = gson.fromJson(new StringReader(FileUtilities.readFromCacheFile(context, "euroel")), type);

            if (el != null) {
                String matchId_local;
                for (int position = 0; position < el.size(); position++) {
                    matchId_local = el.get(position).getJ();
                    if ((favorite_teams.containsKey(el.get(position).getB()) && favorite_teams.get(el.get(position).getB())) ||
                            (favorite_teams.containsKey(el.get(position).getC()) && favorite_teams.get(el.get(position).getC()))) {
                        EuroIncludedMatches.put(matchId_local, true);
                    } else {
                        if (activeTeamIds.contains(el.get(position).getB()) || activeTeamIds.contains(el.get(position).getC())) {
                            EuroIncludedMatches.put(matchId_local, false);
                        }
                    }
                }
            }

            // UECL
            ArrayList<Live> uecl = gson.fromJson(new StringReader(FileUtilities.readFromCacheFile(context, "eurouecl")), type);

            if (uecl != null) {
                String matchId_local;
                for (int position = 0; position < uecl.size(); position++) {
                    matchId_local = uecl.get(position).getJ();
                    if ((favorite_teams.containsKey(uecl.get(position).getB()) && favorite_teams.get(uecl.get(position).getB())) ||
                            (favorite_teams.containsKey(uecl.get(position).getC()) && favorite_teams.get(uecl.get(position).getC()))) {
                        EuroIncludedMatches.put(matchId_local, true);
                    } else {
                        if (activeTeamIds.contains(uecl.get(position).getB()) || activeTeamIds.contains(uecl.get(position).getC())) {
                            EuroIncludedMatches.put(matchId_local, false);
                        }
                    }
                }
            }

            // One save covers all four maps, including InternationalExcludedMatches, which this
            // method never changes.
            saveNotificationFavorites(context);
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**************************************************************************************************************************************************************/
    public static void setFavoritesForNewMatchesBasedOnSettings(Context context, int matchType, String fileName) {
        // Handles one file of one type and only assigns ids not yet in the map, so user toggles
        // and earlier defaults survive a refresh. Unhandled types still reach the save. Any
        // exception skips the save silently.
        try {
            Gson gson = new Gson();
            Collection<String> activeTeamIds;
            String matchId;
            Map<String,Boolean> favorite_teams = NotificationFavorites.getFavoriteTeamsFromSettings(context);

            Type type = new TypeToken<ArrayList<Live>>() {}.getType();
            ArrayList<Live> matches;
            // Only the exact LIGA value enters this branch. SCHEDULE and types 122 and 123 fall
            // through to the save without changes.
            if (matchType == MATCH_TYPE.LIGA.intValue) {
                matches = gson.fromJson(new StringReader(FileUtilities.readFromCacheFile(context, fileName)), type);
                if (matches != null) {
                    for (int position = 0; position < matches.size(); position++) {
                        matchId = matches.get(position).getJ();
                        // Skipping known ids is what stops a toggled Liga match from being reset
                        // each time new matches arrive.
                        if (!NotificationFavorites.LigaExcludedMatches.containsKey(matchId)) {
                            // Set this value based on the selection in the setting
                            if ((favorite_teams.containsKey(matches.get(position).getB()) && favorite_teams.get(matches.get(position).getB())) ||
                                    (favorite_teams.containsKey(matches.get(position).getC()) && favorite_teams.get(matches.get(position).getC()))) {
                                LigaExcludedMatches.put(matchId, false);
                            } else {
                                LigaExcludedMatches.put(matchId, true);
                            }
                        }
                    }
                }
            } else if (matchType == MATCH_TYPE.CUP.intValue) {
                matches = gson.fromJson(new StringReader(FileUtilities.readFromCacheFile(context, fileName)), type);
                if (matches != null) {
                    favorite_teams = NotificationFavorites.getFavoriteTeamsFromSettings(context);
                    activeTeamIds = Team.getActiveTeamIdsAsCollection(context);
                    for (int position = 0; position < matches.size(); position++) {
                        Live knownMatch = matches.get(position);
                        matchId = knownMatch.getJ();
                        // For a new cup match, a team counts only if it is in the active ids and
                        // flagged true in favorite_teams. Unlike the full rebuild, a new match
                        // with no favorite is stored as false even when neither team is active.
                        if (!NotificationFavorites.CupIncludedMatches.containsKey(matchId)) {
                            // Set this value based on the selection in the setting
                            if ((activeTeamIds.contains(matches.get(position).getB()) && favorite_teams.get(matches.get(position).getB())) ||
                                    (activeTeamIds.contains(matches.get(position).getC()) && favorite_teams.get(matches.get(position).getC()))) {
                                CupIncludedMatches.put(matchId, true);
                            } else {
                                CupIncludedMatches.put(matchId, false);
                            }
                        }
                    }
                }
            } else if (matchType == MATCH_TYPE.EURO.intValue) {
                matches = gson.fromJson(new StringReader(FileUtilities.readFromCacheFile(context, fileName)), type);
                if (matches != null) {
                    favorite_teams = NotificationFavorites.getFavoriteTeamsFromSettings(context);
                    activeTeamIds = Team.getActiveTeamIdsAsCollection(context);
                    for (int position = 0; position < matches.size(); position++) {
                        Live knownMatch = matches.get(position);
                        matchId = knownMatch.getJ();
                        // Applies the same rule as the cup branch, written to EuroIncludedMatches
                        // for the given European file.
                        if (!NotificationFavorites.EuroIncludedMatches.containsKey(matchId)) {
                            // Set this value based on the selection in the setting
                            if ((activeTeamIds.contains(matches.get(position).getB()) && favorite_teams.get(matches.get(position).getB())) ||
                                    (activeTeamIds.contains(matches.get(position).getC()) && favorite_teams.get(matches.get(position).getC()))) {
                                EuroIncludedMatches.put(matchId, true);
                            } else {
                                EuroIncludedMatches.put(matchId, false);
                            }
                        }
                    }
                }
            }
            saveNotificationFavorites(context);
        } catch (Exception e) {    }
    }

    /**************************************************************************************************************************************************************/
    public static Map<String, Boolean> getFavoriteTeamsFromSettings(Context context) {
        // Maps every id in the semicolon-separated ACTIVE_TEAMS preference to whether it is also
        // in the parsed MY_FAVORITE set. Example: ACTIVE_TEAMS "1;2;3" with favorites parsed as
        // {2} gives {1=false, 2=true, 3=false}. Favorite ids not in ACTIVE_TEAMS are left out of
        // the result.
        Map<String, Boolean> retValue = new HashMap<String, Boolean>();
        // Active teams for the league
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        String activeteams, myFavoriteTeams;

        activeteams = sharedPreferences.getString("ACTIVE_TEAMS", "");
        // When no MY_FAVORITE value is saved, the favorites are parsed from the same stored string
        // as the active teams.
        myFavoriteTeams = sharedPreferences.getString("MY_FAVORITE", activeteams);
        Set<String> favoriteTeams = FavoriteTeamsActivity.parseStoredValueAsSet(myFavoriteTeams);

        // String.split drops trailing empty strings, so a trailing ";" in ACTIVE_TEAMS adds no
        // empty team id.
        String[] at = activeteams.split(";");  // All active teams
        for (int i = 0; i < at.length; i++) {
            if (favoriteTeams.contains(at[i])) {
                retValue.put(at[i], true);
            } else {
                retValue.put(at[i], false);
            }
        }
        return retValue;
    }
}
