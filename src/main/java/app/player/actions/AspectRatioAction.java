/*
 * Leanback Action with id 1 that shows the aspect-ratio icon and the help_aspect label, both read
 * from the activity's resources.
 */
package app.player.actions;

import androidx.leanback.widget.Action;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class AspectRatioAction extends Action {

  public AspectRatioAction(TVVideoActivity activity) {
    super(1L);
    setIcon(activity.getResources().getDrawable(R.drawable.ic_aspect_ratio_white_48dp));
    setLabel1(activity.getResources().getString(R.string.help_aspect));
  }
}
