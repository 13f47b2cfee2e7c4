/*
 * Reads the device's locale settings once at application start and stores them in static Globals
 * fields for later formatting: whether time uses a 24-hour clock, a numeric short date pattern, a
 * long date pattern with the year removed, and the time pattern. The short pattern is normalized
 * so that day and month use two digits and the year uses four. Any exception is logged, and the
 * remaining steps are skipped.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.app.Application;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;

public class MyApplication extends Application {
    public Activity activityMain;

    @Override
    public void onCreate() {
        try {
            super.onCreate();

            // Reflects the user's system clock setting, not only the locale default.
            Globals.Is24HourFormat = DateFormat.is24HourFormat(this);

            java.text.DateFormat shortFmt = DateFormat.getDateFormat(this);
            // Only SimpleDateFormat exposes toPattern(). For other implementations the Globals
            // field keeps whatever value it already held.
            if (shortFmt instanceof SimpleDateFormat) {
                SimpleDateFormat simpleShortFmt = (SimpleDateFormat) shortFmt;
                Globals.MyLocaleDatePatternShort = simpleShortFmt.toPattern();
                // Spaces are stripped before the lookup below, so the table only needs space-free
                // forms. For example, "dd. MM. yy" becomes "dd.MM.yy" and then maps to
                // "dd.MM.yyyy".
                Globals.MyLocaleDatePatternShort = Globals.MyLocaleDatePatternShort.replace(" ", "");

                // Normalize short locale patterns to two-digit day/month and four-digit year
                if (Globals.MyLocaleDatePatternShort.equals("M/d/yyyy"))
                    Globals.MyLocaleDatePatternShort = "MM/dd/yyyy";
                else if (Globals.MyLocaleDatePatternShort.equals("M/d/y"))
                    Globals.MyLocaleDatePatternShort = "MM/dd/yyyy";
                else if (Globals.MyLocaleDatePatternShort.equals("M/d/yy"))
                    Globals.MyLocaleDatePatternShort = "MM/dd/yyyy";
                else if (Globals.MyLocaleDatePatternShort.equals("d.MM.y"))
                    Globals.MyLocaleDatePatternShort = "dd.MM.yyyy";
                else if (Globals.MyLocaleDatePatternShort.equals("dd/MM/yy"))
                    Globals.MyLocaleDatePatternShort = "dd/MM/yyyy";
                else if (Globals.MyLocaleDatePatternShort.equals("y.MM.dd."))
                    Globals.MyLocaleDatePatternShort = "yyyy.MM.dd";
                else if (Globals.MyLocaleDatePatternShort.equals("d/M/yy"))
                    Globals.MyLocaleDatePatternShort = "dd/MM/yyyy";
                else if (Globals.MyLocaleDatePatternShort.equals("dd.MM.yy"))
                    Globals.MyLocaleDatePatternShort = "dd.MM.yyyy";
                else if (Globals.MyLocaleDatePatternShort.equals("d/M/y"))
                    Globals.MyLocaleDatePatternShort = "dd/MM/yyyy";
            }

            java.text.DateFormat longFmt = DateFormat.getLongDateFormat(this);
            if (longFmt instanceof SimpleDateFormat) {
                SimpleDateFormat simpleLongFmt = (SimpleDateFormat) longFmt;
                Globals.MyLocaleDatePatternLong = simpleLongFmt.toPattern();
            }
            // Removing every 'y' letter drops the year field. For example, "MMMM d, y" becomes
            // "MMMM d, ". This line runs even when the long format was not a SimpleDateFormat, so
            // it then edits the field's earlier value.
            Globals.MyLocaleDatePatternLong = Globals.MyLocaleDatePatternLong.replace("y", "");
            // Once the year is gone, one specific day-month pattern that ends in a quoted literal
            // is rewritten to "d MMMM, ".
            Globals.MyLocaleDatePatternLong = Globals.MyLocaleDatePatternLong.replace("d MMMM  '\u0433'.", "d MMMM, ");

            java.text.DateFormat timeFmt = DateFormat.getTimeFormat(this);
            if (timeFmt instanceof SimpleDateFormat) {
                SimpleDateFormat simpleTimeFmt = (SimpleDateFormat) timeFmt;
                Globals.MyLocaleTimePattern = simpleTimeFmt.toPattern();
            }
        } catch (Exception ex) {
            // Globals fields assigned before the failure keep their new values, and later ones
            // keep their previous values.
            Globals.log(ex);
        }
    }
}
