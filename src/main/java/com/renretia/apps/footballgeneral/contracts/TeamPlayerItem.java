/*
 * Holds one squad member's raw text data and derives display values from it: height in feet and
 * inches, weight in pounds and age in years. Each conversion catches its own errors and falls back
 * to the raw string or null rather than throwing.
 */
package com.renretia.apps.footballgeneral.contracts;

import android.os.Build;

import com.renretia.apps.footballgeneral.Globals;

import java.time.LocalDate;
import java.time.Period;
import java.util.Calendar;
import java.util.Locale;

public class TeamPlayerItem {
    private String shirtNumber;
    private String personName;
    private String dateOfBirth;
    private String height;
    private String weight;
    private String id;
    private String flag;

    public String getShirtNumber(){ return shirtNumber; }
    public String getPersonName(){ return (personName == null) ? "" : personName;}
    /**
     * Treats "-" the same as a missing value and returns null for both.
     */
    public String getDateOfBirth(){ return (dateOfBirth == null || dateOfBirth.equals("-")) ? null : dateOfBirth;}
    public String getHeight(){ return height; }
    /**
     * Converts centimetres to whole inches, shown as feet and inches, so 180 gives 5' 11". If
     * parsing fails the raw height is returned.
     */
    public String HeightInFeetInches () {
        try {
            if (height == null)
                return height;

            //feet and inches
            int inches = Math.round(Float.parseFloat(height) / 2.54f);
            // Inches are zero-padded to two digits: 160 cm is 62.99 inches, rounded to 63, which
            // gives 5' 03".
            return String.format(Locale.getDefault(), "%d' %02d\"", inches / 12, inches % 12);

        }
        catch (Exception ex){
        }
        return height;
     }
    public String getWeight(){ return weight; }
    /**
     * Multiplies by 2.2046225, so the stored weight is treated as kilograms: 75 gives 165.35 with
     * two decimals, and the default locale may print a comma as the decimal mark. A null or
     * non-numeric weight is returned unchanged.
     */
    public String WeightInPounds () {
        try {
            if (weight == null)
                return weight;

            //lb
            return String.format(Locale.getDefault(), "%.2f", Float.parseFloat(weight) * 2.2046225f);

        }
        catch (Exception ex){
        }
        return weight;
    }
    public String getId(){ return id; }
    public String getFlag(){ return flag; }
    /**
     * Needs API 26 or newer for java.time. Older devices, a "-" or unparsable date, and a null
     * birth date all give null; the null case fails inside the try and is caught.
     */
    public String getAge(){
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!dateOfBirth.equals("-"))
                {
                    Calendar birth = Globals.convertStringToCalendar(dateOfBirth + "000000");
                    if (birth != null) {
                        // Calendar.MONTH is 0-based and LocalDate months are 1-based.
                        LocalDate birthdate = LocalDate.of(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH) + 1, birth.get(Calendar.DATE));    //Birth date
                        LocalDate today = LocalDate.now();          //Today's date
                        // Counts only completed years, so someone whose birthday is tomorrow is
                        // still one year short of the plain difference in calendar years.
                        return String.valueOf(Period.between(birthdate, today).getYears());
                    }
                }
            }
        }
        catch (Exception ex)
        {
        }
        return null;
    }

    public boolean anyInfo()
    {
        // Uses the getters, so a "-" birth date counts as no information, while an empty height or
        // weight string still counts.
        return (getDateOfBirth() != null || getHeight() != null || getWeight() != null);
    }
}
