// Stand-in for Firebase Analytics: nothing is sent anywhere. Logged event names are kept in
// memory, in order, so that tests can read what the app logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    private static final List<String> loggedEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(name);
    }

    /** For tests only: the names logged so far, in order (clear it to start afresh). */
    public static List<String> loggedEventsForTest() {
        return loggedEvents;
    }

    public static final class Event {
        public static final String LOGIN = "login";

        private Event() {
        }
    }

    public static final class Param {
        public static final String METHOD = "method";

        private Param() {
        }
    }
}
