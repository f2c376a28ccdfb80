/*
 * Leanback Action with id 14 using the memory icon and the decoder_settings label, both fetched
 * from the passed activity's resources.
 */
package app.player.actions;

import androidx.leanback.widget.Action;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class DecoderSettingsAction extends Action {

  public DecoderSettingsAction(TVVideoActivity activity) {
    super(14L);
    setIcon(activity.getResources().getDrawable(R.drawable.ic_memory_white_48dp));
    setLabel1(activity.getResources().getString(R.string.decoder_settings));
  }
}
