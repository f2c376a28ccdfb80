/*
 * Edits a list of autotimer filters, where each row holds a type spinner, a text field, a weekday
 * spinner and a remove button, all built in code inside linearLayoutInner. onCreateDialog inflates
 * dialogView first, which addFilterRow needs. It then adds one row per existing filter plus an
 * empty trailing row, and keeps each row's ViewHolder in rows. RemoveRowListener removes entries
 * from rows, and collectFilters turns the remaining rows back into AutoTimerParam objects. The OK,
 * cancel and add-line buttons pass codes 2, 1 and 0 to ListDialogClickListener.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.AppUtils;
import app.autotimer.AutoTimerEditBaseFragment;
import app.autotimer.AutoTimerParam;
import app.autotimer.ViewHolder;

public final class FilterEditDialog extends BaseDialogFragment {
    /**
     * Entries here follow the on-screen order of the rows, and collectFilters saves them in that
     * order.
     */
    public final ArrayList<ViewHolder> rows = new ArrayList<>();
    public View dialogView;
    public List filters;
    public int filterType = 0;
    public AutoTimerEditBaseFragment spinnerAdapterHolder;
    public String title;

    public final ViewHolder addFilterRow(int type, String value) {
        // The new index is the highest existing index plus one, so indices stay unique after
        // removals. For example, rows with indices 1 and 3 give 4, and an empty list gives 1.
        int index = 0;
        Iterator<ViewHolder> iterator = this.rows.iterator();
        while (iterator.hasNext()) {
            int i = iterator.next().index;
            if (i > index) {
                index = i;
            }
        }

        int index2 = index + 1;
        Spinner spinner;
        LinearLayout innerLayout = this.dialogView.findViewById(R.id.linearLayoutInner);
        LinearLayout rowLayout = new LinearLayout(getHostActivity());
        // The row's weights add up to 7: spinner 3, then either the text field or the weekday
        // spinner at 3, then the button at 1. Whichever of the two middle controls is GONE takes
        // no space.
        LayoutParams lpRow = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 7.0f);
        rowLayout.setWeightSum(7.0f);
        rowLayout.setLayoutParams(lpRow);
        rowLayout.setPadding(AppUtils.dpToPx(16), AppUtils.dpToPx(8), AppUtils.dpToPx(8), 0);

        Spinner spinner2 = new Spinner(getHostActivity());
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getHostActivity(), R.array.spinner_values_filter, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter);
        LayoutParams lparams = new LayoutParams(0, -2);
        lparams.weight = 3.0f;
        spinner2.setLayoutParams(lparams);
        spinner2.setPadding(spinner2.getPaddingLeft(), AppUtils.dpToPx(8), spinner2.getPaddingRight(), spinner2.getPaddingBottom());
        spinner2.setSelection(type);
        rowLayout.addView(spinner2);

        EditText editText = new EditText(getHostActivity());
        LayoutParams lparamsEditText = new LayoutParams(0, -2);
        lparamsEditText.weight = 3.0f;
        editText.setLayoutParams(lparamsEditText);
        editText.setText(value);
        rowLayout.addView(editText);

        // Type 3 is the weekday filter, which hides free text and shows the weekday spinner.
        if (type != 3) {
            // Text
            editText.setVisibility(View.VISIBLE);
        } else {
            // Weekday
            editText.setVisibility(View.GONE);
        }
        spinner = new Spinner(getHostActivity());
        adapter = ArrayAdapter.createFromResource(getHostActivity(), R.array.spinner_values_weekdays, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        lpRow = new LayoutParams(0, -2);
        lpRow.weight = 3.0f;
        spinner.setLayoutParams(lpRow);
        spinner.setPadding(spinner.getPaddingLeft(), AppUtils.dpToPx(8), spinner.getPaddingRight(), spinner.getPaddingBottom());
        spinner.setSelection(0);
        if (type != 3) {
            spinner.setVisibility(View.GONE);
        } else {
            spinner.setVisibility(View.VISIBLE);
            // This is the inverse of the mapping in collectFilters: "weekend" selects 7, "weekday"
            // selects 8, and anything else is parsed as a position. A non-numeric value throws and
            // is swallowed, leaving the first entry selected.
            try {
                if ("weekend".equals(value)) {
                    spinner.setSelection(7);
                } else if ("weekday".equals(value)) {
                    spinner.setSelection(8);
                } else {
                    spinner.setSelection(Integer.parseInt(value));
                }
            } catch (Exception ex) {

            }
        }
        rowLayout.addView(spinner);
        // The listener gets both middle controls so that changing the filter type switches which
        // one is shown.
        spinner2.setOnItemSelectedListener(new SpinnerVisibilityListener(spinner, editText));
        ImageButton imageButton = new ImageButton(getHostActivity());
        imageButton.setImageDrawable(AppUtils.obtain(AppUtils.obtain(getHostActivity()).getActivity()).getDrawable2(R.attr.icon_autotimer_remove));
        imageButton.setBackgroundColor(Color.TRANSPARENT);
        LayoutParams lp3 = new LayoutParams(0, -2);
        lp3.weight = 1.0f;
        imageButton.setLayoutParams(lp3);
        // The button carries the same index as the holder, which is the key RemoveRowListener
        // searches rows for.
        imageButton.setOnClickListener(new RemoveRowListener(this, innerLayout, rowLayout, index2));
        rowLayout.addView(imageButton);
        innerLayout.addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The holder is returned but not added to rows; the caller must add it.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.index = index2;
        viewHolder.spinner = spinner2;
        viewHolder.unitSpinner = spinner;
        viewHolder.editText = editText;
        return viewHolder;
    }

    /**
     * Each row's type is saved as the decimal string of its spinner position. Weekday rows are
     * always kept, with positions 7 and 8 turned back into the words used by addFilterRow. Text
     * rows are kept only when the trimmed text is non-empty, so the blank trailing row and a value
     * such as "  " are skipped.
     */
    public final ArrayList collectFilters() {
        ArrayList fList = new ArrayList();
        Iterator<ViewHolder> iterator = this.rows.iterator();
        while (iterator.hasNext()) {
            ViewHolder row = iterator.next();
            AutoTimerParam filter = new AutoTimerParam();
            boolean save = false;
            filter.setKey(row.spinner.getSelectedItemPosition() + "");
            if (row.spinner.getSelectedItemPosition() == 3) {
                if (row.unitSpinner.getSelectedItemPosition() == 7) {
                    filter.value = "weekend";
                } else {
                    if (row.unitSpinner.getSelectedItemPosition() == 8) {
                        filter.value = "weekday";
                    } else {
                        filter.value = row.unitSpinner.getSelectedItemPosition() + "";
                    }
                }
                save = true;
            } else {
                String value = row.editText.getText().toString();
                if (value != null && value.trim().length() > 0) {
                    filter.value = value;
                    save = true;
                }
            }
            if (save) {
                fList.add(filter);
            }
        }
        return fList;
    }


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getHostActivity());
        this.dialogView = inflater.inflate(R.layout.fragment_dialog_filteredit, null);

        // filters must be set before the dialog is created. Existing filters are shown in their
        // original order, and the extra empty row gives room for a new entry.
        if (this.filters.size() == 0) {
            rows.add(this.addFilterRow(0, ""));
        } else {
            Iterator iterator = filters.iterator();
            while (iterator.hasNext()) {
                AutoTimerParam filter = (AutoTimerParam) iterator.next();
                rows.add(this.addFilterRow(filter.getType(), filter.getValue()));
            }
            rows.add(this.addFilterRow(0, ""));
        }

        // The title comes from the title field, which is set before the dialog is created.
        return new AlertDialog.Builder(this.getHostActivity(), AppUtils.obtain(getHostActivity()).getAlertDialogTheme())
                .setTitle(this.title)
                .setView(this.dialogView)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new ListDialogClickListener(this, 2))
                .setNegativeButton(R.string.cancel, new ListDialogClickListener(this, 1))
                .setNeutralButton(R.string.add_filter_line, new ListDialogClickListener(this, 0))
                .create();
    }
}
