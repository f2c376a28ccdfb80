/*
 * Leanback Action with id 8 that shows the audiodelay_large icon and the help_audiodelay label
 * taken from the activity's resources.
 */
package app.player.actions;

import androidx.leanback.widget.Action;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class AudioDelayAction extends Action {

  public AudioDelayAction(TVVideoActivity activity) {
    super(8L);
    setIcon(activity.getResources().getDrawable(R.drawable.audiodelay_large));
    setLabel1(activity.getResources().getString(R.string.help_audiodelay));
  }
}
