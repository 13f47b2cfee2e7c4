// Stand-in for the Google Mobile Ads SDK (not available here): only the members the app calls.
// A banner "loads" at once with blank content and reports it to the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private AdListener _listener;

    public AdView(Context context) { super(context); }

    public void setAdListener(AdListener listener) { _listener = listener; }
    public void setAdSize(AdSize size) {}
    public void setAdUnitId(String id) {}

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> { if (_listener != null) _listener.onAdLoaded(); });
    }

    public void destroy() { _listener = null; }
}
