// Stand-in for Firebase Cloud Messaging (not available here).
package com.google.firebase.messaging;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> _data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Keeps every String extra, whereas the SDK's getData drops reserved keys such as
            // from.
            if (value instanceof String) _data.put(key, (String) value);
        }
    }

    public Map<String, String> getData() { return _data; }
}
