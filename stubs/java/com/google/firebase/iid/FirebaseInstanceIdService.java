// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService, which the served firebase-iid
// (20.x) no longer has. A plain Service: started with the action
// com.google.firebase.INSTANCE_ID_EVENT (as a test or the manifest filter would), it calls
// onTokenRefresh, then stops.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    private static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Called when the instance id token is created or changed; subclasses read the new token.
     */
    public void onTokenRefresh() {
    }
}
