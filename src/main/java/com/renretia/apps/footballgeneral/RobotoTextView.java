/*
 * A text view whose constructors each replace the inherited typeface with the RobotoCondensed face
 * that RobotoCreator picks for its style. The purchase screen uses it for its buttons and notices.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RobotoTextView extends AppCompatTextView {

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface((new RobotoCreator()).createFont(context, getTypeface()));
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(new RobotoCreator().createFont(context, getTypeface()));
    }

    public RobotoTextView(Context context) {
        super(context);
        setTypeface(new RobotoCreator().createFont(context, getTypeface()));
    }
}
