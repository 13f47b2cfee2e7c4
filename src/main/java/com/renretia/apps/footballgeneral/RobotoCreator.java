/*
 * Maps a typeface's style to a RobotoCondensed font file fetched through FontCache. Bold, bold
 * italic and italic each get their own file, and any other style, or a null typeface, falls back
 * to Regular.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.graphics.Typeface;

public class RobotoCreator {

    public Typeface createFont(Context context, Typeface typeface) {
        try {
            Typeface mTypeface = null;
            if (typeface != null) {
                if (typeface.getStyle() == Typeface.BOLD) {
                    mTypeface = FontCache.get(context, "RobotoCondensed-Bold.ttf");

                } else if (typeface.getStyle() == Typeface.BOLD_ITALIC) {
                    mTypeface = FontCache.get(context, "RobotoCondensed-BoldItalic.ttf");
                }

                if (typeface.getStyle() == Typeface.ITALIC) {
                    mTypeface = FontCache.get(context, "RobotoCondensed-Italic.ttf");
                }
            }
            if (mTypeface == null) {
                mTypeface = FontCache.get(context, "RobotoCondensed-Regular.ttf");
            }
            return mTypeface;
        } catch (Exception ignored) {
            return null;
        }
    }

}
