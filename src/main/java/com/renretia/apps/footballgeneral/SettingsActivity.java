/*
 * Settings screen built from a layout. Its public `onClick...` methods take the clicked View.
 * `onCreate` applies the theme before inflating, fills in the version and theme texts, and shows
 * or hides the consent, subscription and remove-ads rows by pro status, billing availability and
 * consent state. Font size runs as a loop: `attachBaseContext` applies the stored scale, the
 * slider writes a new scale, and releasing the slider restarts the activity so the scale is
 * applied again. Returning from the consent or purchase screens finishes this activity with result
 * codes 10 or 876 for its caller.
 */
package com.renretia.apps.footballgeneral;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.renretia.apps.footballgeneral.helpers.ConfigurationHelper;

import java.util.Objects;

public class SettingsActivity extends AppCompatActivity
{
    @SuppressLint("AlertDialogBuilderUsage")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // The theme is set before `setContentView` so the inflated views resolve their
            // attributes against it.
            ThemeHelper.setThemeOnActivity(this);
            setContentView(R.layout.activity_settings);

            setupAppVersion();
            setupThemeName();
            removeAdMobChannel();

            // With no action bar this throws, and the rest of `onCreate` is skipped by the empty
            // catch.
            Objects.requireNonNull(getSupportActionBar()).hide();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                // From Android 13 the notification permission is requested on every creation, with
                // request code 0.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.POST_NOTIFICATIONS }, 0);
            }

            if (!shouldAskForAdConsent())
            {
                findViewById(R.id.llAdConsent).setVisibility(View.GONE);
                findViewById(R.id.llAdConsentDivider).setVisibility(View.GONE);
            }

            // Subscription for PRO but InAppBilling available.
            if (Globals.InAppBillingAvailable && Globals.IsPro)
            {
                findViewById(R.id.llSubscription).setVisibility(View.VISIBLE);
                findViewById(R.id.llSubscriptionDivider).setVisibility(View.VISIBLE);
                findViewById(R.id.llRemoveAds).setVisibility(View.GONE);
                findViewById(R.id.dividerRemoveAds).setVisibility(View.GONE);
            }
            else // Common Users
            {
                findViewById(R.id.llSubscription).setVisibility(View.GONE);
                findViewById(R.id.llSubscriptionDivider).setVisibility(View.GONE);

                // Ad removal only offered when billing is available
                if (Globals.InAppBillingAvailable)
                {
                    findViewById(R.id.llRemoveAds).setVisibility(View.VISIBLE);
                    findViewById(R.id.dividerRemoveAds).setVisibility(View.VISIBLE);
                }
                else
                {
                    findViewById(R.id.llRemoveAds).setVisibility(View.GONE);
                    findViewById(R.id.dividerRemoveAds).setVisibility(View.GONE);
                }
            }

            // Runs last, after the layout is inflated, because it looks up the slider and its
            // value label.
            setupSliderFontSize();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        try
        {
            // Every resource this activity loads goes through the context returned by
            // `adjustFontSize`, so the stored text scale applies to the whole screen.
            super.attachBaseContext(ConfigurationHelper.adjustFontSize(newBase));
        }
        catch (Exception e)
        {
        }
    }

    public void onClickClose(View v)
    {
        try
        {
            finish();
        }
        catch (Exception e)
        {
            Globals.log(e);
        }
    }

    private void setupSliderFontSize()
    {
        try
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            com.google.android.material.slider.Slider sliderFontSize = findViewById(R.id.sliderFontSize);

            final TextView tvValue = findViewById(R.id.tvFontSizeValue);
            // Maps the stored scale to slider steps as scale × 10 − 7. For example, 1.0 becomes 3,
            // 0.7 becomes 0 and 1.3 becomes 6. When nothing is stored, the allowed scale from
            // `ConfigurationHelper` is the default.
            float selectedFontSize = (prefs.getFloat(ConfigurationHelper.MY_TEXT_SIZE, ConfigurationHelper.getAllowedFontScale(this)) * 10) - 7;

            tvValue.setText(String.valueOf((int)selectedFontSize));
            // The value is set before the change listener is added, and the listener also filters
            // on `fromUser`, so this initial value writes nothing back.
            sliderFontSize.setValue(selectedFontSize);
            sliderFontSize.addOnChangeListener((slider, value, fromUser) ->
            {
                if (fromUser)
                {
                    try
                    {
                        tvValue.setText(String.valueOf((int) value));
                        // Inverse of the mapping above: step 3 gives 0.7 + 0.3 = 1.0. `commit`
                        // writes synchronously, so the value is stored before the restart on touch
                        // release reads it.
                        prefs.edit().putFloat(ConfigurationHelper.MY_TEXT_SIZE, (float) 0.7 + (value / 10)).commit();
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
            sliderFontSize.addOnSliderTouchListener(new com.google.android.material.slider.Slider.OnSliderTouchListener()
            {
                @Override
                public void onStartTrackingTouch(@NonNull com.google.android.material.slider.Slider slider)
                {
                }

                @Override
                public void onStopTrackingTouch(@NonNull com.google.android.material.slider.Slider slider)
                {
                    try
                    {
                        // Finishing and restarting with the same intent, with both transitions
                        // disabled, redraws the screen in place. The new instance picks up the
                        // saved scale through `attachBaseContext`.
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(getIntent());
                        overridePendingTransition(0, 0);
                    }
                    catch(Exception e)
                    {
                    }
                }
            });
        }
        catch (Exception e)
        {
            Globals.log(e);
        }
    }

    private void removeAdMobChannel()
    {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).deleteNotificationChannel("offline_notification_channel"); //Admob
        }
        catch(Exception e)
        {
            Globals.log(e);
        }
    }

    private void setupAppVersion()
    {
        try
        {
            TextView version = findViewById(R.id.txtAppVersion);
            DisplayMetrics metrics = new DisplayMetrics();

            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int whichDimens = getResources().getInteger(R.integer.test_whichDimens);
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            // Same version format as the older settings screen, for example "2.1.45 (420 dpi) -
            // 3".
            version.setText(pInfo.versionName + "." + pInfo.versionCode + " (" + metrics.densityDpi + " dpi) - " + whichDimens);
        }
        catch(Exception e)
        {
            Globals.log(e);
        }
    }

    private void setupThemeName()
    {
        try
        {
            TextView txtThemeName = findViewById(R.id.txtThemeName);
            String theme = PreferenceManager.getDefaultSharedPreferences(this).getString(ThemeHelper.THEME_KEY, ThemeHelper.THEME_LIGHT);
            // Any stored value not matched below, including the plain light theme, shows the light
            // name.
            String sThemeName = getString(R.string.theme_name_light); // default

            if (theme.equals(getString(R.string.theme1))) // "theme1" dark
                sThemeName = getString(R.string.theme_name_dark);
            else if (theme.equals(getString(R.string.theme2))) // "theme2" auto
                sThemeName = getString(R.string.theme_name_auto);
            else if (theme.equals(getString(R.string.theme3))) // "theme3" light 2
                sThemeName = getString(R.string.theme_name_light_2);
            else if (theme.equals(getString(R.string.theme4))) // "theme4" dark 2
                sThemeName = getString(R.string.theme_name_dark_2);

            txtThemeName.setText(sThemeName);
        }
        catch(Exception e)
        {
            Globals.log(e);
        }
    }

    public void onClickFavoriteTeams(View view)
    {
        try
        {
            // Request code 0 has no handling in `onActivityResult`.
            startActivityForResult(new Intent(getApplicationContext(), FavoriteTeamsActivity.class), 0);
        }
        catch (Exception e)
        {
        }
    }

    public void onClickRemoveAds(View view)
    {
        try
        {
            // Request code 12 is checked in `onActivityResult`, where `RESULT_OK` finishes this
            // screen with result 876.
            startActivityForResult(new Intent(this, PurchaseActivity.class), 12);
        }
        catch(Exception e)
        {
        }
    }

    public void onClickNotificationsOS(View view) // for Oreo and above
    {
        try
        {
            Intent intent = new Intent();
            // This system action opens the app's own notification settings page and is meant for
            // Oreo and later.
            intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
            startActivity(intent);
        }
        catch (Exception e)
        {
            Globals.log(e);
        }
    }

    @SuppressLint("AlertDialogBuilderUsage")
    public void onClickChooseTheme(View view)
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.txtPrefGenThemeTit);

            final SharedPreferences prefTheme = PreferenceManager.getDefaultSharedPreferences(this);
            String theme = prefTheme.getString(ThemeHelper.THEME_KEY, ThemeHelper.THEME_LIGHT);
            // List indices follow theme0 to theme4: light 0, dark 1, auto 2, light 2 at 3, dark 2
            // at 4. Each check below claims the next index.
            int selectedIndex = 0; // default
            int i = 1;

            if (theme.equals(getString(R.string.theme1))) // "theme1" dark
                selectedIndex = i;
            i++;
            if (theme.equals(getString(R.string.theme2))) // "theme2" auto
                selectedIndex = i;
            i++;
            if (theme.equals(getString(R.string.theme3))) // "theme3" light 2
                selectedIndex = i;
            i++;
            if (theme.equals(getString(R.string.theme4))) // "theme4" dark 2
                    selectedIndex = i;

            // The auto theme is listed only from Android Q. Below Q the list has four entries, so
            // light 2 and dark 2 sit one place higher, and a stored auto theme shows as light.
            final boolean hasAuto = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
            // For example, below Q a stored dark 2 maps from index 4 to 3, and a stored auto theme
            // maps from 2 to 0.
            if (!hasAuto && selectedIndex >= 2)
                selectedIndex = selectedIndex == 2 ? 0 : selectedIndex - 1;

            final int finalPreviousSelectedIndex = selectedIndex;
            String[] themes = { getString(R.string.theme_name_light), getString(R.string.theme_name_dark), getString(R.string.theme_name_light_2), getString(R.string.theme_name_dark_2) };

            if (hasAuto)
                themes = new String[] { getString(R.string.theme_name_light), getString(R.string.theme_name_dark), getString(R.string.theme_name_auto), getString(R.string.theme_name_light_2), getString(R.string.theme_name_dark_2) };

            builder.setSingleChoiceItems(themes, selectedIndex, (dialog, which) ->
            {
                try
                {
                    dialog.dismiss();
                    // Tapping the already selected entry only closes the dialog.
                    if (which != finalPreviousSelectedIndex)
                    {
                        String newTheme = getString(R.string.theme0); // light
                        // Maps a shown row back to the five-theme order. For example, below Q row
                        // 2 (light 2) becomes choice 3, which is theme3.
                        int choice = (!hasAuto && which >= 2) ? which + 1 : which;

                        if (choice == 1) //dark
                            newTheme = getString(R.string.theme1);
                        else if (choice == 2) // auto
                            newTheme = getString(R.string.theme2);
                        else if (choice == 3) // light 2
                            newTheme = getString(R.string.theme3);
                        else if (choice == 4) // dark 2
                            newTheme = getString(R.string.theme4);

                        // The theme is saved synchronously and the label refreshed before the
                        // screen is relaunched with `CLEAR_TOP`, so the new instance reads the new
                        // theme.
                        prefTheme.edit().putString(ThemeHelper.THEME_KEY, newTheme).commit();
                        setupThemeName();

                        Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
                catch (Exception e)
                {
                    Globals.log(e);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) ->
            {
                try
                {
                    dialog.dismiss();
                }
                catch (Exception e)
                {
                    Globals.log(e);
                }
            });
            builder.create().show();
        }
        catch (Exception e)
        {
            Globals.log(e);
        }
    }

    public void onClickMoreApps(View view)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            startActivity(intent);
        }
        catch (Exception e)
        {
            Globals.log(e);
        }
    }

    public void onClickAdConsent(View view)
    {
        try
        {
            final Activity activity = this;
            ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
            // Consent is requested with the user flagged as not under the age of consent.
            ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();

            // The consent info update completes asynchronously. Only on success with an available
            // form does the consent screen open; errors are ignored.
            consentInformation.requestConsentInfoUpdate(this, params, () ->
            {
                try
                {
                    if (consentInformation.isConsentFormAvailable())
                        startActivityForResult(new Intent(activity, AdConsentActivity.class), AdConsentActivity.REQUEST_CODE, null);
                }
                catch (Exception e)
                {
                }
            }, (error) ->
            {
            });
        }
        catch(Exception e)
        {
            Globals.log(e);
        }
    }

    public void onClickSubscription(View view)
    {
        try
        {
            // Opens the store's subscription page for this app's product id and package.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + getString(R.string.inAppProductId) + "&package=" + getPackageName())));
        }
        catch(Exception e)
        {
            Globals.log(e);
        }
    }

    public void onClickNotificationDebug(View view)
    {
        try
        {
            startActivity(new Intent(getApplicationContext(), NotificationDebugActivity.class));
        }
        catch(Exception e)
        {
            Globals.log(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            super.onActivityResult(requestCode, resultCode, data);
            // Any return from the consent screen, whatever its result code, finishes this screen
            // with result 10. The purchase screen's return only finishes it on `RESULT_OK`.
            if (requestCode == AdConsentActivity.REQUEST_CODE)
            {
                setResult(10);
                finish();
            }
            if (requestCode == 12)
            {
                if (resultCode == RESULT_OK)
                {
                    setResult(876);
                    finish();
                }
            }
        }
        catch (Exception e)
        {
            Globals.log(e);
        }
    }

    /**
     * Same rule as in the older settings screen: pro users never need consent, and neither do
     * users whose online settings say not to ask. Otherwise any status but NOT_REQUIRED means ask,
     * and an exception yields false.
     */
    private boolean shouldAskForAdConsent()
    {
        try
        {
            if (Globals.IsPro)
                return false;

            if (Globals.getSettingsOnline(this) != null && !Globals.getSettingsOnline(this).shouldAskForConsent())
                return false;
            else
            {
                ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
                int consentStatus = consentInformation.getConsentStatus();

                return consentStatus != ConsentInformation.ConsentStatus.NOT_REQUIRED;
            }
        }
        catch (Exception e)
        {
            Globals.log(e);
            return false;
        }
    }
}
