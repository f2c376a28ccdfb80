/*
 * Stand-in for Google Play billing's acknowledge listener (the library is not served; the tree
 * names its classes in app.tasks): told the answer to acknowledging a purchase.
 */
package app.tasks;

public interface ConsumeListener {
    void handleAcknowledgeResult(BillingResult result);
}
