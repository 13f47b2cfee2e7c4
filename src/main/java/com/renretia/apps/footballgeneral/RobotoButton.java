/*
 * A button whose constructors each swap the typeface resolved by AppCompatButton for the
 * RobotoCondensed face that RobotoCreator picks for its style, so bold or italic set in layout
 * attributes still applies.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Use this button to have a dynamic selection of Roboto font
 */
public class RobotoButton extends AppCompatButton {

    public RobotoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface((new RobotoCreator()).createFont(context, getTypeface()));
    }

    public RobotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(new RobotoCreator().createFont(context, getTypeface()));
    }

    public RobotoButton(Context context) {
        super(context);
        setTypeface(new RobotoCreator().createFont(context, getTypeface()));
    }
}
