/*
 * Runs the Google User Messaging Platform consent flow and reports its end through the listener's
 * one callback. checkForAdConsent refreshes consent info and asks shouldAskForAdConsent whether to
 * prompt. If so, loadAdConsentForm loads the form and showConsentForm displays it, reloading after
 * a display error. After a dismissed form, isValid compares the IABTCF strings in default shared
 * preferences against index lists from online settings. If that check fails, the user is sent to
 * IncomeExplainActivity instead of completing. The localPreferences flag
 * SETTINGS_FORCE_ADMOB_CONSENT_V2 forces a prompt and is cleared only after valid choices.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.List;

public class AdHelper {

    /**
     * Set in checkForAdConsent before the update request, then read by shouldAskForAdConsent
     * inside that request's callback.
     */
    private ConsentInformation _consentInformation;

    public interface AdHelperListener {
        void onCheckForAdConsentComplete();
    }

    public void checkForAdConsent(Activity activity, AdHelperListener listener) {
        try {
            if (Globals.IsPro) {
                checkForAdConsentComplete(listener); //pro has no ads ...
                return;
            }


            // Marks the request as not being for a user under the age of consent.
            ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
            _consentInformation = UserMessagingPlatform.getConsentInformation(activity);
            // The success callback either loads the form or completes, even when it throws. The
            // error callback completes, so the caller still hears back when the update fails.
            _consentInformation.requestConsentInfoUpdate(activity, params,
                    () -> {
                        try {
                            if (_consentInformation.isConsentFormAvailable() && shouldAskForAdConsent(activity, listener))
                                loadAdConsentForm(activity, listener);
                            else {
                                checkForAdConsentComplete(listener);
                            }
                        } catch (Exception e) {
                            checkForAdConsentComplete(listener);
                        }
                    },
                    formError -> checkForAdConsentComplete(listener));

        } catch (Exception e) {
            Globals.log(e);
            checkForAdConsentComplete(listener);
        }
    }

    private void loadAdConsentForm(Activity activity, AdHelperListener listener) {
        try {
            // On a successful load, completion is left to showConsentForm. Only a load error
            // completes here.
            UserMessagingPlatform.loadConsentForm(activity,
                    consentForm -> {
                        try {
                            showConsentForm(activity, consentForm, listener);
                        } catch (Exception e) {
                            Globals.log(e);
                        }
                    },
                    formError -> checkForAdConsentComplete(listener));
        } catch (Exception e) {
            Globals.log(e);
            checkForAdConsentComplete(listener);
        }
    }

    private void showConsentForm(Activity activity, ConsentForm form, AdHelperListener listener) {
        try {
            // A null formError means the user dismissed the form without a display error.
            form.show(activity, formError -> {
                try {
                    if (formError == null) {


                        // Invalid choices leave the listener uncalled. The activity is replaced by
                        // IncomeExplainActivity and finished.
                        if (!isValid(activity)) {
                            Intent i = new Intent(activity, IncomeExplainActivity.class);
                            activity.startActivity(i);
                            activity.finish();
                        } else {
                            // Because the force flag is cleared only here, every later check keeps
                            // prompting until the stored choices are valid.
                            activity.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit().putBoolean("SETTINGS_FORCE_ADMOB_CONSENT_V2", false).commit();
                            checkForAdConsentComplete(listener);
                        }
                    } else {
                        // the form failed, load it again
                        loadAdConsentForm(activity, listener);
                    }
                } catch (Exception e) {
                    Globals.log(e);
                }
            });
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    private boolean shouldAskForAdConsent(Activity activity, AdHelperListener listener) {
        try {

            if (Globals.IsPro) return false;

            // The force flag takes precedence over both the online setting and the platform's
            // status.
            if (activity.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).getBoolean("SETTINGS_FORCE_ADMOB_CONSENT_V2", false))
                return true;

            // Online settings with shouldAskForConsent false suppress the prompt. Null settings
            // fall through to the status check.
            if (Globals.getSettingsOnline(activity) != null)
                if (!Globals.getSettingsOnline(activity).shouldAskForConsent())
                    return false;


            // Prompts when the status is REQUIRED or UNKNOWN. For any other status, it prompts
            // only when the stored choices fail isValid.
            return _consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED || _consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN || !isValid(activity);
        } catch (Exception e) {
            Globals.log(e);
            checkForAdConsentComplete(listener);
        }
        return false;
    }

    /**
     * A null listener is allowed, and then nothing is notified.
     */
    private void checkForAdConsentComplete(AdHelperListener listener) {
        if (listener != null)
            listener.onCheckForAdConsentComplete();
    }

    private boolean isValid(Context context) {

        try {

            // Online settings with fourRulesApply false make any stored choices count as valid.
            if (Globals.getSettingsOnline(context) != null)
                if (!Globals.getSettingsOnline(context).fourRulesApply())
                    return true;

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // The install time is the default for lr, so without a stored lr the age is measured
            // from installation.
            long firstInstall = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;

            // 360 days in milliseconds: 1000 × 60 × 60 × 24 × 360 = 31,104,000,000.
            long aYearAgo = System.currentTimeMillis() - (1000L * 60 * 60 * 24 * 360);

            // Once lr is older than the cutoff, this sets the force flag and resets lr to now, so
            // this re-prompt happens at most once per period. It does not by itself make the
            // result false.
            if (preferences.getLong("lr", firstInstall) < aYearAgo) {
                //TODO: add alert explaining why this happening....
                context.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit().putBoolean("SETTINGS_FORCE_ADMOB_CONSENT_V2", true).commit();
                preferences.edit().putLong("lr", System.currentTimeMillis()).commit();
            }

            // Each IABTCF value is read as a character string. The matching list from online
            // settings names the positions that must hold '1'.
            String iabtcf_vendorconsents = preferences.getString("IABTCF_VendorConsents", "");
            Globals.log("IABTCF_VendorConsents -> " + iabtcf_vendorconsents);
            if (!checkStringForMinimum(iabtcf_vendorconsents, Globals.getSettingsOnline(context).getMvvc()))
                return false;

            String iabtcf_purposeconsents = preferences.getString("IABTCF_PurposeConsents", "");
            Globals.log("IABTCF_PurposeConsents -> " + iabtcf_purposeconsents);
            if (!checkStringForMinimum(iabtcf_purposeconsents, Globals.getSettingsOnline(context).getMvpc()))
                return false;

            String iabtcf_vendorlegitimateinterests = preferences.getString("IABTCF_VendorLegitimateInterests", "");
            Globals.log("IABTCF_VendorLegitimateInterests -> " + iabtcf_vendorlegitimateinterests);
            if (!checkStringForMinimum(iabtcf_vendorlegitimateinterests, Globals.getSettingsOnline(context).getMvvli()))
                return false;

            String iabtcf_purposelegitimateinterests = preferences.getString("IABTCF_PurposeLegitimateInterests", "");
            Globals.log("IABTCF_PurposeLegitimateInterests -> " + iabtcf_purposelegitimateinterests);
            if (!checkStringForMinimum(iabtcf_purposelegitimateinterests, Globals.getSettingsOnline(context).getMvpli()))
                return false;

        } catch (Exception e) {
            Globals.log(e);
            return false;
        }

        return true;
    }

    /**
     * Returns true only if the value is non-blank, the list is non-null and every listed index
     * holds '1'. For example, "1011" with indexes [0, 2] passes, but with [1] it fails. An index
     * of 4 or more throws, and the catch returns false. A non-blank value with an empty list
     * passes.
     */
    private boolean checkStringForMinimum(String value, List<Integer> minimumIndexesToCheck) {
        try {
            if (value != null && !value.trim().equals("") && minimumIndexesToCheck != null) {
                for (int i = 0; i < minimumIndexesToCheck.size(); i++)
                    if (value.charAt(minimumIndexesToCheck.get(i)) != '1')
                        return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            Globals.log(e);
            return false;
        }
        return true;
    }


}
