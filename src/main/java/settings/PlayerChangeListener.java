/*
 * Validates a change of the global player. Built-in player values are saved and force the decoder
 * settings screen to rebuild, and a DECODER_CHANGED event is sent. Any other value is treated as
 * an app package and is accepted only when that app is installed.
 */
package settings;

import android.content.Intent;

import androidx.preference.Preference;

import app.AppUtils;
import app.connection.AppPreferences;
import app.player.DialogHelper;
import de.zenrotec.dreamepg.settings.SettingsDecoderActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.text.MessageFormat;

public final class PlayerChangeListener implements Preference.OnPreferenceChangeListener {
    public final DecoderSettingsFragment fragment;

    public PlayerChangeListener(DecoderSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
		// If it is an internal player
		if (newValue == null || "Internal".equals(newValue) || "SOFTWARE".equals(newValue) || "EXO".equals(newValue)) {
			AppPreferences.init(this.fragment.getActivity()).setString("global_player", (String) newValue);
			PreferenceSettingsFragment.applySummary(preference, newValue);
			// Relaunching SettingsDecoderActivity and finishing the current one rebuilds the
			// screen for the newly chosen decoder.
			Intent intent = new Intent(this.fragment.getActivity(), SettingsDecoderActivity.class);
			this.fragment.getActivity().startActivity(intent);
			this.fragment.getActivity().finish();

			AppUtils.getInstance(this.fragment.getActivity()).sendEvent(null, "DECODER_CHANGED");
			return true;
		} else {
			// The new value is used as a package name. When that app is installed, it is saved and
			// a note about external players is shown.
			if (AppUtils.getInstance(this.fragment.getActivity()).isAppInstalled((String) newValue)) {
				AppPreferences.init(this.fragment.getActivity()).setString("global_player", (String) newValue);
				DialogHelper.showWithResIds(this.fragment.getActivity(), R.string.external_player_note_title, R.string.external_player_note_msg, R.string.close, null);
				PreferenceSettingsFragment.applySummary(preference, newValue);
				return true;
			} else {
				// MessageFormat inserts the value at the message's placeholders. Returning false
				// rejects the change, so the preference keeps its previous player.
				DialogHelper.showWithTexts(this.fragment.getActivity(), this.fragment.getActivity().getString(R.string.app_notinstalled_title),
						MessageFormat.format(this.fragment.getActivity().getString(R.string.app_not_installed_msg), newValue),
						this.fragment.getActivity().getString(R.string.close), null, null, null);
				return false;
			}
		}
    }
}
