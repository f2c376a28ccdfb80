/*
 * Shows a multi-choice dialog over keys displayed through labels. The current selection is kept in
 * selected (keys) and selectedLabels (labels) at matching indices. MultiChoiceClickListener mode 1
 * updates the selection and EditorClickListener reports it. Set keys, and optionally labels and
 * selected, before showing the dialog.
 */
package app.transfer;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.dialog.VpsDialog;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;
import java.util.List;

public final class SelectionDialog extends DialogFragment {
    public DreamFragment dreamFragment;
    public List<String> keys;
    public List<String> labels;
    public VpsDialog listener;
    /**
     * Passed unchanged to DreamFragment.onSelectionChanged.
     */
    public int requestCode = 0;
    public List<String> selected = new ArrayList<>();
    public ArrayList<String> selectedLabels = null;
    public boolean showSelectNone = false;
    public boolean showTagEditor = false;
    public boolean showVpsDefault;
    public int titleResId = R.string.selection;

	/**
	 * Stores the given list itself as selected. Non-blank values missing from keys are appended to
	 * keys, and to labels if set, so they appear as items labelled by their own text. Call this
	 * after keys and labels are set; when keys is null, nothing is appended.
	 */
	public final void setSelected(List<String> selected2) {
        selected = selected2;
        for (String s : selected2) {
            if (!(keys == null || keys.contains(s))) {
                if (s.trim().length() > 0) {
                    keys.add(s);
                    if (labels != null) {
                        labels.add(s);
                    }
                }
            }
        }
    }

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated by the system without the lists and the listener it was shown with: close it
        if (keys == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AppUtils.getInstance(getActivity()).getDialogTheme());
		String[] arrayList = new String[keys.size()];
        boolean[] checkedItems = new boolean[keys.size()];
        // Without labels, each key serves as its own label.
        if (labels == null) {
            labels = new ArrayList<>(keys);
        }
        // Example: keys ["a","b"], labels ["Alpha","Beta"] and selected ["b","z"] give
        // selectedLabels ["Beta","z"], because an unknown value keeps its raw text. The checked
        // flags become [false, true].
        if (selectedLabels == null) {
            selectedLabels = new ArrayList<>();
            for (String sel : selected) {
                if (keys.contains(sel)) {
                    sel = labels.get(keys.indexOf(sel));
                }
                selectedLabels.add(sel);
            }
        }
        int x = 0;
        // labels must not be longer than keys, because the array is sized by keys.
        for (String foo : labels) {
			arrayList[x] = foo;
            x++;
        }
        x = 0;
        for (String foo : keys) {
            checkedItems[x] = selected.contains(foo);
            x++;
        }
        builder.setMultiChoiceItems(arrayList, checkedItems, new MultiChoiceClickListener(this, 1));
        builder.setTitle(titleResId);
        builder.setPositiveButton(R.string.ok, new EditorClickListener(this, 0));
        builder.setNegativeButton(R.string.cancel, new EditorClickListener(this, 1));
        // At most one neutral button is added: select none wins over the tag editor, which wins
        // over the VPS default button.
        if (showSelectNone) {
            builder.setNeutralButton(R.string.select_none, new EditorClickListener(this, 2));
        } else if (showTagEditor) {
            builder.setNeutralButton(R.string.tag_editor_btn, new EditorClickListener(this, 3));
        } else if (showVpsDefault) {
            builder.setNeutralButton(R.string.vps_default, new EditorClickListener(this, 4));
        }
		return builder.create();
	}
}
