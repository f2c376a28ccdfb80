/*
 * Click handler that opens one of four editors for the fragment, chosen by mode: 0 gives the
 * start-time picker, 1 the start-date picker, 2 the include-filter editor, and any other value the
 * exclude-filter editor. Each picker gets the fragment as its listener, so the start value reaches
 * the fragment's callbacks, where the end picker is opened next.
 */
package app.autotimer;

import android.view.View;

import app.dialog.FilterEditDialog;
import app.transfer.DatePickerFragment;
import app.transfer.TimePickerDialog2;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.List;

public final class DialogOpenClickListener implements View.OnClickListener {
    public final int mode;
    public final AutoTimerEditBaseFragment fragment;

    public DialogOpenClickListener(AutoTimerEditBaseFragment fragment, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                {
                    // Cleared before each new start-time pick so the fragment's guard lets the
                    // end-time picker open again, even if an earlier pair was left unfinished.
                    fragment.endPickerShown = false;
                    final TimePickerDialog2 datePickerDialog = new TimePickerDialog2();
                    datePickerDialog.listener = fragment;
                    datePickerDialog.title = fragment.getString(R.string.autotimer_timespan_start);
                    datePickerDialog.positiveText = fragment.getString(R.string.next);
                    // Presets the picker to the last chosen start time.
                    datePickerDialog.setTime(fragment.startTime);
                    try {
                        datePickerDialog.show(fragment.getFragmentManager(), "1");
                    } catch (Exception e) {
                    }
                }
                break;
            case 1:
                try {
                    final DatePickerFragment datePickerDialog = new DatePickerFragment();
                    datePickerDialog.listener = fragment;
                    datePickerDialog.title = fragment.getString(R.string.autotimer_timespan_start);
                    // The first button removes the entry, and the positive button reads next
                    // because the end date follows.
                    datePickerDialog.firstButtonText = fragment.getString(R.string.remove_entry);
                    datePickerDialog.positiveText = fragment.getString(R.string.next);
                    // The start date is preset only when one was picked before.
                    if (fragment.startDate != null && fragment.startDate.length() > 0)
                        datePickerDialog.setDate(fragment.startDate);
                    datePickerDialog.show(fragment.getFragmentManager(), "1");
                } catch (Exception e) {
                }
                break;
            case 2:
                // The timer's include filter list is handed to the dialog together with filterType
                // 0.
                final List includeFilters = fragment.getTimerData().getIncludeFilters();
                final String includeTitle = fragment.getString(R.string.autotimer_edit_filter_include);
                try {
                    final FilterEditDialog dialog = new FilterEditDialog();
                    dialog.filterType = 0;
                    dialog.spinnerAdapterHolder = fragment;
                    dialog.title = includeTitle;
                    dialog.filters = includeFilters;
                    // The tag is the filterType as text, "0" here and "1" for the exclude editor.
                    dialog.show(fragment.getFragmentManager(), String.valueOf(0));
                } catch (Exception e) {
                }
                break;
            default:
                // Any mode other than 0, 1 or 2 lands here and uses filterType 1 for exclude
                // filters.
                final List excludeFilters = fragment.getTimerData().getExcludeFilters();
                final String excludeTitle = fragment.getString(R.string.autotimer_edit_filter_exclude);
                try {
                    final FilterEditDialog dialog = new FilterEditDialog();
                    dialog.filterType = 1;
                    dialog.spinnerAdapterHolder = fragment;
                    dialog.title = excludeTitle;
                    dialog.filters = excludeFilters;
                    dialog.show(fragment.getFragmentManager(), String.valueOf(1));
                } catch (Exception e) {
                }
        }

    }
}
