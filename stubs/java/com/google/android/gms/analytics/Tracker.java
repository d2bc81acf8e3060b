// Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics, kept out of the
// build). The app only declares a field of this type; no member is called.
package com.google.android.gms.analytics;

public class Tracker {
}
