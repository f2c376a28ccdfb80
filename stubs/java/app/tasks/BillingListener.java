/*
 * Stand-in for Google Play billing's purchases-updated listener (the library is not served; the
 * tree names its classes in app.tasks): told how a purchase flow ended and what was bought.
 */
package app.tasks;

import java.util.List;

public interface BillingListener {
    void handlePurchasesUpdated(BillingResult result, List purchases);
}
