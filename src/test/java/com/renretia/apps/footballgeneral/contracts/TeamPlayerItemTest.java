/*
 * Checks two values TeamPlayerItem derives from its fields, with each item built by Gson from one
 * key: the age in whole years from a ddMMyyyy birth date, and a height in centimetres written as
 * feet and inches.
 */
package com.renretia.apps.footballgeneral.contracts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;

/** A player's age from the date of birth (ddMMyyyy) and the height in feet and inches. */
@RunWith(RobolectricTestRunner.class)
public class TeamPlayerItemTest {

    @Test
    public void ageCountsFullYearsFromTheDateOfBirth() {
        LocalDate today = LocalDate.now();
        DateTimeFormatter ddMMyyyy = DateTimeFormatter.ofPattern("ddMMyyyy");
        assertEquals("20", player("dateOfBirth", today.minusYears(20).format(ddMMyyyy)).getAge());
        // A birthday falling tomorrow has not been reached yet, so twenty years less one day
        // counts as 19.
        assertEquals("19", player("dateOfBirth", today.minusYears(20).plusDays(1).format(ddMMyyyy)).getAge());
        // December, and the last day of a month followed by a shorter one.
        for (LocalDate born : new LocalDate[]{LocalDate.of(1998, 12, 14), LocalDate.of(2001, 1, 31), LocalDate.of(1995, 3, 31)})
            assertEquals(String.valueOf(Period.between(born, today).getYears()), player("dateOfBirth", born.format(ddMMyyyy)).getAge());
        // A birth date that does not parse, and a missing birth date, both leave the age null.
        assertNull(player("dateOfBirth", "-").getAge());
        assertNull(player("height", "180").getAge());
    }

    @Test
    public void heightInFeetAndInches() {
        // 180 cm is 70.87 inches, shown as 71, which is 5 feet 11; 190 cm is 74.80 inches, shown
        // as 75, which is 6 feet 03, with the inches padded to two digits.
        assertEquals("5' 11\"", player("height", "180").HeightInFeetInches());
        assertEquals("6' 03\"", player("height", "190").HeightInFeetInches());
        assertEquals("5' 00\"", player("height", "152").HeightInFeetInches());
        // Text that is not a number comes back unchanged.
        assertEquals("tall", player("height", "tall").HeightInFeetInches());
    }

    /**
     * The value is pasted into the JSON unescaped, so it must hold no quote; Gson leaves every
     * other field at its default.
     */
    private static TeamPlayerItem player(String key, String value) {
        return new Gson().fromJson("{\"" + key + "\":\"" + value + "\"}", TeamPlayerItem.class);
    }
}
