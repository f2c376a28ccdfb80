/*
 * When its preference is clicked, shows a SearchDialog under the fragment tag
 * "fragment_theme_dialog" and reports the click as handled.
 */
package de.zenrotec.dreamepg;

import android.app.FragmentManager;
import android.preference.Preference;

import app.dialog.SearchDialog;

public final class ThemeDialogClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MiscPreferenceFragment fragment;

    public ThemeDialogClickListener(SettingsActivity.MiscPreferenceFragment miscPreferenceFragment) {
        this.fragment = miscPreferenceFragment;
    }

    @Override // android.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        FragmentManager fragmentManager = this.fragment.getFragmentManager();
        SearchDialog searchDialog = new SearchDialog();
        // An exception thrown by show() is swallowed, and true is returned on both paths, so a
        // failed show still counts as a handled click.
        try {
            searchDialog.show(fragmentManager, "fragment_theme_dialog");
            return true;
        } catch (Exception unused) {
            return true;
        }
    }
}
