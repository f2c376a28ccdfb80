/*
 * Advanced settings page that snapshots a group of preferences when the screen starts and compares
 * them when the view is destroyed. A new timezone exits the process, enabling file logging or
 * changing font or DPI scale restarts MainActivityTV, and any remapped button or channel-change
 * setting clears help_osd_v9. Between onCreateView and onDestroyView the fragment is registered as
 * an AppUtils listener. Through that registration it receives start-channel picks and the
 * permission results relayed by SettingsMoreActivity. Export runs either directly or after an
 * overwrite prompt handled by ImportDialogCallback.
 */
package de.zenrotec.dreamepg.settings;

import app.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceFragment;

import app.epg.ProgramEvent;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import app.player.DialogHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.TimeZone;

import app.backup.PreferencesBackup;

import settings.ImportDialogCallback;
import settings.PreferenceSettingsFragment;
import settings.AdvancedSettingsFragment;

import app.log.AppLog;

import app.connection.AppPreferences;

import app.ssl.CertificateSettings;

public class SettingsMoreFragment extends PreferenceSettingsFragment implements PropertyChangeListener
{

    /**
     * Value of timezone_set captured at screen start. It stays null until then, and onDestroyView
     * skips the timezone check while it is null.
     */
    public String timezoneSet;
    /**
     * Snapshots of the button mapping keys taken at screen start. onDestroyView calls equals on
     * each one, so they must be set before the view is destroyed.
     */
    public String buttonLongUp;
    public String buttonLongDown;
    public String buttonLongLeft;
    public String buttonLongRight;
    public String buttonUp;
    public String buttonDown;
    public String buttonLeft;
    public String buttonRight;
    public String buttonBlue;
    public String buttonGreen;
    public String buttonRed;
    public String buttonYellow;
    /**
     * Snapshot of change_channels (default "right"), compared together with the button fields.
     */
    public String changeChannels;
    /**
     * Snapshots of fontScale and dpiScale (defaults "1.0" and "-1"), compared in onDestroyView to
     * decide on a restart.
     */
    public String fontScale;
    public String dpiScale;
    /**
     * logToFileNew as it was at screen start; a restart follows only a change from false to true.
     */
    public boolean logToFile = false;

    @Override
    public final PreferenceFragment createPreferenceFragment()
    {
        return new AdvancedSettingsFragment();
    }

    @Override
    public final int getPreferenceResource()
    {
        return R.xml.settings_more;
    }

