/*
 * A check box whose three constructors each replace the typeface that AppCompatCheckBox resolved
 * with the matching RobotoCondensed face from RobotoCreator, keeping the bold or italic style set
 * in layout attributes.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Use this check box to have a dynamic selection of Roboto font
 */
public class RobotoCheckBox extends AppCompatCheckBox {

    public RobotoCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface((new RobotoCreator()).createFont(context, getTypeface()));
    }

    public RobotoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(new RobotoCreator().createFont(context, getTypeface()));
    }

    public RobotoCheckBox(Context context) {
        super(context);
        setTypeface(new RobotoCreator().createFont(context, getTypeface()));
    }
}
