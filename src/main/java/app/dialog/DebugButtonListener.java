/*
 * Runs the debug dialog's button actions, chosen by the mode set in DebugDialog. Mode 0 copies the
 * app database file to a downloads output stream. Mode 1 refreshes TV recommendations and queues
 * an HbbTV update action. Mode 2 clears the last EPG sync value, reschedules jobs and announces a
 * finished data update. Mode 3 cancels tasks, deletes stored data and requests an activity
 * restart. Any other mode flips the expertMode flag.
 */
package app.dialog;

import android.view.View;
import android.widget.Toast;

import app.AppUtils;
import app.action.HbbtvUpdateAction;
import app.action.TaskManager;
import app.backup.PreferencesBackup;
import app.connection.AppPreferences;
import app.log.AppLog;
import app.tvstore.TvRecommendations;

import de.zenrotec.dreamepg.MainFragmentTV;

import java.io.File;
import java.io.OutputStream;

public final class DebugButtonListener implements View.OnClickListener {
	public final int mode;
	public final DebugDialog host;

	public DebugButtonListener(DebugDialog dialog, int index) {
		this.mode = index;
		this.host = dialog;
	}

	@Override
	public final void onClick(View arg0) {
		switch (this.mode) {
			case 0:
				// Without storage permission nothing is copied and no message appears. The output
				// name is the backup file name with .bkp replaced by .db.
				if (AppUtils.getInstance(this.host.activity2).hasStoragePermission(this.host.activity2)) {
					OutputStream out = PreferencesBackup.openDownloadsOutput(this.host.activity2, AppUtils.getBackupFileName().replace(".bkp", ".db"));

					try {
						AppLog.copyToStream(new File("/data/data/" + this.host.activity2.getPackageName() + "/databases/database.db"), out);
						out.close();
						Toast.makeText(this.host.activity2, "Database successfully copied to external storage: " + AppUtils.getInstance(this.host.activity2).getExternalStoragePath(), Toast.LENGTH_LONG).show();
					} catch (Exception x) {
						AppUtils.logException("Exception", x);
					} finally {
						try {
							if (out != null) {
								out.close();
							}
						} catch (Exception ignored) {
						}
					}
				}
				return;
			case 1:
				TvRecommendations.updateRecommendations(this.host.activity2);

				// Both HbbTV preference strings are reset before the update action is queued.
				AppPreferences.init(this.host.activity2).setString("last_hbbtv_update", "");
				AppPreferences.init(this.host.activity2).setString("hbbtv_update", "");

				TaskManager.getInstance(this.host.activity2).addTask(new HbbtvUpdateAction(true));
				return;
			case 2:
				AppPreferences.init(this.host.getHostActivity()).setString("LAST_EPG_SYNC", null);
				TvRecommendations.scheduleJobsAfterBoot2(this.host.getHostActivity());
				AppUtils.getInstance(this.host.getHostActivity()).notifyListeners(null, "DATA_UPDATE_FINISHED");
				return;
			case 3:
				// Pending tasks are cancelled before the data is deleted. The stored sync marker
				// and the in-memory refresh time are both reset, so the restarted activity finds
				// no earlier refresh.
				TaskManager.getInstance(this.host.getHostActivity()).cancelAll();
				AppUtils.getInstance(this.host.getHostActivity()).database.deleteAllData();
				AppPreferences.init(this.host.getHostActivity()).removeKey("LAST_EPG_SYNC");
				MainFragmentTV.lastRefreshTime = null;
				AppUtils.getInstance().notifyListeners(null, "RESTART_ACTIVITY");
				return;
			default:
				AppPreferences.init(this.host.getHostActivity()).setBoolean("expertMode", !AppPreferences.init(this.host.getHostActivity()).getBoolean2("expertMode", false));
		}
	}
}
