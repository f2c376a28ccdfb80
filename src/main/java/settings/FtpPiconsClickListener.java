/*
 * Opens GuidedStepWizardActivity in picon-over-FTP mode when the matching entry on the main
 * settings screen is clicked.
 */
package settings;

import android.content.Intent;

import androidx.preference.Preference;

import de.zenrotec.dreamepg.GuidedStepWizardActivity;

public final class FtpPiconsClickListener implements Preference.OnPreferenceClickListener {
    public final MainSettingsFragment fragment;

    public FtpPiconsClickListener(MainSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(this.fragment.getActivity(), GuidedStepWizardActivity.class);
		intent.putExtra("ftp_picons", true);
		// Starting through the fragment rather than its activity makes the fragment the caller.
		// Returning true marks the click handled.
		this.fragment.startActivity(intent);

		return true;
    }
}
