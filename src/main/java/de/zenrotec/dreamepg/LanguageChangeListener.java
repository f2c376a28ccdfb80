/*
 * Handles a change of the app language. It writes the chosen code to "language_id", sets a
 * matching "time_format", and shows a restart prompt whose title, message and button labels come
 * from string resources in that same language. The known codes are de, it, fr, pt, pl, es, nl, ru
 * and sk; any other code, null included, gets the English strings and time format "1". Yes runs
 * DialogButtonListener with this listener, and No runs CancelDialogListener. The method sets the
 * summary itself and returns false, so the framework does not store the value.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.connection.AppPreferences;
import app.connection.CancelDialogListener;
import app.dialog.DialogButtonListener;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class LanguageChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public LanguageChangeListener(SettingsActivity.AdminPreferenceFragment adminPreferenceFragment) {
        this.fragment = adminPreferenceFragment;
    }

    @Override // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        String title;
        String message;
        String yesText;
        String noText;
        // The value must be a String. It is stored under "language_id" before any branch runs, so
        // the choice is kept even if the user declines the restart.
        String languageId = (String) obj;
        AppPreferences.getInstance().setString("language_id", languageId);
        // Each branch calls equals on the constant rather than on the code, so a null code does
        // not throw and falls through to the English branch.
        boolean equals = "de".equals(languageId);
        SettingsActivity.AdminPreferenceFragment adminPreferenceFragment = this.fragment;
        if (equals) {
            // Time format "0" is written for de, it, fr, pl, es, nl, ru and sk; only "pt" gets "6"
            // and the fallback gets "1". For example, "pt" stores "6", while "en" or any unlisted
            // code stores "1".
            AppPreferences.getInstance().setString("time_format", "0");
            title = adminPreferenceFragment.getString(R.string.app_restart_title_de);
            message = adminPreferenceFragment.getString(R.string.app_restart_msg_de);
            yesText = adminPreferenceFragment.getString(R.string.yes_de);
            noText = adminPreferenceFragment.getString(R.string.no_de);
        } else if ("it".equals(languageId)) {
            AppPreferences.getInstance().setString("time_format", "0");
            title = adminPreferenceFragment.getString(R.string.app_restart_title_it);
            message = adminPreferenceFragment.getString(R.string.app_restart_msg_it);
            yesText = adminPreferenceFragment.getString(R.string.yes_it);
            noText = adminPreferenceFragment.getString(R.string.no_it);
        } else if ("fr".equals(languageId)) {
            AppPreferences.getInstance().setString("time_format", "0");
            title = adminPreferenceFragment.getString(R.string.app_restart_title_fr);
            message = adminPreferenceFragment.getString(R.string.app_restart_msg_fr);
            yesText = adminPreferenceFragment.getString(R.string.yes_fr);
            noText = adminPreferenceFragment.getString(R.string.no_fr);
        } else if ("pt".equals(languageId)) {
            AppPreferences.getInstance().setString("time_format", "6");
            title = adminPreferenceFragment.getString(R.string.app_restart_title_pt);
            message = adminPreferenceFragment.getString(R.string.app_restart_msg_pt);
            yesText = adminPreferenceFragment.getString(R.string.yes_pt);
            noText = adminPreferenceFragment.getString(R.string.no_pt);
        } else if ("pl".equals(languageId)) {
            AppPreferences.getInstance().setString("time_format", "0");
            title = adminPreferenceFragment.getString(R.string.app_restart_title_pl);
            message = adminPreferenceFragment.getString(R.string.app_restart_msg_pl);
            yesText = adminPreferenceFragment.getString(R.string.yes_pl);
            noText = adminPreferenceFragment.getString(R.string.no_pl);
        } else if ("es".equals(languageId)) {
            AppPreferences.getInstance().setString("time_format", "0");
            title = adminPreferenceFragment.getString(R.string.app_restart_title_es);
            message = adminPreferenceFragment.getString(R.string.app_restart_msg_es);
            yesText = adminPreferenceFragment.getString(R.string.yes_es);
            noText = adminPreferenceFragment.getString(R.string.no_es);
        } else if ("nl".equals(languageId)) {
            AppPreferences.getInstance().setString("time_format", "0");
            title = adminPreferenceFragment.getString(R.string.app_restart_title_nl);
            message = adminPreferenceFragment.getString(R.string.app_restart_msg_nl);
            yesText = adminPreferenceFragment.getString(R.string.yes_nl);
            noText = adminPreferenceFragment.getString(R.string.no_nl);
        } else if ("ru".equals(languageId)) {
            AppPreferences.getInstance().setString("time_format", "0");
            title = adminPreferenceFragment.getString(R.string.app_restart_title_ru);
            message = adminPreferenceFragment.getString(R.string.app_restart_msg_ru);
            yesText = adminPreferenceFragment.getString(R.string.yes_ru);
            noText = adminPreferenceFragment.getString(R.string.no_ru);
        } else if ("sk".equals(languageId)) {
            AppPreferences.getInstance().setString("time_format", "0");
            title = adminPreferenceFragment.getString(R.string.app_restart_title_sk);
            message = adminPreferenceFragment.getString(R.string.app_restart_msg_sk);
            yesText = adminPreferenceFragment.getString(R.string.yes_sk);
            noText = adminPreferenceFragment.getString(R.string.no_sk);
        } else {
            AppPreferences.getInstance().setString("time_format", "1");
            title = adminPreferenceFragment.getString(R.string.app_restart_title_en);
            message = adminPreferenceFragment.getString(R.string.app_restart_msg_en);
            yesText = adminPreferenceFragment.getString(R.string.yes_en);
            noText = adminPreferenceFragment.getString(R.string.no_en);
        }
        // The prompt uses the theme from getDialogTheme3, as do the other AlertDialogs built from
        // these admin, EPG and profile fragments.
        AlertDialog.Builder builder = new AlertDialog.Builder(adminPreferenceFragment.getActivity(), AppUtils.getInstance(adminPreferenceFragment.getActivity()).getDialogTheme3());
        builder.setTitle(title);
        builder.setMessage(message);
        // The positive button hands this listener and the fixed code 2 to DialogButtonListener;
        // the negative button's CancelDialogListener gets 0.
        builder.setPositiveButton(yesText, new DialogButtonListener(this, 2));
        builder.setNegativeButton(noText, new CancelDialogListener(0));
        builder.create().show();
        // Because false is returned below, the Preference keeps its old value, so setSummaryValue
        // is handed the new value directly.
        SettingsActivity.setSummaryValue(preference, obj);
        // Returning false rejects the change in the Android preference framework, so the
        // Preference does not persist obj itself; the language reaches storage through the
        // "language_id" write above.
        return false;
    }
}
