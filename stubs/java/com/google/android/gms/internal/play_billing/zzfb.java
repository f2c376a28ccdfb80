/*
 * Stand-in for Google Play billing's internal log record zzfb (not served): a failed billing call,
 * by the reason it failed, the kind of call and the answer it got.
 */
package com.google.android.gms.internal.play_billing;

public final class zzfb {
    public final int reason;
    public final int operationType;
    public final int responseCode;
    public final String debugMessage;

    public zzfb(int reason, int operationType, int responseCode, String debugMessage) {
        this.reason = reason;
        this.operationType = operationType;
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    @Override
    public String toString() {
        return "failure(reason " + reason + ", operation " + operationType + ", response " + responseCode + ": " + debugMessage + ")";
    }
}
