/*
 * The billing-log builder: makes the failure record (zzfb) of a billing call from the reason it
 * failed, the kind of call and the answer it got, for the billing logger (m_2.B).
 */
package app.util;

import app.tasks.BillingResult;

import com.google.android.gms.internal.play_billing.zzfb;

public final class DateUtils {
    private DateUtils() {
    }

    public static zzfb buildEvent(int reason, int operation, BillingResult result) {
        return new zzfb(reason, operation, result.responseCode, result.debugMessage);
    }

    public static zzfb createLogEntry(int reason, int operation, BillingResult result) {
        return buildEvent(reason, operation, result);
    }

    public static zzfb createLogEvent(int reason, int operation, BillingResult result) {
        return buildEvent(reason, operation, result);
    }
}
