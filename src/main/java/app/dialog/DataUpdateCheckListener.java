/*
 * Handles check-state changes for two dialogs, picked by the mode given at construction. Mode 0
 * treats the fragment as a DataUpdateDialog and copies the new state onto each per-bouquet check
 * box. Any other mode treats the fragment as a RecordingPathDialog and, only when the box is
 * checked, shows an information dialog whose text depends on the ftp_disabled preference. The
 * fragment's class must match the mode, or the cast throws a ClassCastException.
 */
package app.dialog;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.connection.AppPreferences;
import app.epg.Bouquet;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.Set;

public final class DataUpdateCheckListener implements CompoundButton.OnCheckedChangeListener {
	public final int mode;
	public final BaseDialogFragment fragment;

	public DataUpdateCheckListener(BaseDialogFragment fragment, int index) {
		this.mode = index;
		this.fragment = fragment;
	}

	@Override
	public final void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		switch (this.mode) {
			case 0:
			// Both branches give every bouquet box the master EPG box's new state, and an empty
			// map leaves nothing to do.
			if (arg1) {
				for (Bouquet b : ((DataUpdateDialog)this.fragment).checkBoxes.keySet()) {
					((DataUpdateDialog)this.fragment).checkBoxes.get(b).setChecked(true);
				}
				return;
			}
			for (Bouquet b : ((DataUpdateDialog)this.fragment).checkBoxes.keySet()) {
				((DataUpdateDialog)this.fragment).checkBoxes.get(b).setChecked(false);
			}
			return;
			default:
				if (arg1) {
					// With FTP disabled, the folder hint is shown directly. Otherwise the
					// autoupdate note is posted to the UI thread through ShowDialogTask.
					// Unchecking shows nothing.
					if (AppPreferences.init(((RecordingPathDialog)this.fragment).getActivity()).getBoolean2("ftp_disabled", false)) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(((RecordingPathDialog)this.fragment).getHostActivity(), AppUtils.getInstance(((RecordingPathDialog)this.fragment).getHostActivity()).getDialogTheme());
						builder.setTitle(R.string.ftp_recommended);
						builder.setMessage(((RecordingPathDialog)this.fragment).getResources().getText(R.string.folder_ftp_disabled));
						builder.setNeutralButton(R.string.ok, new DismissClickListener(1));
						try {
							 builder.create().show();
						} catch( Exception x) {}
						return;
					}
					final AlertDialog.Builder builder2 = new AlertDialog.Builder(((RecordingPathDialog)this.fragment).getHostActivity(), AppUtils.getInstance(((RecordingPathDialog)this.fragment).getHostActivity()).getDialogTheme());
					builder2.setTitle(R.string.autoupdate_dirs);
					builder2.setMessage(R.string.autoupdate_dirs_msg);
					builder2.setPositiveButton(R.string.ok, new DismissClickListener(2));
					try {
						((RecordingPathDialog)this.fragment).getHostActivity().runOnUiThread(new ShowDialogTask(builder2));
						return;
					} catch( Exception x) {
						AppUtils.logException("Exception", x);
						return;
					}
				}
				return;
		}
	}
}
