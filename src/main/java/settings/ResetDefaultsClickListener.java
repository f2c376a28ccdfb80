/*
 * Handles the reset button of a BaseSettingsFragment by asking for confirmation in a yes/cancel
 * dialog.
 */
package settings;

import androidx.preference.Preference;

import app.dialog.ConfirmListener;
import app.player.DialogHelper;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class ResetDefaultsClickListener implements Preference.OnPreferenceClickListener {
    public final BaseSettingsFragment fragment;

    public ResetDefaultsClickListener(BaseSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override // androidx.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        // The answer is routed to a ConfirmListener built with this listener and code 1; returning
        // true marks the click as handled.
        DialogHelper.showWithOptionalButtons(this.fragment.getActivity(), R.string.reset_default, R.string.reset_default_msg, R.string.yes, null, R.string.cancel, new ConfirmListener(this, 1));
        return true;
    }
}
