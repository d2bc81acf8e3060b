// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics), for use only
// if the served AndroidX-based one cannot run beside the support library or without a
// google-services configuration. One instance per process; it collects and sends nothing.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
