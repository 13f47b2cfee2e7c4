/*
 * Shows an in-house ad, read from Firebase Remote Config, inside a given ViewGroup for users who
 * are not pro. getOwnAd parses the JSON stored under "OwnAd_" plus the tournamentPrefix string
 * into this class. add then picks one of two views. With use false and text "RemoveAds", it shows
 * a purchase prompt that opens PurchaseActivity. With use true, it shows an app promotion with the
 * remote icon and text that opens the url. Failures never reach the caller: add logs them, and the
 * helpers swallow them.
 */
package com.renretia.apps.footballgeneral.contracts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.PurchaseActivity;
import com.renretia.apps.footballgeneral.R;
import com.renretia.apps.footballgeneral.RobotoTextView;
import com.renretia.apps.footballgeneral.Utils;

import java.lang.reflect.Type;

public class RemoteConfigOwnAd {

    /**
     * use true selects the app promotion. use false selects the purchase prompt, but only when
     * text is "RemoveAds".
     */
    private final boolean use;
    private final String icon;
    private final String text;
    private final String url;

    public RemoteConfigOwnAd(boolean use, String icon, String text, String url) {
        this.use = use;
        this.icon = icon;
        this.text = text;
        this.url = url;
    }

    /**
     * Nothing is added for pro users, when parsing fails, or when any of icon, text or url is null
     * or empty. This holds even for the purchase prompt, which shows none of these values.
     */
    public static void add(final Activity activity, ViewGroup vg) {

        try
        {

            if(!Globals.IsPro)
            {
                final RemoteConfigOwnAd ownAd = getOwnAd(activity);

                if (ownAd == null) return;
                if(ownAd.icon == null || ownAd.text == null || ownAd.url == null) return;
                if(ownAd.icon.isEmpty() || ownAd.text.isEmpty() || ownAd.url.isEmpty()) return;

                // When use is false and text is anything other than RemoveAds, no view is added.
                if(!ownAd.use && ownAd.text.equalsIgnoreCase("RemoveAds"))
                {
                    addRemoveAdsAd(activity, vg);
                    return;
                }

                if(ownAd.use) addGooglePlayAppAd(activity, ownAd, vg);
            }

        }
        catch (Exception e)
        {
            Globals.log(e);
        }
    }

    private static void addRemoveAdsAd(final Activity activity, ViewGroup vg)
    {
        try
        {
            // The purchase prompt appears only when in-app billing was detected as available.
            if(Globals.InAppBillingAvailable)
            {
                final View view = activity.getLayoutInflater().inflate(R.layout.remove_ads_ad, vg, false);

                final RobotoTextView tv = (RobotoTextView) view.findViewById(R.id.tvText);
                tv.setText(activity.getString(R.string.remove_ads_score_notification) + " + " + activity.getString(R.string.remove_ads_widget));

                // The purchase result comes back to the calling activity with request code 12.
                view.setOnClickListener(v -> activity.startActivityForResult(new Intent(activity, PurchaseActivity.class), 12));

                vg.addView(view);
            }

        }
        catch (Exception e)
        {
        }
    }

    private static void addGooglePlayAppAd(final Activity activity, final RemoteConfigOwnAd ownAd, ViewGroup vg)
    {
        try
        {
            // Utils derives a package name from the url. The promotion is skipped when none is
            // found or when that package is already installed.
            final String ownAdPackage = Utils.getPackageNameFromUrl(ownAd.url);

            if (ownAdPackage.isEmpty() || Utils.isPackageInstalled(activity, ownAdPackage))
                return;

            final View view = activity.getLayoutInflater().inflate(R.layout.own_ad, vg, false);

            // Picasso loads the icon asynchronously, so the view is added before the image
            // appears.
            Picasso.get()
                    .load(ownAd.icon)
                    .into((AppCompatImageView) view.findViewById(R.id.ivIcon));

            final TextView tv = (TextView) view.findViewById(R.id.tvText);
            tv.setText(ownAd.text);

            view.setOnClickListener(view1 -> {
                // ACTION_VIEW with the stored url lets the system choose the app that handles the
                // link.
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(ownAd.url));
                activity.startActivity(intent);
            });

            vg.addView(view);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * The key is specific to each tournament build. A missing key or malformed JSON leads to null,
     * either from Gson or from the catch, and add then does nothing.
     */
    private static RemoteConfigOwnAd getOwnAd(Activity activity)
    {
        try {
            final FirebaseRemoteConfig firebaseRemote = FirebaseRemoteConfig.getInstance();

            final String remoteConfigOwnAd = firebaseRemote.getString("OwnAd_" + activity.getString(R.string.tournamentPrefix));

            final Type t = new TypeToken<RemoteConfigOwnAd>() {}.getType();

            return new Gson().fromJson(remoteConfigOwnAd, t);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
