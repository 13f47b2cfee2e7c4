// Stand-in for Firebase Remote Config (not available here): values are held in memory; fetchAndActivate completes at once.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public FirebaseRemoteConfigSettings build() { return new FirebaseRemoteConfigSettings(); }
    }
}
