// Stand-in for the push service's message (stubs/): only what the app calls.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    /**
     * Firebase's constructor takes a Bundle; this one keeps the given map.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    /** The message's data ("title", "body", ...). */
    public Map<String, String> getData() {
        return data;
    }
}
