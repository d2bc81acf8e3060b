// Stand-in for com.google.firebase.crash.FirebaseCrash (Firebase Crash Reporting, retired and not
// served). It keeps the collection switch the app sets; no report is ever collected or sent.
package com.google.firebase.crash;

public class FirebaseCrash {

    private static volatile boolean crashCollectionEnabled = true;

    public static void setCrashCollectionEnabled(boolean enabled) {
        crashCollectionEnabled = enabled;
    }
}
