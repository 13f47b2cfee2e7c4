/*
 * Holds one match as read from JSON with short keys. Its getters normalise missing values: scores
 * become "-" and TV ids become "-1". It also derives a combined score, a finished flag, half-time
 * display strings that follow the locale's text direction, and integer values that fall back to 0
 * when parsing fails.
 */
package com.renretia.apps.footballgeneral.contracts;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import com.renretia.apps.footballgeneral.Globals;

import java.util.Locale;
import java.util.Objects;

// The short field names are the keys of the JSON data.
public class Schedule
{
    // round
    private String a;
    // schedule id
    private String b;
    private String d;
    private String e;
    // match time
    private String f;

    // score home / away
    private String g;
    private String h;

    // half-time score home / away
	public String s;
	public String t;

    // TV ids
    private String i = "-1";
    /**
     * Both TV fields start as "-1" when the data omits them, and their getters also turn an
     * explicit null into "-1".
     */
    private String tv2 = "-1";

    // team id home / away
    private String j;
    private String k;

    /**
     * Returned unchanged by getTeamLogoGuid1 and getTeamLogoGuid2.
     */
    private String tlg1;
    private String tlg2;

    // lineup confirmed ("1")
    private String w;

    public String getA() {

        return this.a;
    }

    public void setA(String a) {

        this.a = a;
    }

    public String getB() {

        return this.b;
    }

    public void setB(String b) {

        this.b = b;
    }

    public String getD() {
        return this.d;
    }

    public void setD(String d) {

        this.d = d;
    }

    public String getE() {

        return this.e;
    }

    public void setE(String e) {
        this.e = e;
    }

    public String getF() {
        return this.f;
    }

    public void setF(String f) {
        this.f = f;
    }

    public String getG() {

        // A null or empty value is shown as "-", which getScore relies on to detect a missing
        // score.
        if(this.g == null || this.g.equals("")) return "-";

        return this.g;
    }

    public void setG(String g) {
        this.g = g;
    }

    public String getH()
    {
        if(this.h == null || this.h.equals("")) return "-";

        return h;
    }

    public void setH(String h) {
        this.h = h;
    }

    /**
     * Returns "" unless both sides are known. Home "2" and away "1" give "2 - 1".
     */
    public String getScore()
    {
        if(Objects.equals(getG(), "-") || Objects.equals(getH(), "-")) return "";

        return getG() + " - " + getH();
    }

    public String getI() {

        if(this.i == null) return "-1";

        return this.i;
    }

    public void setI(String i) {

        this.i = i;
    }

    public String getTV2() {

        if(this.tv2 == null) return "-1";

        return this.tv2;
    }

    public void setTV2(String tv2) {

        this.tv2 = tv2;
    }

    public String getJ() {
        return j;
    }

    public void setJ(String j) {
        this.j = j;
    }

    public String getK() {
        return k;
    }

    public void setK(String k) {
        this.k = k;
    }

    /**
     * Reads the raw fields rather than the "-"-normalised getters, so both sides need a non-empty
     * value.
     */
    public boolean isFinished()
    {
        return this.g != null
		        && !this.g.equals("")
		        && this.h != null
		        && !this.h.equals("");
    }

	/**
	 * Home "2" with half-time "1" gives "(1)  2". A right-to-left locale adds two leading spaces,
	 * giving "  (1)  2". Without a half-time value the result is just "2".
	 */
	public String getHalfTimeAndLiveScoreHome()
	{
		if(this.g == null || this.g.equals("")) return "-";

		// A missing or empty half-time score shows only the current score.
		if(this.s == null || this.s.equals("")) return this.g;

		if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL)
			return "  (" + s + ")  " + this.g;

		return "(" + s + ")  " + this.g;
	}

	public String getHalfTimeAndLiveScoreAway()
	{
		if(this.h == null || this.h.equals("")) return "-";

		if(this.t == null || this.t.equals("")) return this.h;

		if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL)
			return "  (" + t + ")  " + this.h;

		return "(" + t + ")  " + this.h;
	}

    /**
     * A null or non-numeric score throws inside valueOf, which is caught and logged, so it returns
     * 0. A real "0" also returns 0, so the result cannot tell the two apart.
     */
    public int getScoreHomeAsInt()
    {
        try
        {
            return Integer.valueOf(this.g);
        }
        catch (Exception e)
        {
            Globals.log(e);
            return 0;
        }
    }

    public int getScoreAwayAsInt()
    {
        try
        {
            return Integer.valueOf(this.h);
        }
        catch (Exception e)
        {
            Globals.log(e);
            return 0;
        }
    }

    /**
     * A round that cannot be parsed falls back to 0 in the same way.
     */
    public int getRoundAsInt()
    {
        try
        {
            return Integer.valueOf(this.a);
        }
        catch (Exception e)
        {
            Globals.log(e);
            return 0;
        }
    }

    /**
     * Only the exact string "1" counts as confirmed.
     */
    public boolean isLineupConfirmed()
    {
        return this.w != null && this.w.equals("1");
    }

    public String getTeamLogoGuid1() {
        return tlg1;
    }

    public String getTeamLogoGuid2() {
        return tlg2;
    }
}
