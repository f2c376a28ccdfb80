/*
 * A player registered with CastManager, which passes it the Chromecast messages it logs.
 */
package app.player;

public interface ActivityListener {
}
