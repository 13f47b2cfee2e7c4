// Stand-in for Google's User Messaging Platform (not available here): consent is not required and no form is shown.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {
    private static final ConsentInformation NOT_REQUIRED = new ConsentInformation() {
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
            success.onConsentInfoUpdateSuccess();
        }

        @Override
        public boolean isConsentFormAvailable() { return false; }

        @Override
        public int getConsentStatus() { return ConsentStatus.NOT_REQUIRED; }
    };

    public static ConsentInformation getConsentInformation(Context context) { return NOT_REQUIRED; }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success, OnConsentFormLoadFailureListener failure) {
        // Always calls the failure listener with an empty FormError; the SDK loads the configured
        // form and calls the success listener.
        failure.onConsentFormLoadFailure(new FormError());
    }

    public interface OnConsentFormLoadSuccessListener { void onConsentFormLoadSuccess(ConsentForm form); }
    public interface OnConsentFormLoadFailureListener { void onConsentFormLoadFailure(FormError error); }
}
