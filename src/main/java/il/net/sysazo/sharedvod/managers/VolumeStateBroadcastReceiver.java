/*
 * A broadcast receiver that hands each received intent to a single settable listener, and ignores
 * broadcasts while no listener is set.
 */
package il.net.sysazo.sharedvod.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VolumeStateBroadcastReceiver extends BroadcastReceiver {

    private VolumeStateBroadcastReceiver.OnVolumeStateChangedListener listener;

    public void setListener(VolumeStateBroadcastReceiver.OnVolumeStateChangedListener listener){
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(listener != null)
        listener.onVolumeStateChanged(context,intent);
    }

    /**
     * Implemented inside VolumeStateManager, which filters the intent itself.
     */
    public interface OnVolumeStateChangedListener {
        void onVolumeStateChanged(Context context, Intent intent);
    }
}
