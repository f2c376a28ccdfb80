/*
 * The live channel session that plays with ExoPlayer (pref live_player "EXO").
 */
package app.livesession;

import android.content.Context;
import android.os.Handler;

import app.exo.ExoMediaPlayer;
import app.player.MediaPlayerBase;

public final class DefaultLiveChannelSession extends LiveChannelSession {
    public DefaultLiveChannelSession(Context context, Handler handler, String inputId) {
        super(context, handler, inputId);
    }

    @Override
    public final MediaPlayerBase createPlayer() {
        return new ExoMediaPlayer(null);
    }
}
