/*
 * Listener told when the playback controls have faded in or out; both do nothing unless a
 * subclass overrides them.
 */
package app.ui;

public abstract class AppLog {
    public void onFadeIn() {
    }

    public void onFadeOut() {
    }
}
