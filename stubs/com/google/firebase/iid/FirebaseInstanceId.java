// Stand-in for the push service's installation id (stubs/): a token made once and then kept.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** This installation's token. */
    public String getToken() {
        // Never null here, unlike Firebase, whose getToken returns null until a token has been
        // made.
        return token;
    }
}
