/*
 * Handles a click on the download location entry. In both branches it asks the fragment to refresh
 * the "download_location" choices. Whether it also closes the settings activity depends on
 * AppUtils.useDirectoryDialog.
 */
package settings;

import android.app.Activity;

import androidx.preference.Preference;

import app.AppUtils;
import de.zenrotec.dreamepg.TVVideoActivity;

public final class DownloadLocationClickListener implements Preference.OnPreferenceClickListener {
    public final TimeshiftSettingsFragment fragment;

    public DownloadLocationClickListener(TimeshiftSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Activity activity = this.fragment.getActivity();
		// When the fragment is detached, TVVideoActivity.mainActivity stands in as the context for
		// AppUtils.getInstance.
		if (activity == null) {
			activity = TVVideoActivity.mainActivity;
		}
		AppUtils.getInstance(activity);
		Activity activity2 = this.fragment.getActivity();
		boolean useDialog = AppUtils.useDirectoryDialog(activity2);
		// Without a directory dialog, the settings activity is finished and the click counts as
		// handled. With a dialog, the activity stays open and false is returned.
		if (!useDialog) {
			this.fragment.refreshLocations("download_location", false);
			this.fragment.getActivity().finish();
			return true;
		} else {
			this.fragment.refreshLocations("download_location", false);
			return false;
		}
    }
}
