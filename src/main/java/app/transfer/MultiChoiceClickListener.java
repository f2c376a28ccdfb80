/*
 * Applies checkbox changes from a multi-choice dialog. Mode 0 writes the flag into a
 * BackupRestoreDialog's checkedItems. Any other mode adds or removes the item in a
 * SelectionDialog's parallel selected and selectedLabels lists. fragment must have the type its
 * mode expects.
 */
package app.transfer;

import android.app.DialogFragment;
import android.content.DialogInterface;

public final class MultiChoiceClickListener implements DialogInterface.OnMultiChoiceClickListener {
    public final DialogFragment fragment;
    public final int mode;

    public MultiChoiceClickListener(DialogFragment dialogFragment, int i) {
        this.mode = i;
        fragment = dialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int choice, boolean isChecked) {
        DialogFragment dialogFragment = fragment;
        switch (mode) {
            case 0:
                ((BackupRestoreDialog) dialogFragment).checkedItems[choice] = isChecked;
                return;
            default:
                if (isChecked) {
                    // A key already selected is not added twice. The key and label are appended
                    // together so both lists stay aligned by index.
                    if (!((SelectionDialog) dialogFragment).selected.contains(((SelectionDialog) dialogFragment).keys.get(choice))) {
                        ((SelectionDialog) dialogFragment).selected.add(((SelectionDialog) dialogFragment).keys.get(choice));
                        ((SelectionDialog) dialogFragment).selectedLabels.add(((SelectionDialog) dialogFragment).labels.get(choice));
                    }
                    return;
                }
                // Walks backwards so removals do not shift entries still to be checked. An entry
                // is removed from both lists at the same index when its key or its label matches
                // the item. Example: with selected ["a","b"] and labels ["A","B"], unchecking "b"
                // tests index 1 first, leaving ["a"] and ["A"].
                int x = ((SelectionDialog) dialogFragment).selected.size();
                while (true) {
                    x--;
                    if (x >= 0) {
                        if (((SelectionDialog) dialogFragment).selected.get(x).equals(((SelectionDialog) dialogFragment).keys.get(choice))) {
                            ((SelectionDialog) dialogFragment).selected.remove(x);
                            ((SelectionDialog) dialogFragment).selectedLabels.remove(x);
                        } else if (((SelectionDialog) dialogFragment).selectedLabels.get(x).equals(((SelectionDialog) dialogFragment).labels.get(choice))) {
                            ((SelectionDialog) dialogFragment).selected.remove(x);
                            ((SelectionDialog) dialogFragment).selectedLabels.remove(x);
                        }
                    } else {
                        return;
                    }
                }
        }
    }
}
