/*
 * Stand-in for Google Play billing's request for a purchase screen of the old API (the library is
 * not served; the tree names its classes in app.tasks): answers as BuyIntentTask does.
 */
package app.tasks;

public final class LegacyBuyIntentTask extends BuyIntentTask {
    public LegacyBuyIntentTask(ServiceSession client, String productId, String productType, int apiVersion) {
        super(client, apiVersion, productId, productType, null, null);
    }
}
