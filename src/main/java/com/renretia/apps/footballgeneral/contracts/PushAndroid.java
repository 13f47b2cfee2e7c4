/*
 * Carries string values in the public fields a to g, plus a language and a time zone that are set
 * through their own setters.
 */
package com.renretia.apps.footballgeneral.contracts;

public class PushAndroid
{
    public String a;
    public String b;
    public String c;
    public String d;
    public String f;
    public String g;
    private String la;
    private String tz;

    public void setLanguage(String language) {
        this.la = language;
    }

    public void setTimeZone(String timeZone) {
        this.tz = timeZone;
    }
}
