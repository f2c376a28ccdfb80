/*
 * Stand-in for Google Play billing's BillingClientImpl (the library is not served; the tree names
 * its classes in app.tasks). There is no Play store here, so the client answers by itself, as a
 * store where nothing was ever bought: it connects at once; product details describe each product
 * asked for; the purchases owned and the purchase history are empty; a purchase flow opens
 * ProxyBillingActivity, which ends it as cancelled by the user. What Play would send after a
 * purchase flow (the PURCHASES_UPDATED broadcast: RESPONSE_CODE, DEBUG_MESSAGE and the purchases as
 * INAPP_PURCHASE_DATA_LIST / INAPP_DATA_SIGNATURE_LIST) goes to the listener as it comes. Answers
 * are delivered on the main looper.
 */
package app.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.m_2;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ProxyBillingActivity;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzfm;
import com.google.android.gms.internal.play_billing.zzu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ServiceSession {
    public final Context context;
    public final BillingListener listener;
    public final m_2 logger;
    public final String libraryVersion = "6.2.1";
    public boolean subscriptionsSupported = true;
    public boolean extraParamsSupported = true;
    public boolean multiItemSupported = true;
    public boolean productDetailsSupported = true;
    public boolean offerTokensSupported = true;
    public boolean packageNameSupported = true;
    public boolean pendingPurchasesEnabled = true;
    public boolean alternativeBillingEnabled = false;
    private final Handler resultHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool(new BillingThreadFactory());
    private boolean ready;

    private final BroadcastReceiver purchasesUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BillingResult result = new BillingResult(zzb.zzb(intent.getExtras(), "BillingClient"), zzb.zzf(intent.getExtras(), "BillingClient"));
            listener.handlePurchasesUpdated(result, readPurchases(intent));
        }
    };

    public ServiceSession(Context context, BillingListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
        this.logger = new m_2(this.context, new zzfm(this.context.getPackageName(), libraryVersion));
    }

    /** The purchases Play sends with an answer, null when it sends none. */
    static List<Purchase> readPurchases(Intent intent) {
        ArrayList<String> data = intent.getStringArrayListExtra("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = intent.getStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST");
        if (data == null) {
            return null;
        }
        List<Purchase> purchases = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            try {
                purchases.add(new Purchase(data.get(i), signatures != null && i < signatures.size() ? signatures.get(i) : ""));
            } catch (Exception e) {
                zzb.zzk("BillingClient", "Got an exception trying to decode the purchase!", e);
            }
        }
        return purchases;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingSetupListener setupListener) {
        if (!ready) {
            ready = true;
            IntentFilter filter = new IntentFilter(ProxyBillingActivity.ACTION_PURCHASES_UPDATED);
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(purchasesUpdatedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(purchasesUpdatedReceiver, filter);
            }
        }
        resultHandler.post(() -> setupListener.handleSetupFinished(BillingResults.OK));
    }

    public BillingResult getConnectionResult() {
        return ready ? BillingResults.OK : BillingResults.SERVICE_DISCONNECTED;
    }

    public Handler getResultHandler() {
        return resultHandler;
    }

    /**
     * Runs a billing task off the main thread; when it has not finished after timeoutMs it is
     * cancelled and onTimeout runs on the handler.
     * @return the task's future, or null when the client cannot run it
     */
    public Future runAsync(Callable task, long timeoutMs, Runnable onTimeout, Handler handler) {
        if (!ready) {
            return null;
        }
        Future future = executor.submit(task);
        handler.postDelayed(() -> {
            if (!future.isDone() && !future.isCancelled()) {
                future.cancel(true);
                zzb.zzj("BillingClient", "Async task is taking too long, cancel it!");
                if (onTimeout != null) {
                    onTimeout.run();
                }
            }
        }, timeoutMs);
        return future;
    }

    /** Hands the answer of a purchase flow to the listener, on the main looper. */
    public void deliverResult(BillingResult result) {
        resultHandler.post(() -> listener.handlePurchasesUpdated(result, null));
    }

    /** Acknowledging is bookkeeping of a purchase in hand: it succeeds. */
    public void acknowledgePurchase(RequestParams params, ConsumeListener consumeListener) {
        resultHandler.post(() -> consumeListener.handleAcknowledgeResult(ready ? BillingResults.OK : BillingResults.SERVICE_DISCONNECTED));
    }

    /** Nothing was ever bought: the purchases owned are none. */
    public void queryPurchasesAsync(RequestParams params, SessionCallback callback) {
        resultHandler.post(() -> callback.handleRestoredPurchases(zzu.zzk()));
    }
}
