// Stand-in for com.google.android.gms.cast.CastRemoteDisplayLocalService (play-services-cast, kept
// out of the build), with only the members the tree's zzaa.java (its stop-complete listener)
// uses: the log helper zzdv, the callbacks reference zzepa, and zza, which drops the remote
// display's virtual display once the stop has completed.
package com.google.android.gms.cast;

import android.app.Service;
import android.hardware.display.VirtualDisplay;
import android.util.Log;

import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

public abstract class CastRemoteDisplayLocalService extends Service {

    private static final String TAG = "CastRemoteDisplayLocalService";

    /**
     * Held weakly so the service does not keep the host's callbacks alive.
     */
    WeakReference<Callbacks> zzepa = new WeakReference<>(null);

    private VirtualDisplay virtualDisplay;

    public interface Callbacks {

        void onRemoteDisplaySessionError(Status errorReason);
    }

    void zzdv(String message) {
        Log.d(TAG, message);
    }

    /**
     * Replaces the service's virtual display, releasing the one it held; null just releases it.
     */
    static void zza(CastRemoteDisplayLocalService service, VirtualDisplay display) {
        if (service.virtualDisplay != null && service.virtualDisplay != display) {
            service.virtualDisplay.release();
        }
        service.virtualDisplay = display;
    }
}
