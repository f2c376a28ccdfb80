/*
 * Callbacks for player start, PlayerEvent state changes, messages and errors, progress,
 * completion, teletext pages and a missing teletext page, plus an isEnabled query.
 */
package app.player;

public interface LogSettings 
{

    boolean isEnabled();

    void onStarted();

    void onMediaPlayerEvent(PlayerEvent s);

    void logInfo(String msg);

    void error(String msg);

    void onProgress(float progress, int state);

    void onVideoEnded();

    void showTeletextUnavailable();

    void onPageAvailable(int page);

    // Called by TeletextView when it has drawn a page; the listeners have nothing to do then
    default void flush() {
    }
    
}
