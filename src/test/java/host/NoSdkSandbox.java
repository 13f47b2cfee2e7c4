// Robolectric host: SDK 35's ActivityThread asks whether an intent starts an SDK sandbox activity, which
// Robolectric's package manager cannot answer; none does here.
package host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSdkSandbox {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Always false, so every intent starts an ordinary activity.
        return false;
    }
}
