/*
 * Stand-in for Google Play billing's PurchaseHistoryRecord (not served): a past purchase as Play
 * reports it; a is its JSON.
 */
package com.android.billingclient.api;

public final class PurchaseHistoryRecord {
    public final String a;

    public PurchaseHistoryRecord(String originalJson) {
        this.a = originalJson;
    }
}
