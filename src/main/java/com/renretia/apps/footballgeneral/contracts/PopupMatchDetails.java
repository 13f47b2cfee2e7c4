/*
 * Turns a match from one of four sources (Live, LastFiveMatch, Schedule or TeamMatch) into the
 * same set of public fields: schedule id, home and away team ids and long names, a display score,
 * a game type, lineup and finished flags, a match time and a cache file name. Each constructor
 * resolves the team names through Team.getTeamLongNameNew with the given activity and uses "-" as
 * the score when there is none. TV ids are filled only from a Schedule. The three getters return
 * "" instead of null, blank or "-1" values.
 */
package com.renretia.apps.footballgeneral.contracts;

import android.app.Activity;

import com.renretia.apps.footballgeneral.NotificationFavorites;
import com.renretia.apps.footballgeneral.Team;

public class PopupMatchDetails
{
    public String idSchedule;

    public String teamIdHome;
    public String teamIdAway;

    public String teamNameHome;
    public String teamNameAway;

    public String score;

    public String gameType;

    public boolean isLineupConfirmed;

    public int packageId;

    public boolean isFinished;

    public String matchTime;

    private String tvId_1;
    private String tvId_2;

    private String cacheFile;

    public PopupMatchDetails(Activity activity, int packageId, Live live, String cacheFile)
    {
        // Live exposes its data as short public fields, so the id, team ids and match time are
        // read directly from j, b, c and k.
        this.idSchedule = live.j;

        this.teamIdHome = live.b;
        this.teamIdAway = live.c;

        this.teamNameHome = Team.getTeamLongNameNew(activity, this.teamIdHome);
        this.teamNameAway = Team.getTeamLongNameNew(activity, this.teamIdAway);

        // A Live with an empty m shows "-" instead of calling getScore().
        this.score = !live.m.isEmpty() ? live.getScore() : "-";

        this.gameType = live.getGameType();

        this.isLineupConfirmed = live.isLineupConfirmed();

        this.packageId = packageId;

        this.isFinished = live.isFinished();

        this.matchTime = live.k;

        this.cacheFile = cacheFile;
    }

    public PopupMatchDetails(Activity activity, int packageId, LastFiveMatch match, String cacheFile)
    {
        this.idSchedule = match.getIdSchedule();

        this.teamIdHome = match.getTeamIdHome();
        this.teamIdAway = match.getTeamIdAway();

        this.teamNameHome = Team.getTeamLongNameNew(activity, this.teamIdHome);
        this.teamNameAway = Team.getTeamLongNameNew(activity, this.teamIdAway);

        // If the team-id lookup yields an empty name, the name carried in the match itself is used
        // instead.
        if(this.teamNameHome.isEmpty()) this.teamNameHome = match.getTeamNameHome();
        if(this.teamNameAway.isEmpty()) this.teamNameAway = match.getTeamNameAway();

        // Built without spaces, so scores 2 and 1 give "2-1", unlike the spaced form the Schedule
        // and TeamMatch constructors produce.
        this.score = match.getScoreHome() + "-" + match.getScoreAway();

        this.gameType = match.getGameType();

        this.isLineupConfirmed = match.isLineupConfirmed();

        this.packageId = packageId;

        // Matches from this source are always treated as finished.
        this.isFinished = true;

        this.matchTime = match.getMatchStart();

        this.cacheFile = cacheFile;
    }

    public PopupMatchDetails(Activity activity, int packageId, Schedule schedule, String cacheFile)
    {
        this.idSchedule = schedule.getB();

        this.teamIdHome = schedule.getJ();
        this.teamIdAway = schedule.getK();

        this.teamNameHome = Team.getTeamLongNameNew(activity, this.teamIdHome);
        this.teamNameAway = Team.getTeamLongNameNew(activity, this.teamIdAway);

        // getScore() returns "" when either side is missing, which the next line turns into "-".
        this.score = schedule.getScore();

        if(this.score.isEmpty()) this.score = "-";

        this.gameType = NotificationFavorites.MATCH_TYPE.SCHEDULE.toString();

        this.isLineupConfirmed = schedule.isLineupConfirmed();

        this.packageId = packageId;

        this.isFinished = schedule.isFinished();

        this.matchTime = schedule.getF();

        // Only this constructor sets the TV ids. The other constructors leave them null, which
        // getTV1 and getTV2 report as "".
        this.tvId_1 = schedule.getI();
        this.tvId_2 = schedule.getTV2();

        this.cacheFile = cacheFile;
    }

    /**
     * teamIdHome is the id of the team the TeamMatch belongs to. Its real side depends on match.g:
     * "H" (any case) puts it at home and match.b away, and any other value swaps them.
     */
    public PopupMatchDetails(Activity activity, int packageId, TeamMatch match, String teamIdHome, String cacheFile)
    {
        this.idSchedule = match.a;

        if(match.g.equalsIgnoreCase("H"))
        {
            this.teamIdHome = teamIdHome;
            this.teamIdAway = match.b;
        }
        else
        {
            this.teamIdHome = match.b;
            this.teamIdAway = teamIdHome;
        }

        this.teamNameHome = Team.getTeamLongNameNew(activity, this.teamIdHome);
        this.teamNameAway = Team.getTeamLongNameNew(activity, this.teamIdAway);

        this.score = match.d;

        if(this.score.isEmpty()) this.score = "-";
        else this.score = this.score.replace("-", " - ");

        this.gameType = NotificationFavorites.MATCH_TYPE.LIGA.toString();

        this.isLineupConfirmed = match.isLineupConfirmed();

        this.packageId = packageId;

        // Checks the raw match.d, not the spaced score. For example "2-1" counts as finished,
        // while "", "-" or null do not.
        this.isFinished = (match.d != null && !match.d.equalsIgnoreCase("-") && match.d.length() > 1) ? true : false;

        this.matchTime = match.getMatchStart();

        this.cacheFile = cacheFile;
    }

    public String getTV1() {

        // "-1" is the Schedule default for a missing channel, so it is reported as "" along with
        // null and empty.
        if(this.tvId_1 == null || this.tvId_1.isEmpty() || this.tvId_1.equals("-1")) return "";

        return this.tvId_1;
    }

    public String getTV2() {

        if(this.tvId_2 == null || this.tvId_2.isEmpty() || this.tvId_2.equals("-1")) return "";

        return this.tvId_2;
    }

    public String getCacheFile() {

        // A whitespace-only name also yields "".
        if(this.cacheFile == null || this.cacheFile.trim().length() <= 0) return "";

        return cacheFile;
    }
}
