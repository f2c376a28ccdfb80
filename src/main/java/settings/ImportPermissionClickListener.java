/*
 * Handles a click on AdvancedSettingsFragment's import entry by asking AppUtils to check write
 * permission with its own request number, and starts the import flow at once when the check
 * passes.
 */
package settings;

import androidx.preference.Preference;

import app.AppUtils;

public final class ImportPermissionClickListener implements Preference.OnPreferenceClickListener {
    public final AdvancedSettingsFragment fragment;

    public ImportPermissionClickListener(AdvancedSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only a true result sends "PERMISSION_WRITE_RESULT_IMPORT" from here; on false no event
        // is sent, and the click still counts as handled.
        if (AppUtils.getInstance(this.fragment.getActivity()).checkWritePermission(this.fragment.getActivity(), 680)) {
            AppUtils.getInstance(this.fragment.getActivity()).sendEvent(true, "PERMISSION_WRITE_RESULT_IMPORT");
            return true;
        }
        return true;
    }
}
