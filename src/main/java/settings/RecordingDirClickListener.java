/*
 * Handles a click on the recording-directory setting. Once a directory has been set, it opens
 * GuidedStepWizardActivity in direct download mode; otherwise it shows a dialog explaining the
 * setup. Either way the click is reported as handled.
 */
package settings;

import android.app.Fragment;
import android.content.Intent;

import androidx.preference.Preference;

import app.player.DialogHelper;
import app.connection.AppPreferences;
import de.zenrotec.dreamepg.GuidedStepWizardActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class RecordingDirClickListener implements Preference.OnPreferenceClickListener
{

    public final TimeshiftSettingsFragment owner;

    public RecordingDirClickListener(TimeshiftSettingsFragment owner)
    {
        this.owner = owner;
    }

    /**
     * Called when a preference is clicked.
     *
     * @param preference The preference that was clicked.
     * @return True if the click was handled.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        Fragment owner = this.owner;
        if (AppPreferences.init(owner.getActivity()).getBoolean2("recording_dir_set", false))
        {
            // The flag is stored before the wizard starts, so it is already set when the new
            // activity runs.
            AppPreferences.init(owner.getActivity()).setBoolean("guidedstep_workaround", true);

            Intent newActivity = new Intent(owner.getActivity(), GuidedStepWizardActivity.class);
            newActivity.putExtra("directdownload", true);
            owner.startActivity(newActivity);
        } else
        {
            // This dialog is the only response while recording_dir_set is false; nothing is saved
            // or opened.
            DialogHelper.showStyled(owner.getActivity(), owner.getActivity().getString(R.string.recording_dir_setup_title), owner.getActivity().getString(R.string.recording_dir_setup_msg), owner.getActivity().getString(R.string.ok), null, null, false, null);
        }
        return true;
    }
}
