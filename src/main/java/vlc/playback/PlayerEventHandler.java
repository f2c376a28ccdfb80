/*
 * libVLC player events of a VlcPlayer, passed on as PlayerEvents: the first Playing after a start
 * as PLAYING (a Playing that ends a pause was already reported by VlcPlayer.play as
 * PLAYING_AFTER_PAUSE), Buffering, EndReached, Stopped and EncounteredError.
 */
package vlc.playback;

import org.videolan.libvlc.MediaPlayer;

import app.player.PlayerEvent;

public final class PlayerEventHandler implements MediaPlayer.EventListener {
    public final VlcPlayer player;
    public boolean paused;

    public PlayerEventHandler(VlcPlayer player) {
        this.player = player;
    }

    @Override
    public final void onEvent(MediaPlayer.Event event) {
        switch (event.type) {
            case MediaPlayer.Event.Playing:
                player.replacing = false;
                if (paused) {
                    paused = false;
                } else {
                    player.prepared = true;
                    player.notifyEvent(PlayerEvent.PLAYING);
                }
                break;
            case MediaPlayer.Event.Paused:
                paused = true;
                break;
            case MediaPlayer.Event.Buffering:
                player.notifyEvent(PlayerEvent.BUFFERING);
                break;
            case MediaPlayer.Event.EndReached:
                player.notifyEvent(PlayerEvent.END_REACHED);
                break;
            case MediaPlayer.Event.Stopped:
                paused = false;
                player.prepared = false;
                player.notifyEvent(PlayerEvent.STOPPED);
                break;
            case MediaPlayer.Event.EncounteredError:
                player.notifyEvent(PlayerEvent.ERROR);
                break;
            default:
                break;
        }
    }
}
