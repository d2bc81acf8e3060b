/*
 * Watches on a background thread whether the app's notifications are enabled, and when the value
 * differs from the last one seen, stops watching and brings MainActivity to the front. start
 * creates a thread only when none is held; stop interrupts it, and the thread clears its own
 * reference on exit so start can run again.
 */
package il.net.sysazo.sharedvod.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import il.net.sysazo.sharedvod.ui.activities.MainActivity;

public class NotificationSettingsStateChangeThread implements Runnable{

    private Thread notificationSettingsStateChangeThread;
    private Activity activity;
    private boolean lastNotificationsEnabled;

    public NotificationSettingsStateChangeThread(Activity activity) {
        this.activity = activity;
        // The first comparison is against this value read at construction.
        lastNotificationsEnabled = NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }

    public void start() {
        // Prevents a second thread while one is held.
        if (notificationSettingsStateChangeThread == null) {
            notificationSettingsStateChangeThread = new Thread(this);
            notificationSettingsStateChangeThread.start();
        }
    }

    public void stop() {
        if (notificationSettingsStateChangeThread != null) {
            notificationSettingsStateChangeThread.interrupt();
        }
    }

    @Override
    public void run() {
        try {
            // Polls with no pause until interrupted; Thread.interrupted also clears the flag it
            // reads.
            while (!Thread.interrupted()) {
                checkNotificationsStateChanged();
            }
        } finally {
            notificationSettingsStateChangeThread = null;
        }
    }

    private void checkNotificationsStateChanged() {
        if (lastNotificationsEnabled != NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            lastNotificationsEnabled = NotificationManagerCompat.from(activity).areNotificationsEnabled();
            // Here stop interrupts the current thread itself, so the loop ends after this check.
            stop();
            Intent i = new Intent(activity, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and closes
            // activities above it, instead of creating a new one.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(i);
        }
    }

}
