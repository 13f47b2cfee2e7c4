/*
 * Lets a user fire sample match notifications by hand. Each button handler takes a fixed payload
 * string, and sometimes a title, chosen by the tournament prefix that onCreate reads from
 * resources. It hands both, with this activity's class, to Notifier.receiveMessageNew. Payloads
 * are ¤-separated field lists, with one set for the "E2" prefix and one for "BL", and any other
 * prefix yields empty strings. Every getter reads tournamentPrefix, so onCreate must run first,
 * and each handler passes any exception to Globals.log instead of throwing it out of the click.
 */
package com.renretia.apps.footballgeneral;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class NotificationDebugActivity extends AppCompatActivity
{
    /**
     * Starts as "" so the getters' equals calls still work and return empty strings when onCreate
     * never reaches the resource lookup.
     */
    String tournamentPrefix = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try
        {
            super.onCreate(savedInstanceState);
            ThemeHelper.setThemeOnActivity(this);
            setContentView(R.layout.activity_notification_debug);
            // Hiding the action bar comes before the prefix lookup. If getSupportActionBar returns
            // null, requireNonNull throws, the exception is logged, and tournamentPrefix keeps its
            // empty default, so every handler then sends empty payloads.
            Objects.requireNonNull(getSupportActionBar()).hide();
            tournamentPrefix    = getString(R.string.tournamentPrefix);
        }
        catch (Exception error)
        {
            Globals.log(error);
        }
    }

    /**
     * Handlers with a literal title ("lineup", "gs", "hs", "he", "ge") send the same title for
     * every prefix, and only the payload changes with it.
     */
    public void onClickLineup(View view) {
        try
        {
            Notifier.receiveMessageNew(this, NotificationDebugActivity.class, "lineup",   getLineup());
        }
        catch (Exception xerror)
        {
            Globals.log(xerror);
        }
    }

    public void onClickStart(View view) {
        try
        {
            Notifier.receiveMessageNew(this, NotificationDebugActivity.class, "gs",   getStart());
        }
        catch (Exception xerror)
        {
            Globals.log(xerror);
        }
    }

    /**
     * The title comes from getGoalTitle and repeats the payload's second field: for E2 the title
     * is "8657" and the payload starts "8427¤8657¤".
     */
    public void onClickGoal(View view) {
        try
        {
            Notifier.receiveMessageNew(this, NotificationDebugActivity.class, getGoalTitle(),   getGoal());
        }
        catch (Exception xerror)
        {
            Globals.log(xerror);
        }
    }

    /**
     * Only E2 has a no-goal sample, so under BL both the title and the payload are empty strings.
     */
    public void onClickNoGoal(View view) {
        try
        {
            Notifier.receiveMessageNew(this, NotificationDebugActivity.class, getNoGoalTitle(), getNoGoal());
        }
        catch (Exception xerror)
        {
            Globals.log(xerror);
        }
    }

    /**
     * This title repeats the payload's first field instead, "8427" for E2, and BL again gives an
     * empty title and payload.
     */
    public void onClickRedCard(View view) {
        try
        {
            Notifier.receiveMessageNew(this, NotificationDebugActivity.class, getRedCardTitle(), getRedCard());
        }
        catch (Exception xerror)
        {
            Globals.log(xerror);
        }
    }

    public void onClickSecondYellow(View view) {
        try
        {
        }
        catch (Exception xerror)
        {
            Globals.log(xerror);
        }
    }

    public void onClickPause(View view) {
        try
        {
            Notifier.receiveMessageNew(this, NotificationDebugActivity.class, "hs", getPause());
        }
        catch (Exception xerror)
        {
            Globals.log(xerror);
        }
    }

    public void onClickSecondHalf(View view) {
        try
        {
            Notifier.receiveMessageNew(this, NotificationDebugActivity.class, "he", getSecondHalf());
        }
        catch (Exception xerror)
        {
            Globals.log(xerror);
        }
    }

    public void onClickEnd(View view) {
        try
        {
            Notifier.receiveMessageNew(this, NotificationDebugActivity.class, "ge", getEnd());
        }
        catch (Exception xerror)
        {
            Globals.log(xerror);
        }
    }

    @SuppressWarnings("SameReturnValue")
    private String getLineup()
    {
        // The lineup payload has nine fields, with the two team names in fields six and seven and
        // "1-lineup" in field five.
        if (tournamentPrefix.equals("E2"))
            return "8427¤8657¤0¤0¤1-lineup¤Bristol City¤Sheffield U.¤4757831¤638823180106662128";
        else if (tournamentPrefix.equals("BL"))
            return "8721¤8226¤0¤0¤1-lineup¤Wolfsburg¤Hoffenheim¤4534833¤638824085234882606";
        else
            return "";
    }

    @SuppressWarnings("SameReturnValue")
    private String getStart()
    {
        // Start, pause, second-half and end payloads share one nine-field layout, with the team
        // names in fields four and five rather than six and seven as in the lineup payload.
        if (tournamentPrefix.equals("E2"))
            return "8427¤8657¤4783296¤Bristol City¤Sheffield U.¤0¤0¤2¤638823276248177886";
        else if (tournamentPrefix.equals("BL"))
            return "8721¤8226¤4534833¤Wolfsburg¤Hoffenheim¤0¤0¤1¤638824122118055177";
        else
            return "";
    }

    @SuppressWarnings("SameReturnValue")
    private String getGoal()
    {
        // Goal payloads have eleven fields, and the two identifier fields before the last are
        // identical within each sample.
        if (tournamentPrefix.equals("E2"))
            return "8427¤8657¤0¤3¤2¤Bristol City¤Sheffield U.¤4783296¤ffca2eab-c57b-47b3-af9b-4be66bffa495¤ffca2eab-c57b-47b3-af9b-4be66bffa495¤638823336354637381";
        else if (tournamentPrefix.equals("BL"))
            return "8721¤8226¤2¤2¤1¤Wolfsburg¤Hoffenheim¤4534833¤a91e1b01-7ce3-438d-8661-3b81ed3a0d6a¤a91e1b01-7ce3-438d-8661-3b81ed3a0d6a¤638824183747696100";
        else
            return "";
    }

    @SuppressWarnings("SameReturnValue")
    private String getNoGoal()
    {
        // Matches the E2 goal layout except for an extra "del" field before the two identifiers,
        // which gives twelve fields instead of eleven.
        if (tournamentPrefix.equals("E2"))
            return "8427¤8657¤0¤1¤2¤Bristol City¤Sheffield U.¤4783296¤del¤ffca2eab-c57b-47b3-af9b-4be66bffa495¤ffca2eab-c57b-47b3-af9b-4be66bffa495¤638823282958839717";
        else if (tournamentPrefix.equals("BL"))
            return "";
        else
            return "";
    }

    @SuppressWarnings("SameReturnValue")
    private String getRedCard()
    {
        // Same eleven-field layout as the goal payload, with "red-card" in field five where the
        // goal payload has a number.
        if (tournamentPrefix.equals("E2"))
            return "8427¤8657¤0¤1¤red-card¤Bristol City¤Sheffield U.¤4783296¤0901736f-6ab7-43c4-ac92-87c6ecca8093¤0901736f-6ab7-43c4-ac92-87c6ecca8093¤638823305441906583";
        else if (tournamentPrefix.equals("BL"))
            return "";
        else
            return "";
    }

    @SuppressWarnings("SameReturnValue")
    private String getSecondYellow()
    {
        if (tournamentPrefix.equals("E2"))
            return "";
        else if (tournamentPrefix.equals("BL"))
            return "";
        else
            return "";
    }

    @SuppressWarnings("SameReturnValue")
    private String getPause()
    {
        // Within each prefix, the pause payload and the second-half payload differ only in their
        // last field. For E2 that field ends in 549815 here and in 211772 for the second half.
        if (tournamentPrefix.equals("E2"))
            return "8427¤8657¤4783296¤Bristol City¤Sheffield U.¤0¤1¤2¤638823308253549815";
        else if (tournamentPrefix.equals("BL"))
            return "8721¤8226¤4534833¤Wolfsburg¤Hoffenheim¤1¤1¤1¤638824150295476492";
        else
            return "";
    }

    @SuppressWarnings("SameReturnValue")
    private String getSecondHalf()
    {
        if (tournamentPrefix.equals("E2"))
            return "8427¤8657¤4783296¤Bristol City¤Sheffield U.¤0¤1¤2¤638823316065211772";
        else if (tournamentPrefix.equals("BL"))
            return "8721¤8226¤4534833¤Wolfsburg¤Hoffenheim¤1¤1¤1¤638824160243797107";
        else
            return "";
    }

    @SuppressWarnings("SameReturnValue")
    private String getEnd()
    {
        if (tournamentPrefix.equals("E2"))
            return "8427¤8657¤4783296¤Bristol City¤Sheffield U.¤0¤3¤2¤638823344938551156";
        else if (tournamentPrefix.equals("BL"))
            return "8721¤8226¤4534833¤Wolfsburg¤Hoffenheim¤2¤2¤1¤638824189818806881";
        else
            return "";
    }

    private String getGoalTitle()
    {
        // Each branch returns the second field of the same prefix's goal payload: "8657" for E2
        // and "8226" for BL.
        if (tournamentPrefix.equals("E2"))
            return "8657";
        else if (tournamentPrefix.equals("BL"))
            return "8226";
        else
            return "";
    }

    @SuppressWarnings("SameReturnValue")
    private String getNoGoalTitle()
    {
        // Only E2 has a value, matching the E2 no-goal payload's second field, because BL has no
        // no-goal sample.
        if (tournamentPrefix.equals("E2"))
            return "8657";
        else if (tournamentPrefix.equals("BL"))
            return "";
        else
            return "";
    }

    @SuppressWarnings("SameReturnValue")
    private String getRedCardTitle()
    {
        // Returns the E2 red-card payload's first field, and empty for BL, which has no red-card
        // sample.
        if (tournamentPrefix.equals("E2"))
            return "8427";
        else if (tournamentPrefix.equals("BL"))
            return "";
        else
            return "";
    }
}
