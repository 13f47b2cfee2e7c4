// Stand-in for the Google Mobile Ads SDK (not available here): only the members the app calls.
// A banner "loads" at once with blank content and reports it to the listener; without an ad unit id
// the request is invalid and reports a failure. A destroyed view loads nothing more.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private AdListener _listener;
    private String _adUnitId = "";
    private boolean _destroyed;

    public AdView(Context context) { super(context); }

    public void setAdListener(AdListener listener) { _listener = listener; }
    /**
     * The size is ignored here; the SDK sizes the banner from it.
     */
    public void setAdSize(AdSize size) {}
    public void setAdUnitId(String id) { _adUnitId = id; }

    public void loadAd(AdRequest request) {
        if (_destroyed) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (_listener == null) return;
            if (_adUnitId.isEmpty()) _listener.onAdFailedToLoad(new LoadAdError());
            else _listener.onAdLoaded();
        });
    }

    public void destroy() { _listener = null; _destroyed = true; }
}
