/*
 * Stand-in for Google Play billing's request for a purchase screen (the library is not served; the
 * tree names its classes in app.tasks): answers with RESPONSE_CODE 0 and a BUY_INTENT for
 * ProxyBillingActivity, which has no store to show and ends the purchase as cancelled.
 */
package app.tasks;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.ProxyBillingActivity;

import java.util.concurrent.Callable;

public class BuyIntentTask implements Callable<Bundle> {
    private final ServiceSession client;
    public final String productId;
    public final String productType;

    public BuyIntentTask(ServiceSession client, int apiVersion, String productId, String productType, BuyParams params, Bundle extraParams) {
        this.client = client;
        this.productId = productId;
        this.productType = productType;
    }

    @Override
    public Bundle call() {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(client.context, 0,
                new Intent(client.context, ProxyBillingActivity.class), PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }
}
