/*
 * Stand-in for Google Play billing's internal helper zzm (not served): a null check that fails with
 * the given message.
 */
package com.google.android.gms.internal.play_billing;

public final class zzm {
    private zzm() {
    }

    public static <T> T zzc(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
