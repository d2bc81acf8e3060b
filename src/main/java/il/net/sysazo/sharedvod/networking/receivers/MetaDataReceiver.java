/*
 * Hands each received broadcast to one registered listener, together with an action name read from
 * a fixed extra key that is written here as a literal rather than taken from a shared constant.
 */
package il.net.sysazo.sharedvod.networking.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MetaDataReceiver extends BroadcastReceiver {

    private MetaDataReceiverListener receiverListener;

    public interface MetaDataReceiverListener {
        void onDataLoaded(String actionExecuted,Intent intent);
    }

    public void setListener(MetaDataReceiverListener listener) {
        this.receiverListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // setListener must be called before the first broadcast arrives, because the listener is
        // called without a null check; if the key is absent the listener receives null.
        final String methodToExecute = intent.getStringExtra("com.example.administrator.fetchdatatest.action_to_execute_meta_data");
        receiverListener.onDataLoaded(methodToExecute, intent);

    }
}
