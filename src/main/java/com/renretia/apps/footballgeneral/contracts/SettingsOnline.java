/*
 * Maps a remote settings JSON with short keys and interprets it. Flags count as set only when they
 * equal "1". The mirror package list is split on commas. Each competition's current-round label is
 * turned into its index in that competition's round list, with a fallback to a stored preference.
 * settingsForAppVersionOk checks that the settings target the running version code.
 */
package com.renretia.apps.footballgeneral.contracts;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import com.renretia.apps.footballgeneral.Globals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// The short field names are the keys of the JSON data.
public class SettingsOnline
{
    // mirror server
    public String ms;
    // comma separated mirror packages
    public String mp;
    public String cl;
    private List<String> clr;
    public String el;
    private List<String> elr;
    public String uecl;
    private List<String> ueclr;
    private boolean sa;
    public String er;
    // version code these settings are meant for
    private String sv;
    private List<Integer> mvvc;
    private List<Integer> mvpc;
    private List<Integer> mvvli;
    private List<Integer> mvpli;
    // rate-the-app launch count
    public String z;

    /**
     * These defaults apply when the values are not supplied, so appTooOld and
     * showInterstitialAdOnTabShift compare against "0" and return false.
     */
    public boolean una = true;
    private boolean fra = false;
    public String d = "0";
    public String f = "0";
    public String g = "0";

    public List<String> getCLRounds() { return clr; }
    public List<String> getELRounds() { return elr; }
    public List<String> getUECLRounds() { return ueclr; }

    public List<Integer> getMvvc() {
        return mvvc;
    }
    public List<Integer> getMvpc() {
        return mvpc;
    }
    public List<Integer> getMvvli() {
        return mvvli;
    }
    public List<Integer> getMvpli() {
        return mvpli;
    }

    /**
     * A missing sv means the settings do not apply. Otherwise it must equal the installed
     * versionCode exactly as text, for example "57" for 57. If the package lookup fails, the error
     * is logged and the settings are accepted.
     */
    public boolean settingsForAppVersionOk(Context context) {

        if(this.sv == null || this.sv.isEmpty())
            return false;

        try
        {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            return String.valueOf(packageInfo.versionCode).equals(sv);
        }
        catch (Exception e)
        {
            Globals.log(e);
            return true;
        }
    }

    public boolean shouldAskForConsent() {
        return sa;
    }

    public boolean fourRulesApply() {
        return fra;
    }

    /**
     * A new list is built on each call, without trimming, so "a, b" yields "a" and " b". A null or
     * empty mp gives an empty list.
     */
    public List<String> getMirrorPackages() {

        List<String> list = new ArrayList<>();

        if(this.mp == null || this.mp.isEmpty()) return list;

        Collections.addAll(list, this.mp.split(","));

        return list;
    }

    public boolean useMirrorServer() {
        return !getMirrorServer().isEmpty();
    }

    public String getMirrorServer() {
        if(this.ms == null || this.ms.isEmpty()) return "";

        return this.ms;
    }

    /**
     * With no cl label, returns the stored CURRENT_ROUND_CL preference parsed as an int, with "0"
     * as default. Otherwise returns the label's position in the round list: for example,
     * ["Q1","Q2","GS"] with cl "Q2" gives 1. A label that is not in the list gives 0.
     */
    public int getCurrentRoundCL(Context context)
    {
        if(this.cl == null || this.cl.isEmpty())
            return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("CURRENT_ROUND_CL", "0"));

        for(int i = 0; i < this.getCLRounds().size(); i++)
        {
            if(this.getCLRounds().get(i).equals(this.cl)) return i;
        }

        return 0;
    }

    /**
     * Same lookup for el against the EL round list, with CURRENT_ROUND_EL as the stored fallback.
     */
    public int getCurrentRoundEL(Context context)
    {
        if(el == null || el.isEmpty())
            return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("CURRENT_ROUND_EL", "0"));

        for(int i = 0; i < this.getELRounds().size(); i++)
        {
            if(this.getELRounds().get(i).equals(this.el)) return i;
        }

        return 0;
    }

    /**
     * Same lookup for uecl against the UECL round list, with CURRENT_ROUND_UECL as the stored
     * fallback.
     */
    public int getCurrentRoundUECL(Context context)
    {
        if(this.uecl == null || this.uecl.isEmpty())
            return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("CURRENT_ROUND_UECL", "0"));

        for(int i = 0; i < this.getUECLRounds().size(); i++)
        {
            if(this.getUECLRounds().get(i).equals(this.uecl)) return i;
        }

        return 0;
    }

    /**
     * g holds the logo flag as "1" or "0", which setShowLogo writes.
     */
    public boolean showTeamLogos() {
        return this.g != null && this.g.equals("1");
    }

    public boolean exitRooted() {
        return this.er != null && this.er.equals("1");
    }

    public void setShowLogo(boolean showLogo)
    {
        if(showLogo)
            this.g = "1";
        else
            this.g = "0";
    }

    public boolean showInterstitialAdOnTabShift()
    {
        return this.f.equals("1");
    }

    public boolean appTooOld()
    {
        return this.d.equals("1");
    }

    /**
     * A null or non-numeric z gives -1 instead of throwing.
     */
    public int getRateTheAppLaunchCount()
    {
        try
        {
            return Integer.parseInt(this.z);
        }
        catch (Exception e)
        {
            return -1;
        }
    }
}
