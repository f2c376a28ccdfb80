/*
 * Stand-in for Google Play billing's client state listener (the library is not served; the tree
 * names its classes in app.tasks): told when the connection to billing is set up.
 */
package app.tasks;

public interface BillingSetupListener {
    void handleSetupFinished(BillingResult result);
}
