// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging), for use
// only if the served AndroidX-based one cannot run beside the support library. A plain Service:
// started with the action com.google.firebase.MESSAGING_EVENT (as a test or the manifest filter
// would), it turns the intent's extras into a RemoteMessage, calls onMessageReceived, then stops.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Called for each message delivered while the app is running.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
