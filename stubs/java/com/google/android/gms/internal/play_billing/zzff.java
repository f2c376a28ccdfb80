/*
 * Stand-in for Google Play billing's internal log record zzff (not served): a billing call that
 * succeeded, by its kind; zzv starts its builder (zzfe).
 */
package com.google.android.gms.internal.play_billing;

public final class zzff {
    public final int operationType;

    zzff(int operationType) {
        this.operationType = operationType;
    }

    public static zzfe zzv() {
        return new zzfe();
    }

    @Override
    public String toString() {
        return "success(operation " + operationType + ")";
    }
}
