/*
 * Builds the round selector for a schedule. getRoundDates groups entries by round number into a
 * first and last date, and fillSpinnerRound turns each round into one label and gives the list to
 * a RoundSpinnerAdapter.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.util.Pair;
import android.widget.Spinner;

import com.renretia.apps.footballgeneral.contracts.Schedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class GUIScheduleHelper {

    public static void fillSpinnerRound(Activity activity, Spinner spinner, ArrayList<Schedule> schedule) {
        try {

            // get round dates
            HashMap<Integer, Pair<String, String>> roundDates = getRoundDates(schedule);

            // set spinner items
            String sRound = activity.getText(R.string.txtScheduleRound).toString().toUpperCase();
            List<String> spinnerArray = new ArrayList<>();
            // Labels follow the HashMap's key iteration order, so a spinner position maps to a
            // round only through that order.
            for (Integer key : roundDates.keySet()) {
                // A round's label holds the upper-cased round text, its number, and its two dates
                // in the phone's time zone joined by a hyphen, padded with spaces.
                String sRoundName = String.format(Locale.getDefault(), "  %s %d     %s-%s  ", sRound, key,
                        Globals.convertUtcMatchDateToPhoneTimeZone_Short(
                                Objects.requireNonNull(roundDates.get(key)).first),
                        Globals.convertUtcMatchDateToPhoneTimeZone_Short(
                                Objects.requireNonNull(roundDates.get(key)).second));
                spinnerArray.add(sRoundName);
            }

            // put the data in the spinner
            spinner.setAdapter(new RoundSpinnerAdapter(
                    activity,
                    spinnerArray)
            );

        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    private static HashMap<Integer, Pair<String, String>> getRoundDates(ArrayList<Schedule> schedule) {
        HashMap<Integer, Pair<String, String>> result = new HashMap<>();

        try {

            for (int i = 0; i < schedule.size(); i++) {
                Schedule item = schedule.get(i);

                // A round's first entry sets the start date and leaves the end empty; each later
                // entry replaces the end, so the pair ends up holding the first and last dates in
                // list order.
                if (result.get(item.getRoundAsInt()) == null) {
                    result.put(item.getRoundAsInt(), new Pair<>(item.getF(), ""));
                } else {
                    result.put(item.getRoundAsInt(), new Pair<>(
                            Objects.requireNonNull(result.get(item.getRoundAsInt())).first, item.getF()));
                }
            }

        } catch (Exception ex) {
            Globals.log(ex);
        }

        // If an exception occurs, the rounds collected so far are still returned.
        return result;
    }

}
