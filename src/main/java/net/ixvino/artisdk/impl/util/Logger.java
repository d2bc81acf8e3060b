/*
 * Thin wrappers over android.util.Log that write only when SdkSettings reports logging enabled.
 * When logging is disabled, each returns -1 and writes nothing; otherwise it returns what Log
 * returns.
 */
package net.ixvino.artisdk.impl.util;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import net.ixvino.artisdk.impl.settings.SdkSettings;

public class Logger {

    public static int debug(String tag, String msg) {
        if (SdkSettings.getInstance().isLoggingEnabled()) {
            return Log.d(tag, msg);
        } else {
            return -1;
        }
    }

    public static int debug(String tag, String msg, Throwable tr) {
        if (SdkSettings.getInstance().isLoggingEnabled()) {
            return Log.d(tag, msg, tr);
        } else {
            return -1;
        }
    }

    /**
     * Reports only the number of direct children, at debug level, so nothing appears while logging
     * is disabled.
     */
    public static void logChildCount(String tag, ViewGroup view, String viewName) {
         int childCount = view.getChildCount();
        for (int c = 0; c < childCount; c++) {
            View child = view.getChildAt(c);
        }
        debug(tag, viewName + " contains " + childCount + " children");
    }

    public static int error(String tag, String msg) {
        if (SdkSettings.getInstance().isLoggingEnabled()) {
            return Log.e(tag, msg);
        } else {
            return -1;
        }
    }

    public static int error(String tag, String msg, Throwable tr) {
        if (SdkSettings.getInstance().isLoggingEnabled()) {
            return Log.e(tag, msg, tr);
        } else {
            return -1;
        }
    }

}
