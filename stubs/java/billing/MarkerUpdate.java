/*
 * Stand-in for the listener type Google Play billing's broadcast manager (BroadcastManager) is
 * made with (not served).
 */
package billing;

public interface MarkerUpdate {
}
