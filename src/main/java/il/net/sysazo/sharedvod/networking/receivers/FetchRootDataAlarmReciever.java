/*
 * Runs the app-content fetch on AppController's metadata manager when this alarm broadcast
 * arrives, but only while an activity is visible; otherwise that alarm does nothing and no fetch
 * is queued for later.
 */
package il.net.sysazo.sharedvod.networking.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import il.net.sysazo.sharedvod.AppController;

public class FetchRootDataAlarmReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(AppController.isActivityVisible()){
            AppController.getMetaDataManager().serviceActionFetchAppContent();
        }
    }
}
