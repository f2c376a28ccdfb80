/*
 * Stand-in for Google Play billing's internal log transport (not served), which m_2's billing
 * logger sends its records through: with no Play services here, each record goes to the log.
 */
package billing;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.internal.play_billing.zzfz;

public final class ActionPresenter {
    public final Context context;

    public ActionPresenter(Context context) {
        this.context = context;
    }

    public void log(zzfz entry) {
        Log.v("BillingLogger", String.valueOf(entry));
    }
}
