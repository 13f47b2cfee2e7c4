package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The European pages of the live tab (1 = Champions League, 2 = Europa League, 3 = Conference
 * League): their round spinner, the request for a round, and the page buttons.
 */
public class GUICLELHelper {

    public static void fillSpinnerCLEL(Activity activity, Spinner spinner, int competition, boolean spinnerActive) {
        try {
            List<String> rounds;
            // Any competition other than 1 and 2 takes the Conference League rounds.
            if (competition == 1)
                rounds = Globals.getSettingsOnline(activity).getCLRounds();
            else if (competition == 2)
                rounds = Globals.getSettingsOnline(activity).getELRounds();
            else
                rounds = Globals.getSettingsOnline(activity).getUECLRounds();

            // Missing rounds give an empty spinner instead of a null list in the adapter.
            spinner.setAdapter(new CLELSpinnerAdapter(activity, rounds == null ? new ArrayList<>() : rounds, spinnerActive));
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * "&gt=<game type>&round=<the round chosen in the spinner>"; game type 6 CL, 5 EL, 20 UECL.
     */
    public static String getExtrasForDownload(Spinner spinner, int competition) {
        // Like the spinner, any competition other than 1 and 2 sends game type 20.
        String extras = "&gt=" + (competition == 1 ? "6" : competition == 2 ? "5" : "20");
        try {
            Object round = spinner.getSelectedItem();
            // With nothing selected only the game type is sent; the round is encoded so that its
            // text stays inside its own parameter.
            if (round != null)
                extras += "&round=" + URLEncoder.encode(round.toString(), "UTF-8");
        } catch (Exception e) {
            Globals.log(e);
        }
        return extras;
    }

    /**
     * Wires the page buttons (tags "0".."4" in cupNavigation), draws the current page as selected
     * and hides the pages of competitions the app does not follow.
     */
    public static void onClickActionOnLivePage(Activity activity, int pageIndex, View.OnClickListener listener) {
        try {
            ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.cupNavigation)).getChildAt(0);
            for (int i = 0; i < buttons.getChildCount(); i++) {
                View button = buttons.getChildAt(i);
                // Children without a tag are not page buttons and are left as they are.
                if (button.getTag() == null)
                    continue;

                // A tag that is not a number throws, and the catch below then skips every
                // remaining button.
                int page = Integer.parseInt(button.getTag().toString());
                button.setOnClickListener(listener);
                // Page 0 is always shown; page 1 needs UseCup and pages 2 and above need UseEuro.
                if ((page == 1 && !Globals.UseCup) || (page > 1 && !Globals.UseEuro))
                    button.setVisibility(View.GONE);

                // The background change resets the padding, which is kept.
                int start = button.getPaddingStart(), top = button.getPaddingTop(), end = button.getPaddingEnd(), bottom = button.getPaddingBottom();
                button.setBackgroundResource(page == pageIndex ? R.drawable.rounded_accent : R.drawable.rounded_accent_dark);
                button.setPaddingRelative(start, top, end, bottom);
                // Only text buttons get a colour; the current page shows the on-dark colour on the
                // accent background.
                if (button instanceof TextView)
                    ((TextView) button).setTextColor(GUIGeneralHelper.getColorFromAttr(activity, page == pageIndex ? R.attr.font_color_on_dark : R.attr.myColorAccent));
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }
}
