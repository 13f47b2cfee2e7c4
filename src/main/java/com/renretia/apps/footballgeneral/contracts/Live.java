package com.renretia.apps.footballgeneral.contracts;

import android.content.Context;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import java.util.Locale;

// The short field names are the keys of the JSON data. The fields have no initial values:
// a silent live push copies only the fields it carries, so null means "not sent".
public class Live
{
    // home / away team id
    public String b;
    public String c;

    // score home / away
    public String f;
    public String g;

    // match id
    public String j;

    // match time (UTC ddMMyyyyHHmm)
    public String k;

    // status id
    public String l;

    // first half / second half start (UTC ddMMyyyyHHmm), "" before it started
    public String m;
    public String n;

    // half-time score home / away
    public String s;
    public String t;

    // lineup confirmed ("1")
    public String w;

    // label shown before the match time, e.g. the round or the competition
    public String q;

    // game type: "1" league, "5" EL, "6" CL, "20" UECL, "15" international
    public String gt;

    /**
     * The logo guids are read only through getTeamLogoGuid1 and getTeamLogoGuid2.
     */
    private String tlg1;
    private String tlg2;

    public String getB() {
        return b;
    }

    public String getC() {
        return c;
    }

    public String getJ() {
        return j;
    }

    public String getK() {
        return k;
    }

    public String getL() {
        return l;
    }

    public String getM() {
        return m == null ? "" : m;
    }

    public String getN() {
        return n == null ? "" : n;
    }

    /**
     * context is not used. A label "Round 5" gives "Round 5  " with two spaces.
     */
    public String getQ(Context context) {
        // Joined straight to the time, so a label gets a separating space.
        if (q == null || q.equals("")) return "";

        return q + "  ";
    }

    public String getGameType() {
        return gt == null ? "" : gt;
    }

    public String getScoreHome() {
        // Both null and "" show "-", just as for the away score.
        if (f == null || f.equals("")) return "-";

        return f;
    }

    public String getScoreAway() {
        if (g == null || g.equals("")) return "-";

        return g;
    }

    public String getScore() {
        // Both scores must be present, e.g. "2" and "1" give "2 - 1".
        if (getScoreHome().equals("-") || getScoreAway().equals("-")) return "";

        // f and g are used as sent, so "0" and "0" give "0 - 0".
        return f + " - " + g;
    }

    public String getHalfTimeAndLiveScoreHome() {
        return withHalfTime(f, s);
    }

    public String getHalfTimeAndLiveScoreAway() {
        return withHalfTime(g, t);
    }

    /**
     * Score "2" with half-time "1" gives "(1)  2"; without a half-time only the score shows, and
     * without a score "-".
     */
    private static String withHalfTime(String score, String halfTime) {
        if (score == null || score.equals("")) return "-";

        if (halfTime == null || halfTime.equals("")) return score;

        // Right-to-left locales get two extra spaces before the half-time part.
        if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL)
            return "  (" + halfTime + ")  " + score;

        return "(" + halfTime + ")  " + score;
    }

    public String getTeamLogoGuid1() {
        return tlg1;
    }

    public String getTeamLogoGuid2() {
        return tlg2;
    }

    /**
     * Status 1, 2 and 5 count as not started, 6, 15 and 16 as finished, 3 as postponed and 4 as
     * cancelled; any other id matches none of these.
     */
    public boolean isNotStarted() {
        return "1".equals(l) || "2".equals(l) || "5".equals(l);
    }

    public boolean isFinished() {
        return "6".equals(l) || "15".equals(l) || "16".equals(l);
    }

    public boolean isPostponed() {
        return "3".equals(l);
    }

    public boolean isCancelled() {
        return "4".equals(l);
    }

    public boolean isLineupConfirmed() {
        // Only the exact string "1" confirms the lineup.
        return "1".equals(w);
    }
}
