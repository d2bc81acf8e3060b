/*
 * Hands each received broadcast to one registered listener, together with the action name stored
 * under LaunchAndLoginService.EXTRA_ACTION_EXECUTED, which that service sets to the request that
 * just finished.
 */
package il.net.sysazo.sharedvod.networking.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import il.net.sysazo.sharedvod.networking.services.LaunchAndLoginService;

public class LoginReceiver extends BroadcastReceiver {

    private DataReceiverListener receiverListener;

    public interface DataReceiverListener {
        void upDateUi(String actionExcuted,Intent intent);
    }

    public void setListener(DataReceiverListener listener) {
        this.receiverListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // setListener must be called before the first broadcast arrives, because the listener is
        // called without a null check; a missing extra reaches it as null.
        final String methodToExecute = intent.getStringExtra(LaunchAndLoginService.EXTRA_ACTION_EXECUTED );
        receiverListener.upDateUi(methodToExecute, intent);

    }
    }
