/*
 * Daily version check: TaskManager reads the version file of the app's store entry and fills in
 * whether a newer version exists and the texts of a required update, a notification and an update
 * hint; execute shows the first of these texts and remembers whether an update is required.
 */
package app.action;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

import api.SettingsMap;
import app.AppUtils;
import app.connection.AppPreferences;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class VersionCheckAction extends Action2 {
	public boolean newerVersion;
	public boolean notificationPending;
	public boolean hintPending;
	public SettingsMap requiredInfo;
	public SettingsMap notificationInfo;
	public SettingsMap updateInfo;

	public VersionCheckAction() {
		super("Version check", 5);
	}

	public final void setNewerVersion(boolean newerVersion) {
		this.newerVersion = newerVersion;
	}

	public final void setNotificationPending(boolean notificationPending) {
		this.notificationPending = notificationPending;
	}

	public final boolean isNotificationPending() {
		return notificationPending;
	}

	public final void setHintPending(boolean hintPending) {
		this.hintPending = hintPending;
	}

	public final boolean isHintPending() {
		return hintPending;
	}

	public final boolean isRequiredPending() {
		return newerVersion;
	}

	public final void setRequiredInfo(SettingsMap requiredInfo) {
		this.requiredInfo = requiredInfo;
	}

	public final void setNotificationInfo(SettingsMap notificationInfo) {
		this.notificationInfo = notificationInfo;
	}

	public final void setUpdateInfo(SettingsMap updateInfo) {
		this.updateInfo = updateInfo;
	}

	@Override
	public void execute(Activity activity) {
		AppPreferences.getInstance().setBoolean("update_required", requiredInfo != null);
		SettingsMap info = requiredInfo != null ? requiredInfo : notificationInfo != null ? notificationInfo : updateInfo;
		if (info != null && activity != null) {
			try {
				new AlertDialog.Builder(activity, AppUtils.getInstance(activity).getDialogTheme())
						.setTitle(R.string.app_name)
						.setMessage(info.translate(Locale.getDefault().getLanguage()))
						.setPositiveButton(R.string.ok, null).create().show();
			} catch (Exception e) {
				// ignore
			}
		}
	}
}
