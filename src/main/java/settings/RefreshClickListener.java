/*
 * Starts a data refresh from the main settings screen. It shows a horizontal progress dialog and
 * runs a BackgroundTask in mode 2 on AppUtils' executor 0, passing the dialog to it.
 */
package settings;

import android.app.ProgressDialog;

import androidx.preference.Preference;

import app.AppUtils;
import app.connection.BackgroundTask;
import app.dialog.PiconProgressDialog;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class RefreshClickListener implements Preference.OnPreferenceClickListener {
    public final MainSettingsFragment fragment;

    public RefreshClickListener(MainSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
			final PiconProgressDialog pd = new PiconProgressDialog(this.fragment.getActivity(), R.style.Theme_ZenroTec_Leanback_AlertDialog);
			pd.setTitle(this.fragment.getActivity().getString(R.string.please_wait));
			pd.setMessage(this.fragment.getActivity().getString(R.string.starting_dataupdate));
			// Determinate horizontal mode lets the task report a value on the bar, not just a
			// spinner.
			pd.setIndeterminate(false);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.show();

			// The fragment is passed in two argument positions, and the dialog is passed so the
			// task can update and close it.
			new BackgroundTask(this.fragment, this.fragment.getActivity(), this.fragment, pd, 2)
					.executeOnExecutor(AppUtils.getInstance(this.fragment.getActivity()).getExecutor(0));
		} catch (Exception e) {
			// ignore
		}
		// Any exception from building the dialog or starting the task is ignored. The
		// refresh-requested flag is cleared in every case, even if no task started.
		AppUtils.refreshRequested = false;
		return true;
    }
}
