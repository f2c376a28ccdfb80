/*
 * Remote key groups used by the TV fragments' input handling.
 */
package input;

import android.view.KeyEvent;

public final class KeyCodes {

	private KeyCodes() {
	}

	/** True for the media transport keys (play, pause, stop, seek, skip). */
	public static boolean isPlaybackKey(int keyCode) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_STOP:
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			case KeyEvent.KEYCODE_MEDIA_REWIND:
			case KeyEvent.KEYCODE_MEDIA_NEXT:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				return true;
			default:
				return false;
		}
	}
}
