/*
 * When its preference is clicked, shows a CustomSearchDialog with no service set, under the
 * fragment tag "fragment_search_dialog".
 */
package de.zenrotec.dreamepg;

import android.app.FragmentManager;
import android.preference.Preference;

import app.dialog.CustomSearchDialog;

public final class SearchDialogClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MiscPreferenceFragment fragment;

    public SearchDialogClickListener(SettingsActivity.MiscPreferenceFragment miscPreferenceFragment) {
        this.fragment = miscPreferenceFragment;
    }

    @Override // android.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        FragmentManager fragmentManager = this.fragment.getFragmentManager();
        CustomSearchDialog customSearchDialog = new CustomSearchDialog();
        // Clearing service and calling show() both sit inside the try, so any exception is
        // swallowed and the click still counts as handled on both paths.
        try {
            customSearchDialog.service = null;
            customSearchDialog.show(fragmentManager, "fragment_search_dialog");
            return true;
        } catch (Exception unused) {
            return true;
        }
    }
}
