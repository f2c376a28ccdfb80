/*
 * Leanback Action with id 13 that uses the stop icon and the help_stop label from the activity's
 * resources.
 */
package app.player.actions;

import androidx.leanback.widget.Action;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class StopAction extends Action {

  public StopAction(TVVideoActivity activity) {
    super(13L);
    setIcon(activity.getResources().getDrawable(R.drawable.ic_stop_white_48dp));
    setLabel1(activity.getResources().getString(R.string.help_stop));
  }
}
