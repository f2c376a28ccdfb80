/*
 * Stand-in for Google Play billing's internal log entry zzfz (not served): one success (zzff) or
 * failure (zzfb) record with the client it came from (zzfm); zzv starts its builder (zzfy).
 */
package com.google.android.gms.internal.play_billing;

public final class zzfz {
    public final zzfm clientInfo;
    public final zzff success;
    public final zzfb failure;

    zzfz(zzfm clientInfo, zzff success, zzfb failure) {
        this.clientInfo = clientInfo;
        this.success = success;
        this.failure = failure;
    }

    public static zzfy zzv() {
        return new zzfy();
    }

    @Override
    public String toString() {
        return clientInfo + ": " + (success != null ? success : failure);
    }
}
