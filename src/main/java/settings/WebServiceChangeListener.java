/*
 * Handles the web service switch. Turning it on starts WebService right away. Turning it off only
 * opens a yes/no dialog whose answer goes to ConfirmListener with code 3.
 */
package settings;

import android.content.Intent;
import android.os.Build;

import androidx.preference.Preference;

import app.AppUtils;
import app.dialog.ConfirmListener;
import app.player.DialogHelper;
import de.zenrotec.dreamepg.WebService;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class WebServiceChangeListener implements Preference.OnPreferenceChangeListener {
    public final AdvancedSettingsFragment fragment;

    public WebServiceChangeListener(AdvancedSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean booleanValue = ((Boolean) newValue).booleanValue();
		if (booleanValue) {
			// From Android 8.0 (API 26), a service started this way must be started with
			// startForegroundService, or the system may refuse it. Older versions use
			// startService.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				AppUtils.log("Starting foreground service", false, false, false);
				this.fragment.getActivity().startForegroundService(new Intent(this.fragment.getActivity(),
						WebService.class));
			} else {
				this.fragment.getActivity()
						.startService(new Intent(this.fragment.getActivity(), WebService.class));
			}
		} else if (!booleanValue) {
			// The service is not stopped here; what happens to it depends on the answer handled by
			// ConfirmListener.
			DialogHelper.showWithOptionalButtons(this.fragment.getActivity(), R.string.webservice_enabled,
					R.string.webservice_enabled_msg,
					R.string.yes, null, R.string.no, new ConfirmListener(this, 3));
		}
		// Returning true always saves the new switch state at once, before the dialog is answered.
		return true;
    }
}
