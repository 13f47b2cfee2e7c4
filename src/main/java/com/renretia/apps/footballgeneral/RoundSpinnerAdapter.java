/*
 * Adapts a list of round labels for a spinner. The closed spinner shows a round counter beside a
 * downward arrow, and the drop-down rows show each item's own text. Both view methods reuse
 * `convertView` when one is given and inflate a layout otherwise. They colour their text from
 * theme attributes. On any exception they log it and return the view as far as it was built. The
 * adapter keeps the same list it hands to `ArrayAdapter`, so the row count, `getItem` and the
 * counter's total all read one list.
 */
package com.renretia.apps.footballgeneral;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class RoundSpinnerAdapter extends ArrayAdapter<String>
{
    /**
     * The same list passed to the superclass. Items added to or removed from it change the total
     * in the closed view and the row count together.
     */
    private final List<String> _items;
    private final Activity _activity;

    public RoundSpinnerAdapter(Activity activity, List<String> items)
    {
        super(activity, R.layout.spinner_item, items);
        _items = items;
        _activity = activity;
    }

    /**
     * Drop-down rows show the item text itself, coloured from the theme attribute; a failure is
     * logged and the row is returned as far as it got.
     */
    public View getDropDownView(int position, @Nullable View convertView, @NotNull ViewGroup parent)
    {
        try
        {
            if (convertView == null)
                convertView = _activity.getLayoutInflater().inflate(R.layout.spinner_item, parent, false);
            TextView label = convertView.findViewById(R.id.tvSpinnerText);

            label.setTextColor(GUIGeneralHelper.getColorFromAttr(_activity, R.attr.font_color_on_spinner));
            label.setText(_items.get(position));

            return convertView;
        }
        catch (Exception e)
        {
            Globals.log(e);
            return convertView;
        }
    }

    /**
     * Any lookup failure, such as an index outside the list, yields null instead of an exception.
     */
    @Override
    public String getItem(int i)
    {
        try
        {
            return _items.get(i);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * The closed spinner ignores the item text and shows the selected position as a counter over
     * the whole list.
     */
    public View getView(int position, @Nullable View convertView, @NotNull ViewGroup parent)
    {
        try
        {
            if (convertView == null)
                convertView = _activity.getLayoutInflater().inflate(R.layout.spinner_picker, null);
            TextView label = convertView.findViewById(R.id.tvSpinnerText);
            AppCompatImageView upDownIcon = convertView.findViewById(R.id.spinner_up_icon);

            // A 90-degree rotation turns the right-pointing play arrow so that it points down.
            upDownIcon.setRotation(90);

            @SuppressLint("ResourceType") Drawable upDownIconDrawable = ContextCompat.getDrawable(_activity, R.drawable.baseline_play_arrow_24);

            convertView.findViewById(R.id.llSpinnerPicker).setBackgroundResource(R.drawable.rounded_accent);

            int colorFontOnDark = GUIGeneralHelper.getColorFromAttr(_activity, R.attr.font_color_on_dark);

            label.setTextColor(colorFontOnDark);
            // Throws when the drawable is missing; the catch then logs it and returns the view as far
            // as it got. The tint is kept to this copy of the drawable.
            Objects.requireNonNull(upDownIconDrawable).mutate().setTint(colorFontOnDark);
            upDownIcon.setImageDrawable(upDownIconDrawable);

            // Position is zero-based, hence the +1. For example, position 2 in a list of 10
            // renders the upper-cased round label followed by "3 / 10". Digits follow the default
            // locale.
            label.setText(String.format(Locale.getDefault(), "%s %d / %d", _activity.getText(R.string.txtScheduleRound).toString().toUpperCase(), (position + 1), _items.size()));

            return convertView;
        }
        catch (Exception e)
        {
            Globals.log(e);
            return convertView;
        }
    }
}
