/*
 * Gives a text view an endless pulsing text color. The color runs from white to a yellow color
 * resource over three seconds, runs back, and repeats indefinitely. Any exception is logged
 * through Globals instead of being thrown.
 */
package com.renretia.apps.footballgeneral;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class AnimationsHelper {

        public static void animTextColor(Context context, TextView textView){
            try
            {
                //clear animation
                textView.clearAnimation();

                int colorStart = ContextCompat.getColor(context, android.R.color.white);
                int colorEnd = ContextCompat.getColor(context, R.color.light_colorMyYellow);

                ObjectAnimator colorAnimator = ObjectAnimator.ofInt(textView,
                        "textColor", new int[] { colorStart, colorEnd });

                colorAnimator.setRepeatMode(ValueAnimator.REVERSE);
                colorAnimator.setRepeatCount(ValueAnimator.INFINITE);
                colorAnimator.setDuration(3000);
                // Without the ARGB evaluator, the int animator would step through the packed color
                // value as a plain number, producing unrelated hues between the two end colors.
                colorAnimator.setEvaluator(new ArgbEvaluator());
                colorAnimator.start();
            } catch (Exception e) {
                Globals.log(e);
            }
        }

}
