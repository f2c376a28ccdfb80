/*
 * Stand-in for Google Play billing's ProxyBillingActivity (not served): would show Play's purchase
 * screen (the BUY_INTENT it is started with). There is no Play store here, so the purchase ends as
 * if the user cancelled it: it sends the PURCHASES_UPDATED answer with response code 1
 * (USER_CANCELED) to the app's billing client and finishes.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ProxyBillingActivity extends Activity {
    public static final String ACTION_PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendBroadcast(new Intent(ACTION_PURCHASES_UPDATED).setPackage(getPackageName())
                .putExtra("RESPONSE_CODE", 1).putExtra("DEBUG_MESSAGE", "User canceled."));
        finish();
    }
}
