/*
 * Hands each received broadcast to one registered listener, together with an action name read from
 * a fixed extra key; setListener must be called first, and a missing extra reaches the listener as
 * null.
 */
package il.net.sysazo.sharedvod.networking.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlayingReceiver extends BroadcastReceiver {

    private PlayingReceiverListener receiverListener;

    public interface PlayingReceiverListener {
        void onMethodExecuteFinish(String actionExcuted,Intent intent);
    }

    public void setListener(PlayingReceiverListener listener) {
        this.receiverListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String methodToExecute = intent.getStringExtra("com.example.administrator.fetchdatatest.action_to_execute_playing");
        receiverListener.onMethodExecuteFinish(methodToExecute, intent);

    }
    }
