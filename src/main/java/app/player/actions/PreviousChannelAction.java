/*
 * Leanback Action with id 3 carrying the navigate-before icon and the help_prevchannel label,
 * loaded from the passed activity's resources.
 */
package app.player.actions;

import androidx.leanback.widget.Action;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class PreviousChannelAction extends Action {

  public PreviousChannelAction(TVVideoActivity activity) {
    super(3L);
    setIcon(activity.getResources().getDrawable(R.drawable.ic_navigate_before_white_48dp));
    setLabel1(activity.getResources().getString(R.string.help_prevchannel));
  }
}
