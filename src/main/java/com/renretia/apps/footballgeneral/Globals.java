/*
 * Holds the app's process-wide static state (feature toggles, ad and billing flags, date patterns,
 * ad unit IDs and a cached SettingsOnline) next to stateless helpers used across screens. Match
 * times arrive as "ddMMyyyyHHmm" strings in GMT; the conversion methods parse them and format them
 * in the device zone using the mutable pattern fields, while the time-difference methods compare
 * them with the current GMT time. getSettingsOnline lazily builds settings from saved preferences
 * until SetSettingsOnline replaces them with parsed JSON and writes selected values back. The
 * remaining helpers cover AES text encryption, a root check, locale strings, dp conversion and
 * SHA-256 hashing.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.SettingsOnline;
import com.renretia.apps.footballgeneral.contracts.TeamItem;
import com.renretia.utils.Base64;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Globals
{
    public static MyPopup CurrentPopup;
    public static InterstitialAd InterstitialAdMob;
    public static final String LOG_TAG = "SAMPLESOFT_FOOTBALL";
    public static Boolean UseCup = true;
    public static Boolean UseEuro = true;
    public static Boolean UseInternational = true;
    public static Boolean UseExtendedTop = true;
    public static Boolean UseAssist = true;
    public static Boolean UseTeamInfoOnStandingsPopup = true;
    public static Boolean Is24HourFormat = true;
    public static int CurrentRound = 1;

    /**
     * Cache shared by getSettingsOnline and SetSettingsOnline; it stays null until one of them
     * assigns it.
     */
    private static SettingsOnline	                    settingsOnline;

    public static boolean                               IsPro = false;
    public static boolean                               InAppBillingAvailable = false;
    public static boolean                               HasSettingForPushLineup = false;
    public static boolean                               MobileAdsInitialized = false;
    public static boolean                               SetupBannerCalled = false;
    public static boolean                               BannerLoaded = false;
    public static boolean                               SetupNativeAdsCalled = false;
    public static boolean                               FromNotification = false;
    public static Map<String, TeamItem>                 NewTeamNames = new HashMap<>();
    public static boolean                               PendingStandingsPullLiga = false;
    public static boolean                               UseSubsAndLineupOnOldPopup = true;
    public static boolean                               BackFromRateDialog = false;

    /**
     * Date and time patterns read on every call to getSimpleDateFormatShort and
     * getSimpleDateFormatLong, so changing them affects all later formatting.
     */
    public static String                                MyLocaleDatePatternShort = "dd.MM.yyyy";
    public static String                                MyLocaleDatePatternLong = "dd. MMMM";
    public static String                                MyLocaleTimePattern = "HH:mm";

    /* AdMob related */
    public static String                                AdMobBannerHighFillID = "";
    public static String                                AdMobBannerHighEcpmID = "";
    public static String                                AdMobInterstitialID = "";
    public static String                                AdMobRvID = "";
    public static String                                AdMobNativePopupKey = "";
    public static String                                AdViewBannerMatchDetailsID = "";

    /**
     * Runs a chain of callbacks: the billing check finishes first, then, only for non-pro users,
     * the remove-ads views may be shown and the consent check runs before MobileAds is
     * initialised. IsPro is read only inside the billing callback, after the check has completed.
     * Each stage catches and logs its own exceptions so one failure does not stop the outer
     * callback.
     */
    public static void initializeMobileAds(final Activity activity)
    {
        try
        {
            InAppPurchaseHelper helper = new InAppPurchaseHelper(activity);
            helper.checkAtAppResume(activity, () -> {
                try
                {
                    // The helper is released as soon as its result is known; nothing later in the
                    // chain uses it.
                    helper.destroy();
                    if (!IsPro)
                    {
                        if (Globals.InAppBillingAvailable)
                        {
                            // View changes must run on the UI thread because this callback may
                            // arrive on another thread.
                            activity.runOnUiThread(() -> {
                                try
                                {
                                    activity.findViewById(R.id.rlRemoveAds).setVisibility(View.VISIBLE);
                                    activity.findViewById(R.id.tvTryForFree).setVisibility(View.VISIBLE);
                                }
                                catch (Exception e)
                                {
                                    Globals.log(e);
                                }
                            });
                        }
                        AdHelper adHelper = new AdHelper();
                        adHelper.checkForAdConsent(activity, () -> {
                            try
                            {
                                MobileAds.initialize(activity, initializationStatus -> {
                                    try
                                    {
                                        // Set only when initialisation reports completion, so
                                        // other code can test it before requesting ads.
                                        Globals.MobileAdsInitialized = true;
                                    }
                                    catch (Exception e)
                                    {
                                        Globals.log(e);
                                    }
                                });
                                // Runs right after the initialize call returns, without waiting
                                // for the initialisation callback.
                                GUIContentHelper.checkForTeamNotificationsFirstTime(activity);
                            }
                            catch (Exception e)
                            {
                                Globals.log(e);
                            }
                        });
                    }
                }
                catch (Exception e)
                {
                    Globals.log(e);
                }
            });
        }
        catch (Exception e)
        {
            Globals.log(e);
        }
    }

	/**
	 * Lazily creates settings from preferences when nothing has been loaded yet; the rounds
	 * default to "0" and the logo flag is raised only when the saved SHOW_LOGO value is true.
	 */
	public static SettingsOnline getSettingsOnline(Context context)
	{
		if (Globals.settingsOnline == null)
		{
            Globals.settingsOnline = new SettingsOnline();

            //set saved preferences for logo
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            boolean showLogoPref = sharedPref.getBoolean("SHOW_LOGO", false);
            if (showLogoPref)
                Globals.settingsOnline.setShowLogo(true);

            //set saved preferences for selected round
            String selectedRoundChampionsLeague = sharedPref.getString("CURRENT_ROUND_CL", "0");
            String selectedRoundEuropeLeague = sharedPref.getString("CURRENT_ROUND_EL", "0");
            Globals.settingsOnline.cl = selectedRoundChampionsLeague;
            Globals.settingsOnline.el = selectedRoundEuropeLeague;
        }

		return Globals.settingsOnline;
	}

	/**
	 * Replaces the cached settings with the JSON content and keeps preferences in step. A saved
	 * SHOW_LOGO of true always overrides the parsed value, while a parsed true is persisted when
	 * the preference is false. If Gson yields null, for example on empty input, the following
	 * access throws and is swallowed, leaving the cache null so the next getSettingsOnline call
	 * rebuilds it from preferences.
	 */
	public static void SetSettingsOnline(String settings, Activity activity)
	{
	    try
        {
            Gson gson = new Gson();
            Type SettingsOnlineType = new TypeToken<SettingsOnline>() {
            }.getType();
            Globals.settingsOnline = gson.fromJson(settings, SettingsOnlineType);

            //update show logo settings
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
            boolean showLogoPref = sharedPref.getBoolean("SHOW_LOGO", false);
            if (showLogoPref)
            {
                //user has logo setting from before, will be kept
                Globals.settingsOnline.setShowLogo(true);
            }
            else if (Globals.settingsOnline.showTeamLogos())
            {
                //user has no logo setting from before. will be set to true
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("SHOW_LOGO", true);
                editor.commit();
            }

            // The activity is asked to finish, but the round values below are still written,
            // because finish does not stop this method.
            if (Globals.isDeviceRooted() && Globals.settingsOnline.exitRooted())
                activity.finish();

            //update selected round settings
            SharedPreferences.Editor edit = sharedPref.edit();
            edit.putString("CURRENT_ROUND_CL", Globals.settingsOnline.cl);
            edit.putString("CURRENT_ROUND_EL", Globals.settingsOnline.el);
            edit.commit();
        }
	    catch (Exception e)
        {
            //ignore
        }
	}

	/**
	 * Strings longer than eight characters are treated as GMT date-times and may move to another
	 * day in the device zone, e.g. a time of 2330 on a UTC+2 device formats as the next day.
	 * Returns "" on null or unparsable input.
	 */
	public static String convertUtcMatchDateToPhoneTimeZone_Short(String utcDate)
	{
		try
		{
            SimpleDateFormat formatFrom = utcDate.length() > 8
                    ? new SimpleDateFormat("ddMMyyyyHHmm")
                    : new SimpleDateFormat("ddMMyyyy");
            // A date without a time is the same day everywhere; only a time is converted.
            if (utcDate.length() > 8)
                formatFrom.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = formatFrom.parse(utcDate);

            DateFormat sdfShort = getSimpleDateFormatShort();
            return sdfShort.format(date);
        }
		catch (Exception ex)
		{
		    //ignore
		}

		return "";
	}

	/**
	 * Returns the parsed instant, or null after logging when the text does not match
	 * "ddMMyyyyHHmm".
	 */
	public static Date convertUtcMatchTimeToPhoneTimeZone_Long_AsDate(String utcDateTime)
	{
	    try
        {
            SimpleDateFormat formatFrom = new SimpleDateFormat("ddMMyyyyHHmm");
            formatFrom.setTimeZone(TimeZone.getTimeZone("GMT"));
            return formatFrom.parse(utcDateTime);
        }
	    catch (Exception e)
        {
            Globals.log(e);
            return null;
        }
    }

	/**
	 * Same parsing as the _AsDate variant, but formats with the long weekday pattern and returns
	 * "" on failure.
	 */
	public static String convertUtcMatchTimeToPhoneTimeZone_Long(String utcDateTime)
	{
	    try
        {
            SimpleDateFormat formatFrom = new SimpleDateFormat("ddMMyyyyHHmm");
            formatFrom.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = formatFrom.parse(utcDateTime);

            DateFormat sdfLong = getSimpleDateFormatLong();
            return sdfLong.format(date);
        }
	    catch (Exception ex)
        {
            //ignore
        }

        return "";
    }
	
	/**
	 * A new formatter is built on each call, so callers never share one SimpleDateFormat instance.
	 */
	public static DateFormat getSimpleDateFormatShort()
	{
        String pattern = Globals.MyLocaleDatePatternShort;
        return new SimpleDateFormat(pattern, Locale.getDefault());
	}
	
	/**
	 * With the default patterns this yields "EEEE, dd. MMMM HH:mm", i.e. weekday name, day, month
	 * name and time; the long pattern is trimmed so exactly one space separates it from the time.
	 */
	public static DateFormat getSimpleDateFormatLong()
	{
        String out = "EEEE, ";
        String pattern = Globals.MyLocaleDatePatternLong;
        out += pattern.trim() + " ";
        out += Globals.MyLocaleTimePattern;
        return new SimpleDateFormat(out , Locale.getDefault());
	}
	
	/**
	 * Positive results mean the match time lies in the past. Both calendars are built from digit
	 * strings in the same default zone, so the GMT now string and the GMT match string compare
	 * correctly. Division truncates toward zero: 90 seconds give 1 and -90 seconds give -1. A
	 * matchTime shorter than 12 digits makes convertStringToCalendar return null, and the
	 * subtraction then throws.
	 */
	public static long getTimeDiffInMinutes(String matchTime)
	{
		Calendar cal = getUtcTimeAsCalendarMinutes();
		Calendar matchTimeCal = convertStringToCalendar(matchTime);
		long diff = cal.getTimeInMillis() - matchTimeCal.getTimeInMillis();
		long diffSeconds = diff / 1000;
		long diffMinutes = diffSeconds / 60;
		
		return diffMinutes;
	}

    /**
     * Like getTimeDiffInMinutes but the current time keeps its seconds; the match string normally
     * has none, so it counts from the start of its minute.
     */
    public static long getTimeDiffInSeconds(String matchTime)
    {
        Calendar cal = getUtcTimeAsCalendarSeconds();
        Calendar matchTimeCal = convertStringToCalendar(matchTime);
        long diff = cal.getTimeInMillis() - matchTimeCal.getTimeInMillis();
        long diffSeconds = diff / 1000;

        return diffSeconds;
    }

    /**
     * Formats the current moment in GMT and reparses the digits, so the result is comparable with
     * match strings parsed by convertStringToCalendar.
     */
    private static Calendar getUtcTimeAsCalendarMinutes()
	{
		SimpleDateFormat fmt = new SimpleDateFormat("ddMMyyyyHHmm");
		fmt.setTimeZone(TimeZone.getTimeZone("gmt"));
		return convertStringToCalendar(fmt.format(new Date()));
	}
    private static Calendar getUtcTimeAsCalendarSeconds()
    {
        SimpleDateFormat fmt = new SimpleDateFormat("ddMMyyyyHHmmss");
        fmt.setTimeZone(TimeZone.getTimeZone("gmt"));
        return convertStringToCalendar(fmt.format(new Date()));
    }
	
	public static String getUtcTimeAsShortString()
	{
		SimpleDateFormat fmt = new SimpleDateFormat("ddMMyyyyHHmm");
		fmt.setTimeZone(TimeZone.getTimeZone("gmt"));
		return fmt.format(new Date());
	}
	
	/**
	 * For strings whose month digits are already zero-based, as GregorianCalendar expects.
	 */
	public static Calendar convertStringToCalendarNoSubtractMonth(String date)
	{
        return convertStringToCalendar(date, 0);
    }

    /**
     * Subtracts one from the month because GregorianCalendar months start at 0: month digits 03
     * become month 2, which is March.
     */
    public static Calendar convertStringToCalendar(String date)
    {
        return convertStringToCalendar(date, 1);
    }

	/**
	 * Expects at least 12 digits in ddMMyyyyHHmm order, with optional seconds at positions 12 and
	 * 13; returns null on short or non-numeric input. The fields are read in the default zone, not
	 * GMT.
	 */
	private static Calendar convertStringToCalendar(String date, int monthCorrection)
    {
	    try
        {
            int year = Integer.parseInt(date.substring(4, 8));
            int month = Integer.parseInt(date.substring(2, 4)) - monthCorrection;
            int day = Integer.parseInt(date.substring(0, 2));
            int hour = Integer.parseInt(date.substring(8, 10));
            int minute = Integer.parseInt(date.substring(10, 12));

            if (date.length() >= 14)
            {
                int seconds = Integer.parseInt(date.substring(12, 14));
                return new GregorianCalendar(year, month, day, hour, minute, seconds);
            }
            else
                return new GregorianCalendar(year, month, day, hour, minute);
        }
	    catch (Exception ex)
        {
            return null;
        }
    }
	
	//region encrypt / decrypt
	
	public static String encrypt(String plainText) throws Exception
	{
	    // The key bytes come from a constant string copied into a 16-byte array, cut off after 16
	    // bytes or zero-filled when shorter; the same array serves as the IV, so decrypt must
	    // build it identically.
	    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	    
	    byte[] key = new byte[16];
	    byte[] temp = "ENCRYPTION_KEY".getBytes("UTF-8");
	    
	    System.arraycopy(temp, 0, key, 0, temp.length <= key.length ? temp.length : key.length);
	    
	    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
		return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), 0);
	}
	
	/**
	 * Any failure, such as input that is not Base64 or not valid ciphertext, returns the input
	 * unchanged, so plain text passes through.
	 */
	public static String decrypt(String cryptedText) throws Exception
	{
		try
		{
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			byte[] key = new byte[16];
			byte[] temp = "ENCRYPTION_KEY".getBytes("UTF-8");

			System.arraycopy(temp, 0, key, 0, temp.length <= key.length ? temp.length : key.length);

			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));

			byte[] result = cipher.doFinal(Base64.decode(cryptedText, 0));
			return new String(result, "UTF-8");
		}
		catch (Exception ex)
		{
			return cryptedText;
		}
	}
	
	//endregion
	
	/*
	 * Root check: looks for the su binary in common locations
	 */
	
	public static boolean isDeviceRooted()
	{
		return findBinary("su");
	}
	
	/**
	 * Checks each directory in turn and stops at the first match; an exception during the scan
	 * leaves the result false unless a match was already found.
	 */
	private static boolean findBinary(String binaryName) 
	{
	    boolean found = false;

	    try
	    {
	    	String[] places = { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", 
		        "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };

		    for (String where : places ) 
		    {
		        if ( new File( where + binaryName ).exists() ) 
		        {
		            found = true;
		            break;
		        }
		    }
	    }
	    catch (Exception ex)
        {
            //ignore
        }

	    return found;
	}
	
	/*
	 * LANGUAGE HELPER
	*/

    public static String getLanguage()
    {
        try
        {
            return Locale.getDefault().toString();
        }
        catch (Exception e)
        {
            Globals.log(e);
            return "";
        }
    }

    /**
     * Keeps only the first two characters of the locale string, e.g. "en_US" becomes "en"; shorter
     * strings are returned as they are.
     */
    public static String getLanguageShort()
    {
        try
        {
            String lang = Locale.getDefault().toString();
            if (lang.length() > 2)
                lang = lang.substring(0,2);
            return lang;
        }
        catch (Exception e)
        {
            Globals.log(e);
            return "";
        }
    }

    /**
     * The calendar's zone does not change the instant, and the formatter uses the device zone, so
     * the result is the device offset, e.g. "+0100".
     */
    public static String getOffsetFromUTC()
    {
        try
        {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
            Date currentLocalTime = calendar.getTime();
            DateFormat date = new SimpleDateFormat("Z");
            return date.format(currentLocalTime);
        }
        catch (Exception e)
        {
            Globals.log(e);
        }

        return "";
    }

    public static float convertDpToPixel(float dp, Context context) 
    {
        float px;
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density: 16 dp on a 480 dpi screen gives 16 × 3 = 48 px.
        px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Null and empty strings are returned unchanged; otherwise only the first character is
     * upper-cased with the default locale, e.g. "abc" gives "Abc".
     */
    public static String firstCharToUpper(String s)
    {
         try
         {
            if(s != null && s.length() > 0)
            {
                String firstLetter = s.substring(0, 1);
                String restLetters = s.substring(1);
                return firstLetter.toUpperCase() + restLetters;
            }
        }
        catch (Exception e)
        {
            // ignore
        }
        return s;
    }

    public static void log(Exception e)
    {
    }
    public static void log(String s)
    {
    }

    /**
     * Returns 64 lowercase hex characters for the SHA-256 digest of the UTF-8 bytes, or "" when
     * the input is null.
     */
    public static String calcHash(String in)
    {
        try
        {
            byte[] bytesToHash = in.getBytes(StandardCharsets.UTF_8);
            byte[] theDigest = MessageDigest.getInstance("SHA-256").digest(bytesToHash);
            return bytesToHex(theDigest);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    private static String bytesToHex(byte[] in)
    {
        try
        {
            final StringBuilder builder = new StringBuilder();
            for(byte b : in)
                builder.append(String.format("%02x", b));

            return builder.toString();
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Uses the device zone and a "yyyyMMdd" layout, so the strings sort in calendar order.
     */
    public static String currentDateAsString()
    {
        try
        {
            Date currentTime = Calendar.getInstance().getTime();
            String format = "yyyyMMdd";
            SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
            return df.format(currentTime);
        }
        catch (Exception e)
        {
            return "";
        }
    }
}
