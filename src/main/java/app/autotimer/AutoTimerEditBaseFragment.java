/*
 * Shared base for the auto-timer editor. It takes results from the time, date and selection
 * pickers, writes them into the AutoTimer that getTimerData returns, and refreshes the summary
 * text views. The time span and the date span are each picked in two steps: a callback with
 * request code 1 stores the start and opens a second picker for the end, and code 2 completes the
 * pair. The fields startTime, endTime, startDate and endDate carry the values between those steps
 * in the database formats. Subclasses supply getTimerData and a content view that holds the text
 * views and remove buttons found by id.
 */
package app.autotimer;

import android.view.View;
import android.widget.TextView;

import app.AppUtils;
import app.dialog.TagEditorDialog;
import app.format.Database;
import app.timer.edit.BaseTimerFragment;
import app.transfer.DateCallback;
import app.transfer.DateChangeListener;
import app.transfer.DatePickerFragment;
import app.transfer.SelectionDialog;
import app.transfer.TimePickerDialog2;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import util.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class AutoTimerEditBaseFragment extends BaseTimerFragment implements DateChangeListener, DateCallback {


    /**
     * Span bounds kept as formatted text between picker callbacks; they also preset the pickers
     * when those are reopened.
     */
    public String startTime;
    public String endTime;
    public String startDate;
    public String endDate;
    /**
     * Guards the end-time picker so a repeated code 1 callback cannot open a second one. It is
     * cleared when the end time arrives and when DialogOpenClickListener starts a new start-time
     * pick.
     */
    public boolean endPickerShown;


    public AutoTimerEditBaseFragment() {
    }

    @Override
    public final void onConfirm(int requestCode) {
        // For code 2 the end date is dropped: endDate becomes empty, the start date text is parsed
        // back into the timer, its before value is cleared and the date summary is redrawn.
        if (requestCode == 2) {
            endDate = "";
            try {
                // A parse failure skips setBefore as well, since it follows setStartDate in the
                // same try; updateDateSpan still runs.
                getTimerData().setStartDate(Database.getDateFormat().parse(startDate));
                getTimerData().setBefore(null);
            } catch (ParseException e) {
            }
            updateDateSpan();
        }
    }

    @Override
    public final void onDateChanged(int requestCode, Date date) {
        // Code 1 carries the start time. It is only stored as text here, then the end-time picker
        // opens, preset to the last endTime.
        if (requestCode == 1) {
            startTime = Database.getTimeFormat().format(date);
            final TimePickerDialog2 endDatePickerDialog = new TimePickerDialog2();
            endDatePickerDialog.listener = this;
            endDatePickerDialog.title = getString(R.string.autotimer_timespan_end);
            endDatePickerDialog.positiveText = getString(R.string.ok);
            endDatePickerDialog.setTime(endTime);
            try {
                // Opens the end picker at most once until code 2 resets the flag.
                if (!endPickerShown) {
                    endPickerShown = true;
                    endDatePickerDialog.show(getFragmentManager(), "2");
                }
            } catch (final Exception e) {
            }
        } else if (requestCode == 2) {
            // Until this branch runs, the new startTime lives only in the field and the timer
            // keeps its old span; both bounds are written together here.
            endTime = Database.getTimeFormat().format(date);
            getTimerData().setTimeSpanFrom(startTime);
            getTimerData().setTimeSpanTo(endTime);
            updateTimeSpan();
            // Reset so that the next start pick can open the end picker again.
            endPickerShown = false;
        }
    }

    @Override
    public final void onReset(int requestCode) {
        // Code 1 clears the whole date span: both strings are emptied and the timer's before and
        // after limits are set to null before the summary is redrawn.
        if (requestCode == 1) {
            endDate = "";
            startDate = "";
            getTimerData().setBefore(null);
            getTimerData().setAfter(null);
            updateDateSpan();
        }
    }

    @Override
    public final void onDateChanged2(int requestCode, Date date) {
        if (requestCode == 1) {
            // The start date is held only as text here; it reaches the timer in the code 2 branch
            // below or in onConfirm.
            startDate = Database.getDateFormat().format(date);
            try {
                final DatePickerFragment endDatePickerDialog = new DatePickerFragment();
                endDatePickerDialog.listener = this;
                endDatePickerDialog.title = getString(R.string.autotimer_timespan_end);
                endDatePickerDialog.positiveText = getString(R.string.ok);
                endDatePickerDialog.secondButtonText = getString(R.string.unlimited);
                // The end picker is preset only when an end date was picked before; otherwise it
                // opens on its own default.
                if (endDate != null && endDate.length() > 0)
                    endDatePickerDialog.setDate(endDate);
                endDatePickerDialog.show(getFragmentManager(), "2");
            } catch (final Exception e) {
            }
        } else if (requestCode == 2) {
            // Both dates are parsed back from text. A failure stops at that setter, so setEndDate
            // may already have run when the start date fails, and the summary is refreshed either
            // way.
            endDate = Database.getDateFormat().format(date);
            try {
                getTimerData().setEndDate(Database.getDateFormat().parse(endDate));
                getTimerData().setStartDate(Database.getDateFormat().parse(startDate));
            } catch (ParseException e) {
            }
            updateDateSpan();
        }
    }

    @Override
    public final void onSelectionChanged(ArrayList<String> labels, List<String> selected, int requestCode) {
        // Request code 0 is tags, 1 services and 2 bouquets, matching the mode that
        // showSelectionDialog stores as the dialog's requestCode.
        String values = null;
        if (requestCode == 0) {
            // An empty selection, including one whose joined tags are empty, restores the generic
            // tags label, stores an empty tag string and returns.
            if (selected == null || selected.size() == 0 || AppUtils.joinTags(selected).length() == 0) {
                findTextView(R.id.textViewTags).setText(R.string.tags);
                getTimerData().tags = "";
                return;
            }
            findTextView(R.id.textViewTags).setText(AppUtils.joinTags(selected));
            getTimerData().tags = AppUtils.joinTags(selected);
        } else if (requestCode == 1) {
            // The label shows the joined labels list, while the timer receives the selected list,
            // so the displayed text and the stored values come from different lists.
            values = AppUtils.joinLabels(labels);
            if (values == null || values.length() == 0)
                findTextView(R.id.textViewService).setText(R.string.autotimer_no_services);
            else
                findTextView(R.id.textViewService).setText(values);
            getTimerData().setServices(selected);
        } else if (requestCode == 2) {
            values = AppUtils.joinLabels(labels);
            if (values == null || values.length() == 0)
                findTextView(R.id.textViewBouquets).setText(R.string.autotimer_no_bouquets);
            else
                findTextView(R.id.textViewBouquets).setText(values);
            getTimerData().setBouquets(selected);
        }
    }

    /**
     * Shows start and end when the timer has an end date and only the start otherwise, then makes
     * the remove button visible; each refresh attaches a new InfoClickListener with code 1.
     * Without a date span the button is hidden.
     */
    public final void updateDateSpan() {
        TextView textViewDate = findTextView(R.id.textViewDate);

        if (getTimerData().hasDateSpan()) {
            // These locals shadow the fields and use the day-month-year format for display, while
            // the fields keep the database format.
            String startDate = Database.getDayMonthYearFormat().format(getTimerData().getStartDate());
            if (getTimerData().getEndDate() != null) {
                String endDate = Database.getDayMonthYearFormat().format(getTimerData().getEndDate());
                textViewDate.setText(String.format(getString(R.string.autotimer_datespan_details), startDate, endDate));
            } else
                textViewDate.setText(String.format(getString(R.string.autotimer_datespan_details2), startDate));
            getContentView().findViewById(R.id.imageButtonRemoveDatespan).setVisibility(View.VISIBLE);
            getContentView().findViewById(R.id.imageButtonRemoveDatespan).setOnClickListener(new InfoClickListener(this, 1));

        } else {
            textViewDate.setText(R.string.autotimer_no_datespan);
            getContentView().findViewById(R.id.imageButtonRemoveDatespan).setVisibility(View.GONE);
        }
    }

    public final void updateTimeSpan() {
        TextView textViewTime = findTextView(R.id.textViewTimeSpan);

        if (getTimerData().hasTimeSpan()) {
            try {
                // Stored bounds are parsed with the database time pattern and formatted again, so
                // their display follows that format.
                String startTime = Database.getTimeFormat().format(DateUtils.parseTime(getTimerData().getTimeSpanFrom(), Database.getTimeFormat().formatter.pattern));
                String endTime = Database.getTimeFormat().format(DateUtils.parseTime(getTimerData().getTimeSpanTo(), Database.getTimeFormat().formatter.pattern));
                textViewTime.setText(String.format(getString(R.string.autotimer_timespan_details), startTime, endTime));
            } catch (ParseException e) {
                // If either bound does not parse, the raw stored strings are shown instead.
                textViewTime.setText(String.format(getString(R.string.autotimer_timespan_details), getTimerData().getTimeSpanFrom(), getTimerData().getTimeSpanTo()));
            }
            getContentView().findViewById(R.id.imageButtonRemoveTimeSpan).setVisibility(View.VISIBLE);
            // The time-span remove button uses code 0, while the date-span button uses code 1.
            getContentView().findViewById(R.id.imageButtonRemoveTimeSpan).setOnClickListener(new InfoClickListener(this, 0));
        } else {
            textViewTime.setText(R.string.autotimer_no_timespan);
            getContentView().findViewById(R.id.imageButtonRemoveTimeSpan).setVisibility(View.GONE);
        }
    }

    // Replaces each selected key by its label, keeping unknown keys as they are
    public static ArrayList<String> mapValues(ArrayList<String> values, ArrayList<String> keys, List<String> selected) {
        ArrayList<String> mappedValues = new ArrayList<>();
        String mappedValue;
        for (String value : selected) {
            // indexOf returns the first match, so a duplicate key maps to the first label.
            // Example: keys [a, b], values [A, B] and selected [b, x] give [B, x].
            if (keys.contains(value))
                mappedValue = values.get(keys.indexOf(value));
            else
                mappedValue = value;
            mappedValues.add(mappedValue);
        }
        return mappedValues;
    }

    public final void updateFilterSummary() {
        TextView textViewFilterInclude = findTextView(R.id.textViewFilterInclude);
        TextView textViewFilterExclude = findTextView(R.id.textViewFilterExclude);

        // The three strings cover one active filter, several active filters and none; the
        // AutoTimer builds the summary text from them.
        textViewFilterInclude.setText(getTimerData().getIncludeFilterSummary(getString(R.string.autotimer_active_filter_include), getString(R.string.autotimer_active_filters_include), getString(R.string.autotimer_no_filter_include)));
        textViewFilterExclude.setText(getTimerData().getExcludeFilterSummary(getString(R.string.autotimer_active_filter_exclude), getString(R.string.autotimer_active_filters_exclude), getString(R.string.autotimer_no_filter_exclude)));
    }

    public final void showSelectionDialog(int theme, List<String> labels, List<String> keys,
                             List<String> selected, int mode, int id) {
        // A null keys list opens nothing. Labels, keys and selected are copied into new lists, so
        // a null labels or selected list throws inside the try and is caught.
        if (keys == null)
            return;

        // The theme value is used only as the tag under which the selection dialog is shown.
        try {
            final SelectionDialog dialog = new SelectionDialog();
            dialog.titleResId = id;
            dialog.dreamFragment = this;
            dialog.requestCode = mode;
            dialog.labels = new ArrayList<String>(labels);
            dialog.keys = new ArrayList<String>(keys);
            dialog.setSelected(new ArrayList<String>(selected));

            // Tag mode 0 hides select-none and offers the tag editor, modes 1 and 2 do the
            // reverse, and any other mode keeps the dialog's defaults.
            if (mode == 0) {
                dialog.showSelectNone = false;
                dialog.showTagEditor = true;
            } else if (mode == 1
                    || mode == 2) {
                dialog.showSelectNone = true;
                dialog.showTagEditor = false;
            }

            // Without any known tags, open the tag editor instead
            if (mode == 0 && keys.size() == 0) {
                final TagEditorDialog tagDialog = new TagEditorDialog();
                tagDialog.setActivity(null);
                tagDialog.show(getFragmentManager(), "fragment_tag_editor");

            } else
                dialog.show(getFragmentManager(), Integer.valueOf(theme).toString());
        } catch (final Exception e) {
        }
    }

    /**
     * Every callback above reads and writes the timer through this call; the base class keeps no
     * timer reference of its own.
     */
    public abstract AutoTimer getTimerData();

}
