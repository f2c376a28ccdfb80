/*
 * Stand-in for Google Play billing's internal helper zzb (not served): the billing log lines
 * (zzi verbose, zzj warning, zzk warning with its exception) and the reading of a service answer
 * Bundle (zzb its RESPONSE_CODE, 6 = error when missing; zzf its DEBUG_MESSAGE).
 */
package com.google.android.gms.internal.play_billing;

import android.os.Bundle;
import android.util.Log;

public final class zzb {
    private zzb() {
    }

    public static void zzi(String tag, String message) {
        Log.v(tag, message);
    }

    public static void zzj(String tag, String message) {
        Log.w(tag, message);
    }

    public static void zzk(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }

    public static int zzb(Bundle bundle, String tag) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code instanceof Integer) {
            return (Integer) code;
        }
        if (code instanceof Long) {
            return ((Long) code).intValue();
        }
        zzj(tag, "Unexpected type for bundle response code: " + code);
        return 6;
    }

    public static String zzf(Bundle bundle, String tag) {
        Object message = bundle == null ? null : bundle.get("DEBUG_MESSAGE");
        return message instanceof String ? (String) message : "";
    }
}
