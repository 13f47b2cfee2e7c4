/*
 * Fetches text from the scores server over HTTP and keeps results in private app files, with
 * SharedPreferences holding refresh times. getFromServer reads the handler name and check string
 * from resources and passes them to getFromSpecificHandler, which builds the URL, may switch to a
 * mirror host, and decrypts most bodies. getSchedulePosition ties the two halves together: it
 * reads the cached CURRENT_ROUND file, refetches package 102 when that is empty or at least 30
 * minutes old, and writes the new value and time back. Network failures come back as an empty
 * string, not an exception.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {

    // Set by the edition's subclass; requests read the handler and check from R.string.handler and R.string.my.
    public String my;
    public String handler;
    public boolean pro;

    public int getSchedulePosition(Activity activity) {

        String currentRound = "";

        try {
            // A missing file makes openFileInput throw; the catch only logs it and leaves
            // currentRound empty, so the server is asked below.
            currentRound = readFromCacheFile(activity, "CURRENT_ROUND");
        } catch (Exception ex) {
            try {
                Globals.log(ex);
            } catch (Exception ex2) {
                Globals.log(ex2);
                return 1;
            }
        }

        try {

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
            // The default 1800001 makes a first run look stale: now minus 1800001 ms is far past
            // 1800000 ms (30 minutes), so the round is fetched.
            long timePast = sharedPref.getLong("CURRENT_ROUND_LAST_TIME", 1800001);
            long timeDiff = System.currentTimeMillis() - timePast;

            // A stamp 1,900,000 ms old triggers a refresh; one 1,000,000 ms old reuses the cache.
            if (currentRound == null || currentRound.isEmpty() || timeDiff >= 1800000) {

                String cachedRound = currentRound;
                currentRound = getFromServer(activity, "102", "");

                if (currentRound != null && !currentRound.isEmpty()) {

                    writeToCacheFile(activity, "CURRENT_ROUND", currentRound);

                    //Save time...
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // The stamp is saved only after a non-empty reply, so a failed fetch is
                    // retried on the next call.
                    editor.putLong("CURRENT_ROUND_LAST_TIME", System.currentTimeMillis());
                    editor.commit();

                    // A plain reply like "7" is returned directly; "7#..." stores 7 in
                    // Globals.CurrentRound and falls through to return it.
                    if (!currentRound.contains("#")) {
                        return Integer.parseInt(currentRound);
                    } else {
                        Globals.CurrentRound = Integer.parseInt(currentRound.split("#")[0]);
                    }
                } else if (cachedRound != null && !cachedRound.isEmpty()) {
                    // A failed fetch keeps the cached round, however old.
                    return Integer.parseInt(cachedRound.split("#")[0]);
                }

            } else {

                if (!currentRound.contains("#")) {
                    return Integer.parseInt(currentRound);
                } else {
                    Globals.CurrentRound = Integer.parseInt(currentRound.split("#")[0]);
                }

            }

            // Reached when the value held "#", or when the fetch returned empty with nothing cached.
            // In the empty case this returns whatever Globals.CurrentRound already held.
            return Globals.CurrentRound;


        } catch (Exception ex) {
            // Any parse failure, such as a non-numeric reply, ends here and gives round 1.
            Globals.log(ex);
            return 1;
        }

    }

    /**
     * Returns the body, decrypted unless exempt, or "" on a non-200 status or any exception.
     * additionalParameters is appended as is, so it must bring its own leading "&".
     */
    public String getFromSpecificHandler(Context context, String handlerName, String myCheck, String packageId, String additionalParameters) {
        try {

            String fullUrl = "https://scores-server.example/" + handlerName + ".ashx?myCheck=" + myCheck + "&packageid=" + packageId + additionalParameters + "&oa=1";

            // The host is swapped and "Handler.ashx" becomes "HandlerPerform.ashx"; that rename
            // only matches when handlerName ends in "Handler".
            if (Globals.getSettingsOnline(context) != null && Globals.getSettingsOnline(context).useMirrorServer() && Globals.getSettingsOnline(context).getMirrorPackages().contains(packageId)) {
                fullUrl = fullUrl.replace("scores-server.example", Globals.getSettingsOnline(context).getMirrorServer()).replace("Handler.ashx", "HandlerPerform.ashx");
            }

            // Every package except 998 waits 100 ms before its request.
            if (!packageId.equals("998")){
                Thread.sleep(100);
            }

            Globals.log(packageId + "     " + fullUrl);

            StringBuilder result = new StringBuilder();
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(fullUrl).openConnection();

            // The 5 s limit covers opening the connection; getResponseCode then sends the request.
            urlConnection.setConnectTimeout(5000);

            int responseCode = urlConnection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();

                // Empty bodies, bodies already starting with "[{", and packages 12, 40, 41 and 998
                // are returned as received; all others go through Globals.decrypt.
                if (!result.toString().isEmpty() && !result.toString().startsWith("[{") && !packageId.equals("12") && !packageId.equals("40") && !packageId.equals("41") && !packageId.equals("998")) {
                    result = new StringBuilder(Globals.decrypt(result.toString()));
                }

            }

            urlConnection.disconnect();
            return result.toString();

        } catch (Exception ex) {
            Globals.log(ex);
        }
        return "";
    }

    public String getFromServer(Context activity, String packageId, String additionalParameters) {
        try {
            // These locals shadow the handler and my fields, so the values used come from
            // resources.
            String handler = activity.getString(R.string.handler);
            String myCheck = activity.getString(R.string.my);
            return getFromSpecificHandler(activity, handler, myCheck, packageId, additionalParameters);
        } catch (Exception ex) {
            Globals.log(ex);
        }
        return "";
    }

    /**
     * Overwrites the named private file in UTF-8 and lets errors reach the caller; writing "live"
     * also stamps LIVE_LAST_TIME.
     */
    public void writeToCacheFile(Context context, String path, String content) throws Exception {
        try (OutputStreamWriter os = new OutputStreamWriter(context.openFileOutput(path,
                Context.MODE_PRIVATE), "utf8")) {
            os.write(content, 0, content.length());
        }
        if (path.equals("live")) {

            //Save time...
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("LIVE_LAST_TIME", System.currentTimeMillis());
            editor.commit();

        }
    }

    /**
     * Reads the whole file in 128-character UTF-8 chunks; a missing file throws, which
     * getSchedulePosition treats as no cache.
     */
    public String readFromCacheFile(Context context, String path) throws Exception {
        InputStream inputStream = context.openFileInput(path);
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf8");
        int charRead;
        char[] inputBuffer = new char[128];
        StringBuilder s = new StringBuilder();

        while ((charRead = inputStreamReader.read(inputBuffer, 0, 128)) > 0) {
            s.append(new String(inputBuffer, 0, charRead));
        }
        inputStreamReader.close();
        return s.toString();
    }

    /**
     * Checks existence by opening and closing the file; any exception counts as absent.
     */
    public static boolean fileExists(Context context, String path) {
        try {
            context.openFileInput(path).close();
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

}
