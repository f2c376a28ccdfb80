/*
 * Leanback Action with id 4 carrying the navigate-next icon and the help_nextchannel2 label,
 * loaded from the passed activity's resources.
 */
package app.player.actions;

import androidx.leanback.widget.Action;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class NextChannelAction extends Action {

  public NextChannelAction(TVVideoActivity activity) {
    super(4L);
    setIcon(activity.getResources().getDrawable(R.drawable.ic_navigate_next_white_48dp));
    setLabel1(activity.getResources().getString(R.string.help_nextchannel2));
  }
}
