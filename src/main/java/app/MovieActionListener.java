/*
 * Dialog click handler that, as set up by the shown constructor, opens BackupRestoreDialog in
 * import mode (backupMode false, enabled) for a chosen file Uri, with MainActivityTV.class as its
 * targetClass. The Object-typed target and payload fields are cast per kind in onClick; the
 * default branch reads them as a Uri and a Class.
 */
package app;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

import app.action.MovieDeleteAction;
import app.action.TaskManager;
import de.zenrotec.dreamepg.MainActivityTV;
import app.epg.ProgramEvent;
import app.transfer.BackupRestoreDialog;
import app.transfer.DreamFragment;

import java.util.List;
import java.util.UUID;

public final class MovieActionListener implements DialogInterface.OnClickListener {

	public final Object target;
	public final Activity activity;
	public final Object payload;
	public final int kind;
	public final AppUtils owner;

	public MovieActionListener(AppUtils appUtils, Activity a, Uri fileUri) {
		kind = 1;
		owner = appUtils;
		target = fileUri;
		activity = a;
		payload = MainActivityTV.class;
	}

	@Override
	public void onClick(DialogInterface d, int whichButton) {
		switch (kind) {
		case 0:
			List<ProgramEvent> selectedItems = (List<ProgramEvent>) target;
			for (ProgramEvent objectHandle : selectedItems) {
				TaskManager.getInstance(activity).addTask(
						new MovieDeleteAction("Delete movie "
								+ UUID.randomUUID().toString(), objectHandle.folderPath,
								objectHandle.getTitle(),
								selectedItems.size() > 1));
			}
			((DreamFragment) payload).onCreateContent();
			break;
		default:
			Uri fileUri = (Uri) target;
			Class returnClass = (Class) payload;
			BackupRestoreDialog importDialog = new BackupRestoreDialog();
			importDialog.backupMode = false;
			importDialog.enabled = true;
			// Falls back to the activity from AppUtils.getCurrent() when none was given; show
			// below uses whichever activity was picked.
			importDialog.activity = activity == null ? AppUtils.getCurrent().getActivity() : activity;
			importDialog.fileUri = fileUri;
			importDialog.targetClass = returnClass;
			// A failure to show the dialog is swallowed, so the click then does nothing visible.
			try {
				importDialog.show(importDialog.activity.getFragmentManager(),
						"fragment_import_export");
			} catch (Exception e) {
				break;
			}
			break;
		}
	}

}
