/*
 * Stand-in for Google Play billing's internal builder zzfy (not served) of the log entry zzfz: zzk
 * sets the client, zzj a success record, zzi a failure record; zzc builds.
 */
package com.google.android.gms.internal.play_billing;

public final class zzfy {
    private zzfm clientInfo;
    private zzff success;
    private zzfb failure;

    zzfy() {
    }

    public zzfy zzk(zzfm clientInfo) {
        this.clientInfo = clientInfo;
        return this;
    }

    public zzfy zzj(zzff success) {
        this.success = success;
        return this;
    }

    public zzfy zzi(zzfb failure) {
        this.failure = failure;
        return this;
    }

    public Object zzc() {
        return new zzfz(clientInfo, success, failure);
    }
}
