/*
 * Base activity that hides the action bar, wraps its context with the font scale from
 * ConfigurationHelper, and starts ad removal after a successful result for request code 12.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renretia.apps.footballgeneral.helpers.ConfigurationHelper;

import java.util.Objects;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws if the theme provides no action bar, so subclasses need a theme
        // that has one.
        Objects.requireNonNull(getSupportActionBar()).hide();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Only request code 12 with result -1, Activity.RESULT_OK, leads to
            // validateAndRemoveAds; any other request or result is ignored.
            if (requestCode != 12) {
                return;
            }
            if (resultCode == -1) {
                new InAppPurchaseHelper(this).validateAndRemoveAds(this);
            }
        } catch (Exception e) {
            Globals.log(e);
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
}
