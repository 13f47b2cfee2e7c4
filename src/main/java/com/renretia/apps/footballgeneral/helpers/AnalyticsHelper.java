/*
 * Records one Firebase Analytics select_content event marking the widget's onEnabled screen; any
 * error is passed to Globals.log and never reaches the caller.
 */
package com.renretia.apps.footballgeneral.helpers;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renretia.apps.footballgeneral.Globals;

public class AnalyticsHelper {

    public static void logForWidget(Context context)
    {
        try
        {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", "onEnabled");
            bundle.putString("screen_class", "Widget");
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
        catch (Exception e)
        {
            Globals.log(e);
        }

    }

}
