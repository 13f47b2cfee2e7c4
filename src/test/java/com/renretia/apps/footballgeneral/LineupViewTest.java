/*
 * Runs under Robolectric with native graphics, so Paint.measureText uses real font metrics. The
 * test draws a LineupView into a Canvas subclass that records where the coach label's text ends,
 * then compares that end with the view's width less its margins.
 */
package com.renretia.apps.footballgeneral;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.gson.Gson;
import com.renretia.apps.footballgeneral.contracts.Lineup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** The pitch drawing's role labels, measured with real fonts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineupViewTest {

    @Test
    public void aRoleLabelEndsOneMarginInsideTheSubstitutesWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every player list is empty and only a coach is set, so the coach's role label is among
        // the texts drawn.
        String team = "{\"defenders\":[],\"midfielders\":[],\"forwarders\":[],\"substitutions\":[],\"coach\":{\"personName\":\"Carl Coach\"}}";
        Lineup lineup = new Gson().fromJson("{\"teamHome\":" + team + ",\"teamAway\":" + team + "}", Lineup.class);
        LineupView pitch = new LineupView(activity, 320, 480, 300, 0, lineup, new ArrayList<>(), "Home", "Away", true);

        float[] labelEnd = new float[1];
        // Drawing into a bitmap is needed only so that the overridden drawText receives the calls;
        // the bitmap's pixels are never checked.
        pitch.draw(new Canvas(Bitmap.createBitmap(320, 780, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (text.equals(activity.getString(R.string.txtLineupTypeCOACH)))
                    labelEnd[0] = x + paint.measureText(text);
            }
        });

        // The substitutes' width is the view's less four margins.
        int margin = activity.getResources().getDimensionPixelOffset(R.dimen.ElementMargin);
        // The expected end is 320 less four margins for the substitutes' width, less one more
        // margin. With a margin of 8 px it would be 280. The tolerance of 0.5 px allows for
        // rounding in the font metrics.
        assertEquals(320 - 5 * margin, labelEnd[0], 0.5f);
    }
}
