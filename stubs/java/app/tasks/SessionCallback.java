/*
 * Stand-in for Google Play billing's purchases listeners (the library is not served; the tree names
 * its classes in app.tasks): receives the purchases owned now and the purchase history.
 */
package app.tasks;

import java.util.List;

public interface SessionCallback {
    void handleRestoredPurchases(List purchases);

    void handlePurchaseHistory(List purchaseHistoryRecords);
}
