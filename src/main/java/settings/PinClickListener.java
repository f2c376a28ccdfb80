/*
 * Opens the same PasswordDialog as PinChangeListener but with pinRequired false, again with the
 * protection fragment as pinCallback, whenever the PIN entry is clicked.
 */
package settings;

import androidx.preference.Preference;

import app.dialog.PasswordDialog;

public final class PinClickListener implements Preference.OnPreferenceClickListener {
    public final PasswordProtectionFragment fragment;

    public PinClickListener(PasswordProtectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override // androidx.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        PasswordProtectionFragment fragment = this.fragment;
        PasswordDialog dialog = new PasswordDialog();
        dialog.activity = fragment.getActivity();
        dialog.pinRequired = false;
        dialog.pinCallback = fragment;
        try {
            dialog.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
        } catch (Exception e) {}
        return false;
    }
}
