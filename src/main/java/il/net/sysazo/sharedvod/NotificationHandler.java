/*
 * Builds and posts one local notification per sendNotification call. The steps run in order: check
 * both contexts, derive an id from the clock, build a one-shot PendingIntent to MainActivity or
 * SplashActivity carrying any deep link, fill a builder on channel "shared_vod_app", optionally
 * play the default sound, and post the result under the id. The builder is shared by the later
 * steps and is built only in sendPush, so settings made while playing the sound still take effect.
 */
package il.net.sysazo.sharedvod;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.activities.SplashActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

class NotificationHandler {


    void sendNotification(int resourceId,
                          String body,
                          String deepLink,
                          boolean playSound,
                          Context context,
                          Context applicationContext) throws Exception {
        validateParametes(context, applicationContext);
        int id = createID();
        PendingIntent pendingIntent =  getPendingIntent(context, deepLink, id);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "shared_vod_app");
        buildNotification(resourceId, body, applicationContext, pendingIntent, notificationBuilder);
        playSoundIfNeeded(playSound, applicationContext, notificationBuilder);
        sendPush(applicationContext, notificationBuilder, id);
    }

    private void buildNotification(int resourceId,
                                   String body,
                                   Context applicationContext,
                                   PendingIntent pendingIntent,
                                   NotificationCompat.Builder notificationBuilder) {
        notificationBuilder
                .setSmallIcon(resourceId)
                .setContentTitle(applicationContext.getString(R.string.app_name))
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_HIGH);
    }

    private void sendPush(Context applicationContext, NotificationCompat.Builder notificationBuilder, int id) {
        NotificationManager notificationManager =
                (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(id, notificationBuilder.build());
    }

    private void playSoundIfNeeded(boolean playSound, Context applicationContext, NotificationCompat.Builder notificationBuilder) {
        if(playSound){
            // The sound is played at once through a Ringtone rather than attached to the
            // notification, so it sounds even before the notification is posted.
            playNotificationSound(notificationBuilder, applicationContext);
        }
    }

    private PendingIntent getPendingIntent(Context context, String deepLink, int id) {
        Intent intent;
        // MainActivity.getInstance() picks the target: a non-null instance gets the tap, otherwise
        // SplashActivity starts. With CLEAR_TOP and SINGLE_TOP, an instance already on top of the
        // task receives the intent instead of a new one being created.
        if(MainActivity.getInstance() == null){
            intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }else{
            intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        handleDeepLinkIfNeeded(deepLink, intent);
        // The request code is the notification's id, so each notification keeps its own link.
        // FLAG_ONE_SHOT lets the intent be sent only once.
        return PendingIntent.getActivity(context, id , intent, PendingIntent.FLAG_ONE_SHOT);
    }

    private void handleDeepLinkIfNeeded(String deepLink, Intent intent) {
        // A null or empty link adds no extra. MainActivity reads the "DEEP_LINK" string from the
        // "DEEP_LINK_BUNDLE" bundle; SplashActivity routes the intent data.
        if(deepLink != null && !deepLink.isEmpty()){
            intent.setData(Uri.parse(deepLink));
            Bundle bundle = new Bundle();
            bundle.putString("DEEP_LINK", deepLink);
            intent.putExtra("DEEP_LINK_BUNDLE", bundle);
        }
    }

    private void validateParametes(Context context, Context applicationContext) throws Exception {
        if(applicationContext == null || context == null ){
            // A null context stops the whole call with a bare Exception before any notification is
            // built.
            throw new Exception();
        }
    }

    //Play the default notification sound, fall back to vibration if that fails
    private void playNotificationSound(NotificationCompat.Builder notificationBuilder,
                                       Context applicationContext){
        try {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // getRingtone may return null. The resulting NullPointerException, like any other
            // failure here, lands in the catch and switches the builder to default vibration.
            Ringtone r = RingtoneManager.getRingtone(applicationContext, defaultSoundUri);
            r.play();
        } catch (Exception e) {
            notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
    }

    private int createID(){
        Date now = new Date();
        // "SS" is milliseconds padded to two digits. Day 5 at 14:07 with 42 ms gives "05140742",
        // id 5140742, and with 123 ms gives "051407123", id 51407123. The largest possible string,
        // "312359999", still fits in an int.
        return Integer.parseInt(new SimpleDateFormat("ddHHmmSS").format(now));
    }
}
