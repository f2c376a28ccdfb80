/*
 * Builds a multi-choice dialog listing what a backup or restore covers, with every item checked at
 * first. Settings are always listed, search requests unless disabled, then bouquets, favorites or
 * locations. Checkbox changes go through MultiChoiceClickListener mode 0 into checkedItems, and OK
 * hands them to BackupDialogClickListener, which runs the transfer. activity must be set before
 * the dialog is created, because each step reads it.
 */
package app.transfer;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.backup.ImportExporter;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;

public final class BackupRestoreDialog extends DialogFragment {
    public Activity activity;
    public boolean backupMode = false;
    public boolean enabled = true;
    public ImportExporter exporter;
    public Uri fileUri;
    public final ArrayList<String> menuItems = new ArrayList<String>();
    public ProgressDialog progressDialog;
    /**
     * Activity class that DismissListener mode 1 launches when it is given this dialog.
     */
    public Class targetClass;
    /**
     * Holds one flag per menu item, in the order of menuItems. It is filled in onCreateDialog and
     * updated in place by the checkbox listener.
     */
    public boolean[] checkedItems;

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppUtils.getInstance(activity).getDialogTheme());
        menuItems.add(getString(R.string.menu_settings));
        if (!AppUtils.getInstance(activity).noSearchRequests) {
            menuItems.add(getString(R.string.actionbar_searchrequest));
        }
        if (AppUtils.getInstance(activity).hasBouquets()) {
            menuItems.add(getString(R.string.bouquets));
        } else if (AppUtils.getInstance(activity).hasFavorites) {
            menuItems.add(getString(R.string.favorites));
        } else {
            menuItems.add(getString(R.string.locations));
        }
        // Example: with search requests enabled and no bouquets or favorites, the items are
        // settings, search requests and locations, which gives three flags that all start true.
        int x = 0;
        String[] arrayList = new String[menuItems.size()];
        checkedItems = new boolean[menuItems.size()];
        for (String foo : menuItems) {
            arrayList[x] = foo;
            checkedItems[x] = true;
            x++;
        }
        builder.setMultiChoiceItems(arrayList, checkedItems, new MultiChoiceClickListener(this, 0));
        if (backupMode) {
            builder.setTitle(getString(R.string.backup_title));
        } else {
            builder.setTitle(getString(R.string.restore_title));
        }
        builder.setPositiveButton(R.string.ok, new BackupDialogClickListener(this, 0));
        builder.setNegativeButton(R.string.cancel, new BackupDialogClickListener(this, 1));
		return builder.create();
	}
}
