/*
 * ArrayAdapter for a spinner of strings that shows each item in upper case. getView draws the
 * closed spinner as a rounded picker whose background, text colour and arrow tint depend on the
 * spinnerActive flag given at construction. getDropDownView draws the open list rows from a
 * separate layout in the theme's spinner font colour. Both read text from the same list passed to
 * the superclass.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import java.util.List;

public class CLELSpinnerAdapter extends ArrayAdapter<String> {
    private List<String> _items;
    private Activity _activity;
    private boolean _spinnerActive;

    public CLELSpinnerAdapter(Activity activity, List<String> items, boolean spinnerActive) {
        super(activity, R.layout.spinner_item, items);
        this._items = items;
        this._activity = activity;
        this._spinnerActive = spinnerActive;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        try {
            // A recycled row is reused; only a null view inflates spinner_item.
            final View myView = view == null ? this._activity.getLayoutInflater().inflate(R.layout.spinner_item, parent, false) : view;
            TextView t = (TextView) myView.findViewById(R.id.tvSpinnerText);
            t.setTextColor(GUIGeneralHelper.getColorFromAttr(this._activity, R.attr.font_color_on_spinner));
            // toUpperCase uses the device's default locale, so the shown text can differ by
            // locale.
            t.setText(this._items.get(position).toUpperCase());
            return myView;
        } catch (Exception e) {
            // Any exception, such as a position outside the list, returns null instead of a row.
            return null;
        }
    }

    @Override
    public String getItem(int position) {
        try {
            return this._items.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        try {
            // Inflated with no parent, so the root's layout params from the XML are not applied.
            final View myView = view == null ? this._activity.getLayoutInflater().inflate(R.layout.spinner_picker, null) : view;
            TextView t = (TextView) myView.findViewById(R.id.tvSpinnerText);
            AppCompatImageView arrow = (AppCompatImageView) myView.findViewById(R.id.spinner_up_icon);
            // A drawable from getDrawable may share its state with others, so it is mutated before
            // it is tinted.
            Drawable img = ContextCompat.getDrawable(this._activity, R.drawable.baseline_play_arrow_24).mutate();
            // Active spinners get the accent background with the on-dark font colour; inactive
            // ones get the dark accent background with the accent colour. Text and arrow share one
            // colour in both cases.
            if (this._spinnerActive) {
                myView.findViewById(R.id.llSpinnerPicker).setBackgroundResource(R.drawable.rounded_accent);
                int fontColor = GUIGeneralHelper.getColorFromAttr(this._activity, R.attr.font_color_on_dark);
                t.setTextColor(fontColor);
                img.setTint(fontColor);
                arrow.setImageDrawable(img);
            } else {
                myView.findViewById(R.id.llSpinnerPicker).setBackgroundResource(R.drawable.rounded_accent_dark);
                int fontColor = GUIGeneralHelper.getColorFromAttr(this._activity, R.attr.myColorAccent);
                t.setTextColor(fontColor);
                img.setTint(fontColor);
                arrow.setImageDrawable(img);
            }
            t.setText(this._items.get(position).toUpperCase());
            return myView;
        } catch (Exception e) {
            return null;
        }
    }
}
