// Stand-in for Google's User Messaging Platform (not available here): consent is not required and no form is shown.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener { void onConsentFormDismissed(FormError error); }
}
