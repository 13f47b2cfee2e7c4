/*
 * Loads a TV channel logo into the given ImageView with Picasso, from a URL built by appending the
 * channel name; failures are logged.
 */
package com.renretia.apps.footballgeneral;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class TV
{
    public static void setTvLogo(ImageView imageView, String tvChannel)
    {
        try
        {
            String url = "http://fi.vendor.example/TVDarkTheme/tv_logo_" + tvChannel + ".png";

            Picasso.get().load(url).into(imageView);
        }
        catch(Exception e)
        {
            Globals.log(e);
        }
    }
}
