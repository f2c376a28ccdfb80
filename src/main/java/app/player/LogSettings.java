/*
 * Callbacks for player start and stop, PlayerEvent state changes, messages and errors, speed,
 * progress, media URL changes and completion, plus an isActive query.
 */
package app.player;

public interface LogSettings 
{

    boolean isActive();

    void onStarted();

    void onStopped();

    void onStateChanged(PlayerEvent s);

    void onMessage(String msg);

    void error(String msg);

    void onSpeedChanged(float progress, int state);

    void onProgress(int s);

    void onMediaChanged(String url);

    void onFinished();
    
}
