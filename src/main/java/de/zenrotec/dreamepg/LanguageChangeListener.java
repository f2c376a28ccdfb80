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
        String str;
        String str2;
        String str3;
        String str4;
        String str5 = (String) obj;
        AppPreferences.getInstance().setString("language_id", str5);
        boolean equals = "de".equals(str5);
        SettingsActivity.AdminPreferenceFragment adminPreferenceFragment = this.fragment;
        if (equals) {
            AppPreferences.getInstance().setString("time_format", "0");
            str = adminPreferenceFragment.getString(R.string.app_restart_title_de);
            str2 = adminPreferenceFragment.getString(R.string.app_restart_msg_de);
            str3 = adminPreferenceFragment.getString(R.string.yes_de);
            str4 = adminPreferenceFragment.getString(R.string.no_de);
        } else if ("it".equals(str5)) {
            AppPreferences.getInstance().setString("time_format", "0");
            str = adminPreferenceFragment.getString(R.string.app_restart_title_it);
            str2 = adminPreferenceFragment.getString(R.string.app_restart_msg_it);
            str3 = adminPreferenceFragment.getString(R.string.yes_it);
            str4 = adminPreferenceFragment.getString(R.string.no_it);
        } else if ("fr".equals(str5)) {
            AppPreferences.getInstance().setString("time_format", "0");
            str = adminPreferenceFragment.getString(R.string.app_restart_title_fr);
            str2 = adminPreferenceFragment.getString(R.string.app_restart_msg_fr);
            str3 = adminPreferenceFragment.getString(R.string.yes_fr);
            str4 = adminPreferenceFragment.getString(R.string.no_fr);
        } else if ("pt".equals(str5)) {
            AppPreferences.getInstance().setString("time_format", "6");
            str = adminPreferenceFragment.getString(R.string.app_restart_title_pt);
            str2 = adminPreferenceFragment.getString(R.string.app_restart_msg_pt);
            str3 = adminPreferenceFragment.getString(R.string.yes_pt);
            str4 = adminPreferenceFragment.getString(R.string.no_pt);
        } else if ("pl".equals(str5)) {
            AppPreferences.getInstance().setString("time_format", "0");
            str = adminPreferenceFragment.getString(R.string.app_restart_title_pl);
            str2 = adminPreferenceFragment.getString(R.string.app_restart_msg_pl);
            str3 = adminPreferenceFragment.getString(R.string.yes_pl);
            str4 = adminPreferenceFragment.getString(R.string.no_pl);
        } else if ("es".equals(str5)) {
            AppPreferences.getInstance().setString("time_format", "0");
            str = adminPreferenceFragment.getString(R.string.app_restart_title_es);
            str2 = adminPreferenceFragment.getString(R.string.app_restart_msg_es);
            str3 = adminPreferenceFragment.getString(R.string.yes_es);
            str4 = adminPreferenceFragment.getString(R.string.no_es);
        } else if ("nl".equals(str5)) {
            AppPreferences.getInstance().setString("time_format", "0");
            str = adminPreferenceFragment.getString(R.string.app_restart_title_nl);
            str2 = adminPreferenceFragment.getString(R.string.app_restart_msg_nl);
            str3 = adminPreferenceFragment.getString(R.string.yes_nl);
            str4 = adminPreferenceFragment.getString(R.string.no_nl);
        } else if ("ru".equals(str5)) {
            AppPreferences.getInstance().setString("time_format", "0");
            str = adminPreferenceFragment.getString(R.string.app_restart_title_ru);
            str2 = adminPreferenceFragment.getString(R.string.app_restart_msg_ru);
            str3 = adminPreferenceFragment.getString(R.string.yes_ru);
            str4 = adminPreferenceFragment.getString(R.string.no_ru);
        } else if ("sk".equals(str5)) {
            AppPreferences.getInstance().setString("time_format", "0");
            str = adminPreferenceFragment.getString(R.string.app_restart_title_sk);
            str2 = adminPreferenceFragment.getString(R.string.app_restart_msg_sk);
            str3 = adminPreferenceFragment.getString(R.string.yes_sk);
            str4 = adminPreferenceFragment.getString(R.string.no_sk);
        } else {
            AppPreferences.getInstance().setString("time_format", "1");
            str = adminPreferenceFragment.getString(R.string.app_restart_title_en);
            str2 = adminPreferenceFragment.getString(R.string.app_restart_msg_en);
            str3 = adminPreferenceFragment.getString(R.string.yes_en);
            str4 = adminPreferenceFragment.getString(R.string.no_en);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(adminPreferenceFragment.getActivity(), AppUtils.getInstance(adminPreferenceFragment.getActivity()).getDialogTheme3());
        builder.setTitle(str);
        builder.setMessage(str2);
        builder.setPositiveButton(str3, new DialogButtonListener(this, 2));
        builder.setNegativeButton(str4, new CancelDialogListener(0));
        builder.create().show();
        SettingsActivity.setSummaryValue(preference, obj);
        return false;
    }
}
