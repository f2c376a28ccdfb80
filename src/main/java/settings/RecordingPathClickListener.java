package settings;

import android.app.Fragment;

import androidx.preference.Preference;

import app.dialog.RecordingPathManagerDialog;

public final class RecordingPathClickListener implements Preference.OnPreferenceClickListener
{

    public final TimeshiftSettingsFragment owner;

    public RecordingPathClickListener(TimeshiftSettingsFragment owner)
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
        RecordingPathManagerDialog rmd = new RecordingPathManagerDialog();
        Fragment owner = this.owner;
        rmd.activity = owner.getActivity();
        try
        {
            rmd.show(owner.getFragmentManager(), "fragment_recordingpath_dialog");
        } catch (Exception e)
        {
        }
        return true;
    }
}
