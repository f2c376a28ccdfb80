/*
 * Guards the PIN protection switch: turning it on opens a PasswordDialog with pinRequired true
 * that reports to the protection fragment, while turning it off is accepted at once.
 */
package settings;

import androidx.preference.Preference;

import app.dialog.PasswordDialog;

public final class PinChangeListener implements Preference.OnPreferenceChangeListener {
    public final PasswordProtectionFragment fragment;

    public PinChangeListener(PasswordProtectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override // androidx.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        if (((Boolean) obj).booleanValue()) {
            // Switching protection on asks for a PIN first; the value is stored by the dialog
            PasswordProtectionFragment fragment = this.fragment;
            PasswordDialog dialog = new PasswordDialog();
            dialog.activity = fragment.getActivity();
            dialog.pinRequired = true;
            dialog.pinCallback = fragment;
            try {
                dialog.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
            } catch (Exception e) {}
            // Rejecting the change keeps the switch off here, so it changes only through the
            // dialog's callback.
            return false;
        }
        // Switching protection off needs no PIN.
        return true;
    }
}
