/*
 * Completion callback for a stop task: on failure it passes an error text to zzdv and reports
 * Status 2202 to the callback in zzepa; on success it logs through zzdv; then it always calls zza
 * with null.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService zzepo;

    zzaa(CastRemoteDisplayLocalService service) {
        this.zzepo = service;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (!task.isSuccessful()) {
            this.zzepo.zzdv("Unable to stop the remote display, result unsuccessful");
            // The null check lets the error report be skipped when no callback is held.
            if (this.zzepo.zzepa.get() != null) {
                this.zzepo.zzepa.get().onRemoteDisplaySessionError(new Status(2202));
            }
        } else {
            this.zzepo.zzdv("remote display stopped");
        }
        CastRemoteDisplayLocalService.zza(this.zzepo, null);
    }
}
