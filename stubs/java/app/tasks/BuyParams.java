/*
 * Stand-in for Google Play billing's BillingFlowParams (the library is not served; the tree names
 * its classes in app.tasks): what a purchase flow is for.
 */
package app.tasks;

import com.google.android.gms.internal.play_billing.zzu;

import java.util.ArrayList;

public final class BuyParams {
    public boolean hasSkuPackage;
    public String obfuscatedAccountId;
    public String obfuscatedProfileId;
    public SubscriptionParams subscriptionParams;
    public ArrayList skuDetailsList;
    public boolean isOfferPersonalized;
    public zzu productDetailsParamsList;
}
