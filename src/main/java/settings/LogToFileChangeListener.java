/*
 * Handles the log-to-file switch. Turning it on only shows a confirm dialog whose answer goes to
 * ConfirmListener with code 4. Turning it off stops debug logging and deletes the log files from
 * disk.
 */
package settings;

import androidx.preference.Preference;

import app.AppUtils;
import app.dialog.ConfirmListener;
import app.player.DialogHelper;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.io.File;

public final class LogToFileChangeListener implements Preference.OnPreferenceChangeListener {
    public final AdvancedSettingsFragment fragment;

    public LogToFileChangeListener(AdvancedSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (((Boolean) newValue).booleanValue()) {
			// Returning true below means the switch shows "on" at once, whatever the dialog answer
			// turns out to be.
			DialogHelper.showWithOptionalButtons(this.fragment.getActivity(), R.string.logtofile_title, R.string.logtofile_desc, R.string.menu_enable, null, R.string.menu_disable, new ConfirmListener(this, 4));
		} else {
			AppUtils.debugLogging = false;
			AppUtils.getInstance(this.fragment.getActivity());
			try {
				// The directory is the log path with the file name removed; for example,
				// "/logs/app.log" minus "app.log" leaves "/logs/". replace removes every
				// occurrence of the name.
				String configLogPath = AppUtils.getLogFilePath().replace(AppUtils.getLogFileName(), "");
				File logDir = new File(configLogPath);
				// listFiles returns null when the path is not a readable directory, so nothing is
				// deleted then.
				File[] files = logDir.listFiles();
				if (files != null) {
					for (final File file : files) {
						if (!file.isDirectory()) {
							// The match ignores case and uses a prefix, so rotated files whose
							// names start with the log file name are deleted too; subdirectories
							// are skipped.
							if (file.getName().toLowerCase().startsWith(AppUtils.getLogFileName().toLowerCase())) {
								file.getName();
								file.delete();
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return true;
    }
}
