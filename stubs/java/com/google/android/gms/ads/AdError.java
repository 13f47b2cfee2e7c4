// Stand-in for the Google Mobile Ads SDK (not available here): only the members the app calls.
package com.google.android.gms.ads;

public class AdError {
    private final String _message;

    public AdError(String message) { _message = message; }

    @Override
    public String toString() { return _message; }
}
