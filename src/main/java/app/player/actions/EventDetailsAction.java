/*
 * Leanback Action with id 2 showing the details icon and the help_eventdetails label, each read
 * from the given activity's resources.
 */
package app.player.actions;

import androidx.leanback.widget.Action;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class EventDetailsAction extends Action {

  public EventDetailsAction(TVVideoActivity activity) {
    super(2L);
    setIcon(activity.getResources().getDrawable(R.drawable.ic_details_white_48dp));
    setLabel1(activity.getResources().getString(R.string.help_eventdetails));
  }
}
