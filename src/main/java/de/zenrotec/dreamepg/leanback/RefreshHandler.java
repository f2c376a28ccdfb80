/*
 * For message 1, fades out the controls of the weakly referenced fragment if it still exists and
 * fading is enabled.
 */
package de.zenrotec.dreamepg.leanback;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class RefreshHandler extends Handler {
	@Override
	public void handleMessage(final Message msg) {
		if (msg.what == 1) {
			// msg.obj must be a WeakReference to a PlaybackControlsFragment, or the cast throws.
			final PlaybackControlsFragment fragment = (PlaybackControlsFragment) ((WeakReference<?>) msg.obj).get();
			if (fragment != null && fragment.fadeEnabled)
				fragment.fadeControls(false);
		}
	}
}
