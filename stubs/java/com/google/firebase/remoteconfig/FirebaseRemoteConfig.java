// Stand-in for Firebase Remote Config (not available here): values are held in memory; fetchAndActivate completes at once.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, Object> _values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() { return INSTANCE; }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        _values.clear();
        _values.putAll(defaults);
        return Tasks.forResult(null);
    }

    public synchronized String getString(String key) {
        Object value = _values.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) { return Tasks.forResult(null); }

    /**
     * Fetches nothing and reports false, meaning nothing was activated; the SDK fetches values
     * from the server.
     */
    public Task<Boolean> fetchAndActivate() { return Tasks.forResult(false); }
}
