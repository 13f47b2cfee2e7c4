/*
 * Static helpers for private app files and raw resources that log or swallow errors instead of
 * throwing them.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtilities {

    /**
     * Any failure, a missing file included, returns "", so an absent file and an empty one look
     * the same to callers such as addTeamLogos.
     */
    public static String readFromCacheFile(Context context, String cacheGuid) {
        try {

            InputStream inputStream = context.openFileInput(cacheGuid);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf8");

            int charRead;
            char[] inputBuffer = new char[128];
            StringBuffer s = new StringBuffer();

            while ((charRead = inputStreamReader.read(inputBuffer, 0, 128)) > 0) {
                s.append(new String(inputBuffer, 0, charRead));
            }
            inputStreamReader.close();

            return s.toString();

        } catch (Exception ex) {
            return "";
        }

    }

    /**
     * Overwrites the file in UTF-8; failures are only logged.
     */
    public static void writeToCacheFile(Context context, String cacheGuid, String cacheText) {
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(cacheGuid, Context.MODE_PRIVATE), "utf8")) {

            outputStreamWriter.write(cacheText, 0, cacheText.length());

        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    /**
     * Reads the resource in one read call into a buffer sized by available(), copies it through a
     * ByteArrayOutputStream, and returns null after logging any exception.
     */
    public static byte[] readFileFromRawDirectory(Context context, int resourceId) {

        try {
            InputStream stream = context.getResources().openRawResource(resourceId);
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            byteStream.write(buffer);
            byteStream.close();
            stream.close();
            return byteStream.toByteArray();
        } catch (Exception ex) {
            Globals.log(ex);
        }
        return null;

    }
}
