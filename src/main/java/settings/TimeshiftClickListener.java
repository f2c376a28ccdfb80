/*
 * Handles a click on the timeshift setting by having the owning fragment refresh the
 * timeshift_location entry. When timeshift storage exists it returns false, leaving the click
 * unhandled; otherwise it also finishes the owning activity.
 */
package settings;

import androidx.preference.Preference;

import app.AppUtils;
import de.zenrotec.dreamepg.TVVideoActivity;

public final class TimeshiftClickListener implements Preference.OnPreferenceClickListener
{

    public final TimeshiftSettingsFragment owner;

    public TimeshiftClickListener(TimeshiftSettingsFragment owner)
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
        TimeshiftSettingsFragment owner = this.owner;
        // A detached fragment has no activity, so AppUtils is obtained from
        // TVVideoActivity.mainActivity in that case.
        if (AppUtils.getInstance((owner.getActivity() == null) ? TVVideoActivity.mainActivity : owner.getActivity()).hasTimeshiftStorage(owner.getActivity()))
        {
            owner.refreshLocations("timeshift_location", true);
            return false;
        } else
        {
            owner.refreshLocations("timeshift_location", true);
            owner.getActivity().finish();
            return true;
        }
    }
}
