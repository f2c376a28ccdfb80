/*
 * Handles a click on AdvancedSettingsFragment's export entry by asking AppUtils to check write
 * permission with this listener's own request number, and starts the export flow at once when the
 * check passes.
 */
package settings;

import androidx.preference.Preference;

import app.AppUtils;

public final class ExportPermissionClickListener implements Preference.OnPreferenceClickListener {
    public final AdvancedSettingsFragment fragment;

    public ExportPermissionClickListener(AdvancedSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only a true result sends "PERMISSION_WRITE_RESULT_EXPORT" from here; on false no event
        // is sent, and the click is still reported as handled.
        if (AppUtils.getInstance(this.fragment.getActivity()).checkWritePermission(this.fragment.getActivity(), 670)) {
            AppUtils.getInstance(this.fragment.getActivity()).sendEvent(true, "PERMISSION_WRITE_RESULT_EXPORT");
            return true;
        }
        return true;
    }
}
