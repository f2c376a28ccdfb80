/*
 * Gives LiveChannelSession its player: createPlayer returns a new VlcPlayer on each call, and the
 * constructor passes every argument to the parent.
 */
package app.livesession;

import android.content.Context;
import android.os.Handler;

import app.player.MediaPlayerBase;
import vlc.playback.VlcPlayer;

/**
 * {@link LiveChannelSession} subclass that provides a {@link VlcPlayer} instance.
 */
public final class TvSetupBridge extends LiveChannelSession
{
  public TvSetupBridge(Context context, Handler handler, String inputId)
  {
    super(context, handler, inputId);
  }

  @Override
  public final MediaPlayerBase createPlayer()
  {
    return new VlcPlayer(null);
  }
}
