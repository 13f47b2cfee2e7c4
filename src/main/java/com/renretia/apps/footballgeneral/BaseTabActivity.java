/*
 * Base for tab activities: restarts itself when the saved text size changes and shows a restart
 * prompt once an in-app update has downloaded. onStart records the text size in effect and
 * onResume compares it with the saved preference. attachBaseContext applies the font scale to each
 * new instance. The install listener and popupSnackBarForCompleteUpdate use appUpdateManager,
 * which is assigned from outside this class.
 */
package com.renretia.apps.footballgeneral;

import android.app.TabActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.renretia.apps.footballgeneral.helpers.ConfigurationHelper;

public class BaseTabActivity extends TabActivity {
    public AppUpdateManager appUpdateManager;
    /**
     * -1 means not yet recorded; any real font scale is positive.
     */
    private float initialTextSize = -1.0f;
    public final int APP_UPDATE_REQUEST_CODE = 3234;
    /**
     * Reacts only to the DOWNLOADED state; other install states are ignored.
     */
    public InstallStateUpdatedListener installStateUpdatedListener = installState -> {
        try {
            if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackBarForCompleteUpdate();
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        try {
            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Recorded once per instance, so the value reflects the scale this instance was
            // created with. With no saved preference the allowed scale is the default.
            if (this.initialTextSize < 0.0f) {
                float allowedScale = ConfigurationHelper.getAllowedFontScale(this);
                this.initialTextSize = sharedpreferences.getFloat(ConfigurationHelper.MY_TEXT_SIZE, allowedScale);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
            float allowedScale = ConfigurationHelper.getAllowedFontScale(this);
            float textSize = sharedpreferences.getFloat(ConfigurationHelper.MY_TEXT_SIZE, allowedScale);
            // If the saved size changed elsewhere, e.g. from 1.0 to 1.15, the activity is
            // recreated from its own intent so attachBaseContext applies the new scale. The new
            // instance starts with -1 again and records 1.15 in onStart.
            if (this.initialTextSize != textSize) {
                finish();
                startActivity(getIntent());
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            super.attachBaseContext(ConfigurationHelper.adjustFontSize(newBase));
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    public void popupSnackBarForCompleteUpdate() {
        try {
            // The prompt stays on screen until the user acts. appUpdateManager must already be
            // set before the action can be used.
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.downloaded), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(getString(R.string.restart), view -> this.appUpdateManager.completeUpdate());
            snackbar.setActionTextColor(GUIGeneralHelper.getColorFromAttr(this, R.attr.colorMyPurple));
            snackbar.show();
        } catch (Exception e) {
            Globals.log(e);
        }
    }
}
