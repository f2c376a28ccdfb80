/*
 * Stand-in for Google Play billing's subscription update parameters of a purchase flow (the library
 * is not served; the tree names its classes in app.tasks).
 */
package app.tasks;

public final class SubscriptionParams {
    public String oldPurchaseToken;
    public int replaceProrationMode;
    public int replacementMode;
    public String originalExternalTransactionId;
}
