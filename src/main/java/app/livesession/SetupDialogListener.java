/*
 * Ends the setup flow when playback stops: onPlayerStopped calls the fragment's finishSetup, and
 * the other callbacks do nothing.
 */
package app.livesession;

import android.app.Dialog;

import de.zenrotec.dreamepg.rich.RichSetupFragment;

import app.player.PlayerCallbacks;

public final class SetupDialogListener implements PlayerCallbacks
{
  public final int type;
  public final RichSetupFragment fragment;

  public SetupDialogListener(RichSetupFragment frag, int type)
  {
    this.type = type;
    this.fragment = frag;
  }

  @Override
  public void onPlayerPaused()
  {
  }

  @Override
  public void onPlayerResumed()
  {
  }

  @Override
  public void onPlayerStopped()
  {
    // Both branches call finishSetup, so the type value does not change the outcome.
    switch (this.type)
    {
    case 0:
      this.fragment.finishSetup();
      break;
    default:
      this.fragment.finishSetup();
      break;
    }

  }

  @Override
  public void onDialogShown(Dialog dialog)
  {
  }
}
