package app.livesession;

import app.player.MediaPlayerBase;
import vlc.playback.VlcPlayer;

/**
 * {@link LiveChannelSession} subclass that provides a {@link VlcPlayer} instance.
 */
public final class TvSetupBridge extends LiveChannelSession
{
  protected TvSetupBridge()
  {
    super(null, null, null);
  }

  @Override
  public final MediaPlayerBase createPlayer()
  {
    return new VlcPlayer(null);
  }
}
