/*
 * Refresh loop of the player overlay (VideoPlaybackFragment.transportHelper): started when the
 * overlay has faded in, it posts postUiUpdate once a second until the overlay fades out
 * (fragment.initialized set) or the task is cancelled.
 */
package app.playback;

import android.os.AsyncTask;

import de.zenrotec.dreamepg.leanback.VideoPlaybackFragment;

public final class StopTask extends AsyncTask<Object, Void, Void> {
	public final VideoPlaybackFragment fragment;

	public StopTask(VideoPlaybackFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final Void doInBackground(Object... params) {
		while (!isCancelled() && !fragment.initialized) {
			fragment.postUiUpdate();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				break;
			}
		}
		return null;
	}
}
