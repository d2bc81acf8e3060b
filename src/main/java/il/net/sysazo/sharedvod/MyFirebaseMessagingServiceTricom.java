/*
 * Shows every received push as a notification that opens SplashActivity, titled with the app name,
 * using the "action_id" data value as its text and playing the default notification sound.
 */
package il.net.sysazo.sharedvod;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import il.net.sysazo.sharedvod.ui.activities.SplashActivity;

public class MyFirebaseMessagingServiceTricom extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        String payload;
        // A message with no data gives a null payload, so the notification shows only its title. A
        // data map without "action_id" does the same.
        if (remoteMessage.getData().size() > 0){
            payload = remoteMessage.getData().get("action_id");
        }else {
            payload = null;
        }

        sendNotification(payload);


    }

    private void sendNotification(String payload) {
        Intent intent = new Intent(this, SplashActivity.class);
        // CLEAR_TOP clears any activities above an existing SplashActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0 ,intent , PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this).setSmallIcon(R.drawable.altice_logo)
                        .setContentTitle(getApplicationContext().getString(R.string.app_name))
                        .setContentText(payload)
                        .setAutoCancel(true)
                        .setSound(defaultSound)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The id is fixed at 0, so each new push replaces the notification posted by the previous
        // one.
        notificationManager.notify(0,notificationBuilder.build());
    }
}
