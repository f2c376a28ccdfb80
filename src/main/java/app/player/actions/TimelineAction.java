/*
 * Leanback Action with id 12 that shows the list-view icon and the help_timeline label taken from
 * the activity's resources.
 */
package app.player.actions;

import androidx.leanback.widget.Action;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class TimelineAction extends Action {

  public TimelineAction(TVVideoActivity activity) {
    super(12L);
    setIcon(activity.getResources().getDrawable(R.drawable.ic_view_list_white_48dp));
    setLabel1(activity.getResources().getString(R.string.help_timeline));
  }
}
