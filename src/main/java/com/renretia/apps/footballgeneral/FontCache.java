package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the assets folder fonts/, each loaded once; null when the font cannot be loaded.
 */
public class FontCache {

    private static final Map<String, Typeface> fonts = new HashMap<>();

    /**
     * A font that fails to load is not stored, so every later call tries the asset again and
     * returns null while it still fails.
     */
    public static synchronized Typeface get(Context context, String assetFileName) {
        Typeface typeface = fonts.get(assetFileName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + assetFileName);
                fonts.put(assetFileName, typeface);
            } catch (Exception e) {
                Globals.log(e);
            }
        }
        return typeface;
    }
}
