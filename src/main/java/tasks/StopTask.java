/*
 * Stops a libVLC player off the UI thread for MediaPlayerBase.stopMedia: the stop runs in the
 * background, stopTask is cleared as soon as it is done (stopMedia's sync wait polls for that),
 * and RELEASE_COMPLETE is reported afterwards on the UI thread.
 */
package tasks;

import android.os.AsyncTask;

import app.player.MediaPlayerBase;
import app.player.PlayerEvent;

public final class StopTask extends AsyncTask<Void, Void, Void> {
    public final MediaPlayerBase player;

    public StopTask(MediaPlayerBase player) {
        this.player = player;
    }

    @Override
    public final Void doInBackground(Void... params) {
        try {
            player.stopMedia(false);
        } catch (Exception e) {
            player.reportError("StopTask: " + e.getMessage());
        }
        player.stopTask = null;
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        player.notifyPlayerEvent(PlayerEvent.RELEASE_COMPLETE);
    }
}
