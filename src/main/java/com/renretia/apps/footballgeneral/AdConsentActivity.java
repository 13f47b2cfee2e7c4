/*
 * Shows a consent screen that runs AdHelper's consent check. When the check reports completion, it
 * sets the flag that forces the consent prompt again, resets shared ad state in Globals,
 * NativePopup and BannerHelper, and closes. When started with the FROM_OLD_SETTINGS extra, it also
 * ends the whole process.
 */
package com.renretia.apps.footballgeneral;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class AdConsentActivity extends AppCompatActivity {

    private boolean _fromOldSettings = false;

    public static final int REQUEST_CODE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            // Only a true FROM_OLD_SETTINGS extra sets the flag, so a missing bundle or key leaves
            // it false.
            if (getIntent().getExtras() != null)
                if (getIntent().getExtras().getBoolean("FROM_OLD_SETTINGS", false))
                    _fromOldSettings = true;

            ThemeHelper.setThemeOnActivity(AdConsentActivity.this);
            setContentView(R.layout.activity_ad_consent);
            AdHelper adHelper = new AdHelper();
            adHelper.checkForAdConsent(AdConsentActivity.this, () -> {
                try {

                    // commit() writes synchronously, so the flag is stored before finish() or a
                    // following System.exit(0).
                    getSharedPreferences("localPreferences", MODE_PRIVATE).edit().putBoolean("SETTINGS_FORCE_ADMOB_CONSENT_V2", true).commit();
                    Globals.MobileAdsInitialized = false;
                    Globals.SetupBannerCalled = false;
                    Globals.InterstitialAdMob = null;
                    NativePopup.destroyAll(false);
                    BannerHelper.killAdRequests();

                    finish();

                    if (_fromOldSettings)
                        System.exit(0);

                } catch (Exception e) {
                    Globals.log(e);
                }
            });
            Objects.requireNonNull(getSupportActionBar()).hide();
        } catch (Exception e) {
            Globals.log(e);
        }
    }
}
