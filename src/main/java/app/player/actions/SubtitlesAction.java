/*
 * Leanback Action with id 7 showing the subtitles icon and the help_subtitles label, both read
 * from the activity's resources.
 */
package app.player.actions;

import androidx.leanback.widget.Action;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class SubtitlesAction extends Action {

  public SubtitlesAction(TVVideoActivity activity) {
    super(7L);
    setIcon(activity.getResources().getDrawable(R.drawable.ic_subtitles_white_48dp));
    setLabel1(activity.getResources().getString(R.string.help_subtitles));
  }
}