    @Override
    public final void onDestroyView()
    {
        // ignore_certs is pushed into the CertificateSettings object held by AppUtils only when
        // that object exists; otherwise only the stored preference changes.
        AppUtils appUtils = AppUtils.getInstance(getActivity());
        Activity activity = getActivity();
        CertificateSettings certificateSettings = appUtils.channelStore;
        if (certificateSettings != null)
            certificateSettings.ignoreCertificates = AppPreferences.init(activity).getBoolean("ignore_certs", false);

        String timezoneSetNew = AppPreferences.init(getActivity()).getStringWithDefault("timezone_set", "");

        // On a timezone change the new value is logged, the settings cache is cleared and
        // System.exit(0) ends the process. The later checks, the listener removal and
        // super.onDestroyView then never run.
        if (timezoneSet != null && !timezoneSet.equals(timezoneSetNew))
        {
            AppUtils.logMessage("Timezone: " + AppPreferences.init(getActivity()).getStringWithDefault("timezone_set", ""), false, false, false);
            AppUtils.getInstance(getActivity()).clearSettingsCache();
            System.exit(0);
        }

        // Only turning logging on restarts: false at start and true now calls restartActivity and
        // finishes this activity. If logging was already on at start, turning it off restarts
        // nothing.
        if (logToFile == false)
        {
            boolean logToFileNew = AppPreferences.init(getActivity()).getBoolean("logToFileNew", false);

            if (logToFileNew == true)
            {
                AppUtils.restartActivity(getActivity(), MainActivityTV.class);
                getActivity().finish();
            }
        }
        String fontScaleNew = AppPreferences.init(getActivity()).getStringWithDefault("fontScale", "1.0");

        // Unset keys read the same default as the snapshot and compare equal. A change sets
        // forceRestart, drops both cached contexts and restarts MainActivityTV; if fontScale and
        // dpiScale both changed, this sequence runs twice.
        if (!fontScale.equals(fontScaleNew))
        {
            AppUtils.forceRestart = true;
            AppUtils.cachedScaleContext = null;
            AppUtils.cachedDisplayContext = null;
            AppUtils.restartActivity(getActivity(), MainActivityTV.class);
            getActivity().finish();
        }

        String dpiScaleNew = AppPreferences.init(getActivity()).getStringWithDefault("dpiScale", "-1");

        // Same restart sequence as for fontScale, keyed on dpiScale with default "-1".
        if (!dpiScale.equals(dpiScaleNew))
        {
            AppUtils.forceRestart = true;
            AppUtils.cachedScaleContext = null;
            AppUtils.cachedDisplayContext = null;
            AppUtils.restartActivity(getActivity(), MainActivityTV.class);
            getActivity().finish();
        }

        // If any of the 13 snapshots (change_channels plus twelve button keys) differs from the
        // stored value, help_osd_v9 is set false; for example, button_red moving from "5" to "4"
        // resets it. The defaults here must match those in onPreferenceStartInitialScreen, or an
        // unset key would count as changed.
        if (!(changeChannels.equals(AppPreferences.init(getActivity()).getStringWithDefault("change_channels", "right")) && buttonLongUp.equals(AppPreferences.init(getActivity()).getStringWithDefault(
                "button_long_up", "2")) && buttonLongDown.equals(AppPreferences.init(getActivity()).getStringWithDefault("button_long_down", "3")) && buttonLongLeft.equals(AppPreferences.init(getActivity()).getStringWithDefault(
                "button_long_left", "3")) && buttonLongRight.equals(AppPreferences.init(getActivity()).getStringWithDefault("button_long_right", "2")) && buttonUp.equals(AppPreferences.init(getActivity()).getStringWithDefault(
                "button_up", "0")) && buttonDown.equals(AppPreferences.init(getActivity()).getStringWithDefault("button_down", "1")) && buttonLeft.equals(AppPreferences.init(getActivity()).getStringWithDefault("button_left", "1")) && buttonRight.equals(AppPreferences.init(
                getActivity()).getStringWithDefault("button_right", "0")) && buttonBlue.equals(AppPreferences.init(getActivity()).getStringWithDefault("button_blue", "2")) && buttonGreen.equals(AppPreferences.init(getActivity()).getStringWithDefault(
                "button_green", "3")) && buttonRed.equals(AppPreferences.init(getActivity()).getStringWithDefault("button_red", "5")) && buttonYellow.equals(AppPreferences.init(getActivity()).getStringWithDefault("button_yellow", "6"))))
            AppPreferences.init(getActivity()).setBoolean("help_osd_v9", false);

        // Removes the registration made in onCreateView.
        AppUtils.getInstance(getActivity()).unregisterListener(this);

        super.onDestroyView();
    }

