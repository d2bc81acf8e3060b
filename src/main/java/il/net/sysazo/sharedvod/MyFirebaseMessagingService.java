/*
 * Turns each incoming push into a local notification through NotificationHandler, passing the
 * optional "deeplink" data value, the notification body, and whether the notification carries a
 * sound.
 */
package il.net.sysazo.sharedvod;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {
            String deepLink = null;
            String text = "";
            // A message with no "deeplink" key leaves the link null, and a data-only message
            // leaves the text empty.
            if (remoteMessage.getData() != null && remoteMessage.getData().containsKey("deeplink")) {
                deepLink = remoteMessage.getData().get("deeplink");
            }
            if (remoteMessage.getNotification() != null) {
                text = remoteMessage.getNotification().getBody();
            }
            NotificationHandler notificationHandler = new NotificationHandler();
            notificationHandler
                    .sendNotification(R.drawable.next_logo_notifications, text, deepLink, remoteMessage.getNotification() != null && remoteMessage.getNotification().getSound() != null ,MyFirebaseMessagingService.this, getApplicationContext());
        } catch (Exception e) {
            // This also catches the exception NotificationHandler throws when a context is null.
            e.printStackTrace();
        }
    }
}
