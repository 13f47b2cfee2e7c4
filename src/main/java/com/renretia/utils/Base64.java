package com.renretia.utils;

/**
 * Base64 as the app's crypto helpers use it; hands on to android.util.Base64 (same API and flags).
 */
public class Base64 {
    /**
     * flags are android.util.Base64 flags, such as NO_WRAP, passed through unchanged.
     */
    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }

    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }
}
