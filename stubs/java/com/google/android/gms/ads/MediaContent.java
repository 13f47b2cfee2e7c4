// Stand-in for the Google Mobile Ads SDK (not available here): only the members the app calls.
package com.google.android.gms.ads;

public interface MediaContent {
    float getAspectRatio();
}
