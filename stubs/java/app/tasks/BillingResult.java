/*
 * Stand-in for Google Play billing's BillingResult (the library is not served; the tree names its
 * classes in app.tasks): the answer to a billing call, its response code (0 OK, 1 user cancelled,
 * 7 item already owned, …) and debug message.
 */
package app.tasks;

public final class BillingResult {
    public int responseCode;
    public String debugMessage = "";

    public BillingResult() {
    }

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }
}
