/*
 * Builds a preference screen from a resource and adds entries at runtime: favourite teams, rating,
 * more apps and privacy or ad consent. It also shows a version line. While resumed, the activity
 * listens for shared-preference changes. A theme change refreshes the theme summary, applies the
 * theme and relaunches this screen. The listener is registered in `onResume` and removed in
 * `onPause`, so changes are only handled while the screen is in front.
 */
package com.renretia.apps.footballgeneral;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Intent extra key set to true when the consent screen is opened from this screen.
     */
    public final static String FROM_OLD_SETTINGS = "FROM_OLD_SETTINGS";

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // Must run first: each `findPreference` call below, including the one in
            // `setSummaryForTheme`, finds nothing until the resource is loaded.
            addPreferencesFromResource(R.layout.new_preferences);
            ThemeHelper.setThemeOnActivity(this);
            setSummaryForTheme();

            getListView().setBackgroundColor(GUIGeneralHelper.getColorFromAttr(this, R.attr.theme4));

            // Package info supplies both the package name for the rating link and the version
            // fields for the summary line.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            PreferenceCategory catCommonOS = (PreferenceCategory) findPreference("settings_category_os");
            PreferenceCategory catInfo = (PreferenceCategory) findPreference("pref_group_diverse");

            Preference prefLiveMulti = new Preference(this);

            prefLiveMulti.setTitle(getText(R.string.txtPrefLiveMultiTit));
            prefLiveMulti.setSummary(getText(R.string.txtPrefLiveMultiSum));

            Intent intent = new Intent(this, FavoriteTeamsActivity.class);

            prefLiveMulti.setIntent(intent);
            catCommonOS.addPreference(prefLiveMulti);

            Preference prefRate = new Preference(this);

            prefRate.setTitle(getText(R.string.rta_dialog_title));
            prefRate.setSummary(getText(R.string.rta_dialog_message));

            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + pInfo.packageName);
            Intent intentUrl = new Intent(Intent.ACTION_VIEW, uri);

            prefRate.setIntent(intentUrl);
            catInfo.addPreference(prefRate);

            Preference prefMoreApps = new Preference(this);

            prefMoreApps.setTitle(getText(R.string.more_apps_title));
            prefMoreApps.setSummary(getText(R.string.more_apps_summary));

            Uri uri2 = Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
            Intent intentUrl2 = new Intent(Intent.ACTION_VIEW, uri2);

            prefMoreApps.setIntent(intentUrl2);
            catInfo.addPreference(prefMoreApps);

            // When consent may be needed, the privacy entry opens the consent activity. Otherwise
            // it opens an external policy page whose query carries the pro flag and the UI
            // language. For example, a non-pro user with an English locale gets ip=false&l=en.
            if (shouldAskForAdConsent())
            {
                Preference prefPrivacy = new Preference(this);

                prefPrivacy.setTitle(getText(R.string.cookie_lort_privacy));
                prefPrivacy.setSummary(getText(R.string.cookie_lort_link));

                Intent intentAdConsent = new Intent(this, AdConsentActivity.class);

                intentAdConsent.putExtra(FROM_OLD_SETTINGS, true);
                prefPrivacy.setIntent(intentAdConsent);

                catInfo.addPreference(prefPrivacy);
            }
            else
            {
                Preference prefPrivacy = new Preference(this);

                prefPrivacy.setTitle(getText(R.string.cookie_lort_privacy));
                prefPrivacy.setSummary(getText(R.string.cookie_lort_link));

                Uri uri3 = Uri.parse("https://vendor.example/policies/footballandroid.aspx?ip=" + (Globals.IsPro ? "true" : "false") + "&l=" + getResources().getConfiguration().locale.getLanguage());
                Intent intentUrl3 = new Intent(Intent.ACTION_VIEW, uri3);

                prefPrivacy.setIntent(intentUrl3);
                catInfo.addPreference(prefPrivacy);
            }

            // Below Android O, tapping the OS category opens this app's system details page. If
            // building the intent fails, the category simply keeps no intent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            {
                try
                {
                    String packageName = getPackageName();
                    Intent intentApp = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));

                    intentApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    catCommonOS.setIntent(intentApp);
                }
                catch (Exception e)
                {
                }
            }

            DisplayMetrics metrics = new DisplayMetrics();

            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            Preference about = findPreference("settings_version");
            int whichDimens = getResources().getInteger(R.integer.test_whichDimens);

            // The summary reads versionName.versionCode, density and a dimension-set number. For
            // example, version "2.1", code 45, 420 dpi and dimension set 3 give "2.1.45 (420 dpi)
            // - 3".
            about.setSummary(pInfo.versionName + "." + pInfo.versionCode + " (" + metrics.densityDpi + " dpi) - " + whichDimens);
        }
        catch (Exception e)
        {
            Globals.log(e);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume()
    {
        try
        {
            super.onResume();
            // Paired with the unregister in `onPause`, so theme changes are only acted on while
            // this screen is visible.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }
        catch (Exception e)
        {
            Globals.log(e);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause()
    {
        try
        {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }
        catch (Exception e)
        {
            Globals.log(e);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        try
        {
            // Only the theme key triggers work; changes to every other key are ignored.
            if (key.equals(ThemeHelper.THEME_KEY))
            {
                setSummaryForTheme();
                // An unset theme falls back to the light theme.
                ThemeHelper.setThemeSettings(this, sharedPreferences.getString(ThemeHelper.THEME_KEY, ThemeHelper.THEME_LIGHT));

                Intent intent = new Intent(getApplicationContext(), Settings.class);

                // Relaunching with `CLEAR_TOP` finishes this instance and everything above it,
                // then creates a fresh one. The new theme therefore takes effect on a newly built
                // screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
        catch (Exception e)
        {
            Globals.log(e);
        }
    }

    /**
     * Pro users never need consent. Neither do users whose online settings exist and say not to
     * ask. Otherwise, any consent status other than NOT_REQUIRED, including an unknown one, counts
     * as needing consent. An exception yields false.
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

    private void setSummaryForTheme()
    {
        try
        {
            SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            ListPreference listPrefTheme = (ListPreference) findPreference(ThemeHelper.THEME_KEY);

            // An unknown stored value gives index -1, and the summary is then left as it was.
            int entryIndex = listPrefTheme.findIndexOfValue(myPrefs.getString(listPrefTheme.getKey(), ThemeHelper.THEME_LIGHT));

            if (entryIndex >= 0)
                listPrefTheme.setSummary(listPrefTheme.getEntries()[entryIndex]);
        }
        catch (Exception e)
        {
            Globals.log(e);
        }
    }
}
