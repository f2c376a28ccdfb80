/*
 * Leanback Action with id 6 carrying the audio-track icon and the help_audio label, loaded from
 * the given activity's resources.
 */
package app.player.actions;

import androidx.leanback.widget.Action;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class AudioAction extends Action {

  public AudioAction(TVVideoActivity activity) {
    super(6L);
    setIcon(activity.getResources().getDrawable(R.drawable.ic_audiotrack_white_48dp));
    setLabel1(activity.getResources().getString(R.string.help_audio));
  }
}
