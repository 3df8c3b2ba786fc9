// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database is not
// served): an in-memory tree. Placeholders resolved by the tree when written: TIMESTAMP becomes
// System.currentTimeMillis(), increment(n) adds n to the value already stored there.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    public static Object increment(long delta) { return incrementBy(delta); }
    public static Object increment(double delta) { return incrementBy(delta); }

    private static Object incrementBy(Number delta) {
        return Collections.singletonMap(".sv", Collections.singletonMap("increment", delta));
    }
}
