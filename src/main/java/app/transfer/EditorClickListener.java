/*
 * Handles the SelectionDialog buttons by mode. Mode 0 reports the current selection to the
 * dialog's DreamFragment and listener, 1 does nothing, 2 reports an empty selection, and 3 opens
 * the tag editor. Any other mode rebuilds the selection from a fixed list of label prefixes. Each
 * receiver is called only when it is set, so either may be null.
 */
package app.transfer;

import android.content.DialogInterface;

import app.dialog.TagEditorDialog;

import java.util.ArrayList;

public final class EditorClickListener implements DialogInterface.OnClickListener {
    public final SelectionDialog fragment;
    public final int mode;

    public EditorClickListener(SelectionDialog selectionDialog, int i) {
        this.mode = i;
        fragment = selectionDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SelectionDialog selectionDialog = fragment;
        switch (mode) {
            case 0:
                if (selectionDialog.dreamFragment != null) {
                    selectionDialog.dreamFragment.onSelectionChanged(selectionDialog.selectedLabels, selectionDialog.selected, selectionDialog.requestCode);
                }
                if (selectionDialog.listener != null) {
                    selectionDialog.listener.onSelected(selectionDialog.selectedLabels, selectionDialog.selected);
                }
                return ;
            case 1:
                return ;
            case 2:
                // Fresh empty lists are passed, so the dialog's own selected and selectedLabels
                // stay unchanged.
                if (selectionDialog.dreamFragment != null) {
                    selectionDialog.dreamFragment.onSelectionChanged(new ArrayList<>(), new ArrayList<>(), selectionDialog.requestCode);
                }
                if (selectionDialog.listener != null) {
                    selectionDialog.listener.onSelected(new ArrayList(), new ArrayList());
                }
                return ;
            case 3:
                TagEditorDialog tagEditor = new TagEditorDialog();
                tagEditor.activity = selectionDialog.getActivity();
                // The selection dialog is handed to the tag editor as its tagAdapter.
                tagEditor.tagAdapter = selectionDialog;
                tagEditor.show(selectionDialog.getFragmentManager(), "fragment_tag_editor");
                return ;
            default:
                // Runs only when a listener is set, and the DreamFragment is not notified in this
                // branch.
                if (selectionDialog.listener != null) {
                    selectionDialog.selectedLabels.clear();
                    selectionDialog.selected.clear();
					for (int i = 0; i < selectionDialog.labels.size(); i++) {
                        String name = selectionDialog.labels.get(i);
						// Labels are matched by upper-cased prefix, so a short prefix also matches
						// longer names: for example, "Bravo" becomes "BRAVO", which starts with
						// "BR". The key and label are taken from the same index, so keys and
						// labels must line up.
						if ((name.toUpperCase().startsWith("DAS ERSTE") || name.toUpperCase().startsWith("ZDF") || name.toUpperCase().startsWith("ARTE") || name.toUpperCase().startsWith("BR") || name.toUpperCase().startsWith("ARD") || name.toUpperCase().startsWith("3SAT") || name.toUpperCase().startsWith("HR") || name.toUpperCase().startsWith("KIKA") || name.toUpperCase().startsWith("ORF") || name.toUpperCase().startsWith("SERVUS") || name.toUpperCase().startsWith("PHOENIX") || name.toUpperCase().startsWith("RBB") || name.toUpperCase().startsWith("SRF") || name.toUpperCase().startsWith("SR") || name.toUpperCase().startsWith("SWR") || name.toUpperCase().startsWith("TELE") || name.toUpperCase().startsWith("WDR")) || name.toUpperCase().startsWith("NDR")) {
                            selectionDialog.selectedLabels.add(selectionDialog.labels.get(i));
                            selectionDialog.selected.add(selectionDialog.keys.get(i));
						}
					}
                    selectionDialog.listener.onSelected(selectionDialog.selectedLabels, selectionDialog.selected);
                }
        }
    }
}
