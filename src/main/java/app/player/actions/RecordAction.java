/*
 * Leanback Action with id 11 showing the red record icon and the help_record label from the given
 * activity's resources.
 */
package app.player.actions;

import androidx.leanback.widget.Action;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class RecordAction extends Action {

  public RecordAction(TVVideoActivity activity) {
    super(11L);
    setIcon(activity.getResources().getDrawable(R.drawable.ic_fiber_manual_record_red_500_48dp));
    setLabel1(activity.getResources().getString(R.string.help_record));
  }
}
