// Stand-in for the push service's topic subscriptions (stubs/): it keeps the subscribed topics.
package com.google.firebase.messaging;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public final Set<String> topics = new CopyOnWriteArraySet<>();

    public static FirebaseMessaging a() {
        return INSTANCE;
    }

    /** Subscribes to the topic. */
    public void a(String topic) {
        topics.add(topic);
    }

    /** Unsubscribes from the topic. */
    public void b(String topic) {
        topics.remove(topic);
    }
}
