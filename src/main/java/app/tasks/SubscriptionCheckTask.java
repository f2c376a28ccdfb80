/*
 * Runs one of two jobs as a Callable, chosen by mode. Mode 0 probes a billing service for the
 * highest API level it accepts, first for subscriptions and then for in-app purchases. It stores
 * the results and the connection state on the client's manager, logs an event and passes a success
 * or failure result to deliverResult. Any other mode trims a DiskCache and rebuilds its journal
 * when needed. The target object must match the mode: a BillingClientImpl for mode 0 and a
 * DiskCache otherwise.
 */
package app.tasks;

import android.os.Bundle;
import android.text.TextUtils;

import app.util.DateUtils;

import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzfe;
import com.google.android.gms.internal.play_billing.zzff;

import disk.DiskCache;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class SubscriptionCheckTask implements Callable {
    public final Object target;
    public final int mode;

    public SubscriptionCheckTask(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Holds the cache's monitor throughout, so trimming and journal rebuilding do not interleave
     * with other code locked on the same cache. Nothing happens when journalWriter is null. Once a
     * rebuild is done, redundantOpCount returns to 0 so the rebuild check starts counting afresh.
     */
    private void resetSession() throws IOException {
        synchronized(((DiskCache) target)) {
        if (((DiskCache) target).journalWriter != null) {
            ((DiskCache) target).trimToSize();
            if (((DiskCache) target).journalRebuildRequired()) {
                ((DiskCache) target).rebuildJournal();
                ((DiskCache) target).redundantOpCount = 0;
            }
         }
        }

}

    @Override
    public Object call() throws IOException{
        switch (this.mode) {
            case 0:
                BillingClientImpl billingClientImpl = (BillingClientImpl) target;
                         // Entering and leaving the lock at once only waits for any thread that
                         // currently holds it; no state is read under it.
                         synchronized (billingClientImpl.lock) {
                         }
                         Bundle bundle;
                         // TextUtils.isEmpty(null) returns true, so bundle stays null and every
                         // service call below takes the zzq branch.
                         if (!TextUtils.isEmpty(null)) {
                             bundle = new Bundle();
                             bundle.putString("accountName", null);
                         } else {
                             bundle = null;
                         }
                         // Starts nonzero, so if getPackageName throws before any service call
                         // returns, the final check takes the failure branch.
                         int response = 3;
                         int result;
                            try {
                                String packageName = ((BillingClientImpl) target).manager.context.getPackageName();
                                                        int i = 20;
                                                        // Counts down from 20 until a call returns 0. If the
                                                        // first 0 comes at 17, i ends at 17. If no level
                                                        // from 20 down to 3 returns 0, i drops to 2 and is
                                                        // then set to 0.
                                                        while (true) {
                                                            if (i < 3) {
                                                                i = 0;
                                                                break;
                                                            }
                                                            if (bundle == null) {
                                                                response = ((BillingClientImpl) target).manager.service.zzq(i, packageName, "subs");
                                                            } else {
                                                                response = ((BillingClientImpl) target).manager.service.zzc(i, packageName, "subs", bundle);
                                                            }
                                                            if (response == 0) {
                                                                zzb.zzi("BillingClient", "highestLevelSupportedForSubs: " + i);
                                                                break;
                                                            }
                                                            i--;
                                                        }
                                                      ((BillingClientImpl) target).manager.subscriptionsSupported = i >= 3;
                                                        if (i < 3) {
                                                            zzb.zzi("BillingClient", "In-app billing API does not support subscription on this device.");
                                                            result = 9;
                                                        } else {
                                                            result = 1;
                                                        }
                                                        // Same descending probe for "inapp". inAppApiLevel
                                                        // is written only on a 0 response, so if no level
                                                        // answers it keeps its earlier value, and response
                                                        // keeps the answer for level 3.
                                                        for (int i2 = 20; i2 >= 3; i2--) {
                                                                if (bundle == null) {
                                                                    response = ((BillingClientImpl) target).manager.service.zzq(i2, packageName, "inapp");
                                                                } else {
                                                                    response = ((BillingClientImpl) target).manager.service.zzc(i2, packageName, "inapp", bundle);
                                                                }
                                                                if (response == 0) {
                                                                    ((BillingClientImpl) target).manager.inAppApiLevel = i2;
                                                                    zzb.zzi("BillingClient", "mHighestLevelSupportedForInApp: " + i2);
                                                                    break;
                                                                }
                                                        }
                                                        BillingManager manager = ((BillingClientImpl) target).manager;
                                                        int level = manager.inAppApiLevel;
                                                        // Each flag is true when the in-app level reaches
                                                        // its threshold. With level 17, the flags for 17,
                                                        // 16, 15, 14, 9 and 6 are set, while 19 and 20 are
                                                        // cleared.
                                                        manager.supportsLevel20 = level >= 20;
                                                       manager.supportsLevel19 = level >= 19;
                                                       manager.supportsLevel17 = level >= 17;
                                                       manager.supportsLevel16 = level >= 16;
                                                       manager.supportsLevel15 = level >= 15;
                                                       manager.supportsLevel14 = level >= 14;
                                                       manager.supportsLevel9 = level >= 9;
                                                       manager.supportsLevel6 = level >= 6;
                                                        // Replaces whatever the subscription probe put in
                                                        // result with 36.
                                                        if (level < 3) {
                                                            zzb.zzj("BillingClient", "In-app billing API version 3 is not supported on this device.");
                                                            result = 36;
                                                        }
                                                        // Depends only on the last in-app response. A
                                                        // failure clears the service reference along with
                                                        // the state.
                                                        if (response == 0) {
                                                            ((BillingClientImpl) target).manager.connectionState = 2;
                                                        } else {
                                                            ((BillingClientImpl) target).manager.connectionState = 0;
                                                        ((BillingClientImpl) target).manager.service = null;
                                                        }
                            } catch (Exception e) {
                                // Any exception in the probing resets the state to 0, drops the
                                // service and sets the result code to 42.
                                zzb.zzk("BillingClient", "Exception while checking if billing is supported; try to reconnect", e);
                                                            ((BillingClientImpl) target).manager.connectionState = 0;
                                                        ((BillingClientImpl) target).manager.service = null;
                                                        result = 42;
                            }
                        
                        // Success logs an event built with code 6 and delivers the shared success
                        // result. Failure logs an event made from the result code, 6 and the
                        // failure object, then delivers that failure.
                        if (response == 0) {
                            zzfe logEvent = zzff.zzv();
                            logEvent.zzj(6);
                            ((BillingClientImpl) target).manager.logger.C((zzff) logEvent.zzc());
                            ((BillingClientImpl) target).deliverResult(AppConstants.success);
                        } else {
                            SetupResult failure = AppConstants.failure;
                            ((BillingClientImpl) target).manager.logger.B(DateUtils.createLogEvent(result, 6, failure));
                            ((BillingClientImpl) target).deliverResult(failure);
                        }
                return null;

            default: 
                // Every mode except 0 is treated as a cache job, so target must be a DiskCache
                // here.
                resetSession();
                return null;
        }
    }
}
