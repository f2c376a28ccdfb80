/*
 * Runnable that makes one overlay change on a PlayerActivity, chosen by type. 0 does nothing, 1
 * shows and raises the teletext view, and any other value asks the activity's player to update its
 * aspect ratio.
 */
package app.player;

import android.view.View;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class OverlayTask implements Runnable
{
  public final int type;
  
  public final PlayerActivity host;

  public OverlayTask(PlayerActivity player, int type)
  {
    this.type = type;
    this.host = player;
  }

  @Override
  public final void run()
  {
    switch (type)
    {
      case 0:
      {
        break;
      }
      case 1:
      {
        // Teletext visibility is turned off before the view is made visible
        // and raised. The teletext button bar is touched only when the layout contains it.
        host.setTeletextVisible(false);
        host.teletextView.setVisibility(View.VISIBLE);
        host.teletextView.bringToFront();
        host.teletextView.invalidate();
        
        if (host.findViewById(R.id.buttonBarLayoutTeletext) != null)
        {
          host.findViewById(R.id.buttonBarLayoutTeletext).setVisibility(View.VISIBLE);
          host.findViewById(R.id.buttonBarLayoutTeletext).bringToFront();
        }

        break;
      }
      
      default:
      {
        try
        {
          // Any exception from the aspect-ratio update is swallowed, so a failure ends the task
          // without effect.
          host.player.updateAspectRatio();
        }
        catch (Exception e)
        {
        }
      }
    }
  }
}
