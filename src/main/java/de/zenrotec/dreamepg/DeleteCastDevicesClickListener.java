/*
 * Handles a click on a settings entry by asking the user to confirm, in a themed yes/no dialog,
 * the deletion of cast devices. "No" only closes the dialog. "Yes" hands over to a
 * DevicesDeleteListener built with this listener, which gives it access to the stored fragment.
 */
package de.zenrotec.dreamepg;

import android.app.Dialog;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import app.AppUtils;

public final class DeleteCastDevicesClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.ChromecastPreferenceFragment fragment;

    public DeleteCastDevicesClickListener(SettingsActivity.ChromecastPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The fragment's activity is both the dialog's context and the source of the app's dialog
        // theme, so the fragment must still be attached when the click arrives.
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), AppUtils.getInstance(fragment.getActivity()).getDialogTheme());
        builder.setTitle(R.string.delete_cast_devices_title);
        builder.setMessage(R.string.delete_cast_devices_question);
        builder.setNegativeButton(R.string.no, null);
        builder.setPositiveButton(R.string.yes, new DevicesDeleteListener(this));

        Dialog dialog = builder.create();
        // Any exception from show() is swallowed. The method still returns true, so the click
        // counts as handled even if no dialog appeared.
        try {
            dialog.show();
        } catch (Exception ignored) {
        }

        return true;
    }
}
