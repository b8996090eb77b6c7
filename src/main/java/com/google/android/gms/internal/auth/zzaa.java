/*
 * Completion callback that hands the received status and bundle, together with the stored task
 * completion source, to a static zzab helper.
 */
package com.google.android.gms.internal.auth;

import android.os.Bundle;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzaa extends zzj {

    final TaskCompletionSource zza;

    zzaa(zzab owner, TaskCompletionSource source) {
        super();
        zza = source;
    }

    @Override
    public final void zzb(Status status, Bundle bundle) {
        zzab.access$8300(status, bundle, zza);
    }
}