    @Override
    public final void onPreferenceStartInitialScreen()
    {
        // An empty timezone_set is first filled with the device default zone id, so the snapshot
        // and the later comparison work on a real id.
        if (AppPreferences.init(getActivity()).getStringWithDefault("timezone_set", "").length() == 0)
            AppPreferences.init(getActivity()).setString("timezone_set", TimeZone.getDefault().getID());

        timezoneSet = AppPreferences.init(getActivity()).getStringWithDefault("timezone_set", "");

        // Every default read here must stay identical to the one onDestroyView uses for the same
        // key.
        fontScale = AppPreferences.init(getActivity()).getStringWithDefault("fontScale", "1.0");
        dpiScale = AppPreferences.init(getActivity()).getStringWithDefault("dpiScale", "-1");

        logToFile = AppPreferences.init(getActivity()).getBoolean("logToFileNew", false);

        changeChannels = AppPreferences.init(getActivity()).getStringWithDefault("change_channels", "right");
        buttonLongUp = AppPreferences.init(getActivity()).getStringWithDefault("button_long_up", "2");
        buttonLongDown = AppPreferences.init(getActivity()).getStringWithDefault("button_long_down", "3");
        buttonLongLeft = AppPreferences.init(getActivity()).getStringWithDefault("button_long_left", "3");
        buttonLongRight = AppPreferences.init(getActivity()).getStringWithDefault("button_long_right", "2");
        buttonUp = AppPreferences.init(getActivity()).getStringWithDefault("button_up", "0");
        buttonDown = AppPreferences.init(getActivity()).getStringWithDefault("button_down", "1");
        buttonLeft = AppPreferences.init(getActivity()).getStringWithDefault("button_left", "1");
        buttonRight = AppPreferences.init(getActivity()).getStringWithDefault("button_right", "0");
        buttonBlue = AppPreferences.init(getActivity()).getStringWithDefault("button_blue", "2");
        buttonGreen = AppPreferences.init(getActivity()).getStringWithDefault("button_green", "3");
        buttonRed = AppPreferences.init(getActivity()).getStringWithDefault("button_red", "5");
        buttonYellow = AppPreferences.init(getActivity()).getStringWithDefault("button_yellow", "6");

        super.onPreferenceStartInitialScreen();
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt)
    {
        // START_CHANNEL_SELECTED carries a ProgramEvent. Its service reference and name become the
        // autoplay channel, the button title shows the new name, autostart_playback is switched on
        // and a SettingsMoreActivity is started.
        if ("START_CHANNEL_SELECTED".equals(evt.getPropertyName()))
        {
            AppPreferences.init(getActivity()).setString("autoplay_channel", ((ProgramEvent) evt.getNewValue()).getServiceRef());
            AppPreferences.init(getActivity()).setString("autoplay_channel_name", ((ProgramEvent) evt.getNewValue()).getServiceName());
            findPreference("button_autoplay_channel").setTitle(getActivity().getString(R.string.autostart_channel) + ":\n" + AppPreferences.init(getActivity()).getStringWithDefault("autoplay_channel_name", ""));
            AppPreferences.init(getActivity()).setBoolean("autostart_playback", true);

            Intent intent = new Intent(getActivity(), SettingsMoreActivity.class);
            getActivity().startActivity(intent);
        }
        else if ("PERMISSION_WRITE_RESULT_EXPORT".equals(evt.getPropertyName()))
        {
            // A non-null handle from AppLog.getPublicFile leads to an overwrite prompt with
            // ImportDialogCallback(this, 0); a null handle exports at once.
            File file = AppLog.getPublicFile(getActivity(), Environment.DIRECTORY_DOWNLOADS, AppUtils.getExportFileName()); // Get handle to file
            boolean fileExists = (file != null);
            if (fileExists)
                DialogHelper.showWithOptionalButtons(getActivity(), R.string.export_overwrite_title, R.string.export_overwrite_msg, R.string.yes, null, R.string.no, new ImportDialogCallback(this, 0));
            else
                exportSettings();
        }
        else if ("PERMISSION_WRITE_RESULT_IMPORT".equals(evt.getPropertyName()))
            DialogHelper.showWithOptionalButtons(getActivity(), R.string.import_overwrite_title, R.string.import_overwrite_msg, R.string.yes, null, R.string.no, new ImportDialogCallback(this, 1));
    }

    /**
     * Builds a PreferencesBackup for the export file name, writes it to Downloads and then shows a
     * success or failure dialog. Bouquets are included when restricted is set or custom bouquets
     * exist. Default services and downloads follow backupEnabled, and locations are included only
     * when restricted, noSdCard and legacyStorage are all false. For example, restricted true
     * exports bouquets but no locations.
     */
    public final void exportSettings()
    {
        PreferencesBackup backup = new PreferencesBackup(AppUtils.getExportFileName());
        backup.exportSettings = true; //settings are always included
        backup.exportBouquets = (AppUtils.getInstance(getActivity()).restricted || AppUtils.getInstance(getActivity()).hasCustomBouquets());
        backup.exportDefaultServices = AppUtils.getInstance(getActivity()).backupEnabled;
        backup.exportDownloads = AppUtils.getInstance(getActivity()).backupEnabled;
        backup.exportLocations = (!AppUtils.getInstance(getActivity()).restricted && !AppUtils.getInstance(getActivity()).noSdCard && !AppUtils.getInstance(getActivity()).legacyStorage);

        // Both dialogs replace "%s" in their message with the export directory followed by the
        // file name.
        if (backup.exportToDownloads(getActivity()))
            DialogHelper.showWithTexts(getActivity(), getActivity().getString(R.string.export_success_title), getActivity().getString(R.string.export_success_msg_tv).replace("%s", AppUtils.getInstance(getActivity()).getExportDirectory() + AppUtils.getExportFileName()),
                    getActivity().getString(R.string.ok), null, null, null);
        else
            DialogHelper.showWithTexts(getActivity(), getActivity().getString(R.string.export_failed_title), getActivity().getString(R.string.export_failed_tv_msg).replace("%s", AppUtils.getInstance(getActivity()).getExportDirectory() + AppUtils.getExportFileName()),
                    getActivity().getString(R.string.ok), null, null, null);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Registering before super.onCreateView means events can arrive from here until
        // onDestroyView unregisters.
        AppUtils.getInstance(getActivity()).registerListener(this);
        View result = super.onCreateView(inflater, container, savedInstanceState);
        return result;
    }
}
