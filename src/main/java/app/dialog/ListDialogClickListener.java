/*
 * Handles the buttons of a FilterEditDialog by mode. Mode 0 opens a fresh FilterEditDialog with
 * the same type, title and holder, plus the filters collected so far. Mode 1 cancels the dialog.
 * Any other mode writes the collected filters back into the autotimer being edited.
 */
package app.dialog;

import android.content.DialogInterface;

import java.util.ArrayList;

import app.autotimer.AutoTimerEditBaseFragment;

public final class ListDialogClickListener implements DialogInterface.OnClickListener {
	public final int mode;
	public final FilterEditDialog dialog;

	public ListDialogClickListener(FilterEditDialog filterEditDialog, int i) {
		this.mode = i;
		this.dialog = filterEditDialog;
	}


	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (this.mode) {
			case 0:
				FilterEditDialog newDialog = new FilterEditDialog();

				newDialog.filterType = this.dialog.filterType;
				newDialog.spinnerAdapterHolder = this.dialog.spinnerAdapterHolder;
				newDialog.title = this.dialog.title;
				newDialog.filters = this.dialog.collectFilters();
				// The filter type also serves as the fragment tag, for example "0" for include
				// filters.
				newDialog.show(this.dialog.getFragmentManager(), String.valueOf(this.dialog.filterType));
				return;
			case 1:
				dialog.cancel();
				return;
			default:
				ArrayList filters = this.dialog.collectFilters();
				AutoTimerEditBaseFragment autoTimerEditBaseFragment = this.dialog.spinnerAdapterHolder;
				// Type 0 replaces the include list and type 1 the exclude list. Any other type
				// changes neither list and skips the summary update.
				if (this.dialog.filterType == 0) {
					autoTimerEditBaseFragment.getTimerData().getIncludeFilters().clear();
					autoTimerEditBaseFragment.getTimerData().getIncludeFilters().addAll(filters);
					autoTimerEditBaseFragment.updateFilterSummary();
				}
				else if (this.dialog.filterType == 1) {
					autoTimerEditBaseFragment.getTimerData().getExcludeFilters().clear();
					autoTimerEditBaseFragment.getTimerData().getExcludeFilters().addAll(filters);
					autoTimerEditBaseFragment.updateFilterSummary();
				}
				return;

		}
	}
}
