/*
 * Stand-in for Google Play billing's internal builder zzfe (not served) of the success record zzff:
 * zzj sets the kind of call, zzc builds.
 */
package com.google.android.gms.internal.play_billing;

public final class zzfe {
    private int operationType;

    zzfe() {
    }

    public zzfe zzj(int operationType) {
        this.operationType = operationType;
        return this;
    }

    public Object zzc() {
        return new zzff(operationType);
    }
}
