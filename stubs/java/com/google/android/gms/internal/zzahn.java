// Stand-in for com.google.android.gms.internal.zzahn, an obfuscated Play-services internal that
// app code calls for its runOnUiThread helper (absent from the served Play-services jars). Runs the
// Runnable on the main looper: at once when already there, else posted to it.
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public final class zzahn {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private zzahn() {
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
