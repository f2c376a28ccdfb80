/*
 * Leanback Action with id 15 that shows the settings icon and the settings label, both read from
 * the activity's resources.
 */
package app.player.actions;

import androidx.leanback.widget.Action;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class SettingsAction extends Action {

  public SettingsAction(TVVideoActivity activity) {
    super(15L);
    setIcon(activity.getResources().getDrawable(R.drawable.ic_settings_white_48dp));
    setLabel1(activity.getResources().getString(R.string.settings));
  }
}
