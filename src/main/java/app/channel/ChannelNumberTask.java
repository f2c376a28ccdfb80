/*
 * Timeout of the direct channel-number entry in the player overlay: started anew by every digit
 * (PlayerOverlayActivity.handleChannelDigit), it waits two seconds and then switches to the
 * channel with the typed number in the current bouquet and hides the entry.
 */
package app.channel;

import android.os.AsyncTask;

import de.zenrotec.dreamepg.TVVideoActivity;

public final class ChannelNumberTask extends AsyncTask<Void, Void, Void> {
    public final TVVideoActivity activity;

    public ChannelNumberTask(TVVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Void doInBackground(Void... params) {
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        if (!isCancelled() && activity.channelNumberVisible) {
            activity.setBookmarkIndex(activity.getChannelNumber());
            activity.hideChannelNumber();
        }
    }
}
