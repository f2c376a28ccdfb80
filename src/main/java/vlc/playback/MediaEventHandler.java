/*
 * Listener VlcPlayer sets on each libVLC Media it plays; media events (meta, duration, parsing)
 * need no handling by the player.
 */
package vlc.playback;

import org.videolan.libvlc.interfaces.IMedia;

public final class MediaEventHandler implements IMedia.EventListener {

    @Override
    public final void onEvent(IMedia.Event event) {
    }
}
