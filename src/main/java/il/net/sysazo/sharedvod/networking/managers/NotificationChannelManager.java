/*
 * Registers the app's single notification channel with the system; it must run before any
 * notification is posted to that channel id.
 */
package il.net.sysazo.sharedvod.networking.managers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationChannelManager {
    public static void initAppNotificationChannels(Context context) {
        String name = "Fetch data name";
        int importance = NotificationManager.IMPORTANCE_LOW;
        // Any notification aimed at this channel must use exactly this id. Low importance means
        // its notifications make no sound. This constructor exists only on API 26 and above.
        NotificationChannel channel = new NotificationChannel("shared_vod_app", name, importance);

        // Register the channel with the system
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not duplicate it, so calling this on every
        // start is harmless.
        notificationManager.createNotificationChannel(channel);
    }
}
