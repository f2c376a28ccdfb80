/*
 * Builds the top-level settings screen from the XML resource passed in the arguments and attaches
 * listeners to the receiver switch, the picon FTP button and the refresh button.
 */
package settings;

import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.preference.Preference;

public final class MainSettingsFragment extends LeanbackPreferenceFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        String root = getArguments().getString("root", null);
		int prefResId = getArguments().getInt("preferenceResource");
		if (root == null) {
			addPreferencesFromResource(prefResId);
		} else {
			setPreferencesFromResource(prefResId, root);
		}

		Preference receiverPreference = findPreference("use_receiver");
		// The receiver and FTP entries may be absent from the loaded subtree, so they are
		// null-checked.
		if (receiverPreference != null) {
			receiverPreference.setOnPreferenceChangeListener(new FtpChangeListener(this));
		}
		
		Preference ftpPreference = findPreference("buttonFTP");
		if (ftpPreference != null) {
			ftpPreference.setOnPreferenceClickListener(new FtpPiconsClickListener(this));
		}

		// "buttonRefresh" is not null-checked, so every resource or root shown here must contain
		// it, or this line throws a NullPointerException.
		findPreference("buttonRefresh").setOnPreferenceClickListener(new RefreshClickListener(this));
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
