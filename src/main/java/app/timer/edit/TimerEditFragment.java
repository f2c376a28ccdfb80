/*
 * Edits one recording timer kept in static fields, so other classes such as the offset click
 * listeners read and change the same object. onCreateView inflates the layout, and onViewCreated
 * calls populateViews, which copies the timer into the views and attaches click listeners. Pickers
 * and selection dialogs report back through onDateChanged, onDateChanged2, onSelectionChanged,
 * onPathSelected and onBouquetSelected, which update views and timer together. saveTimer copies
 * the views back into the timer, and onDestroyView saves once more and queues an add or change
 * task. Every view lookup goes through rootView, so these methods only work while the view exists.
 */
package app.timer.edit;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.AppUtils;
import app.action.AddTimerTask;
import app.action.ChangeTimerTask;
import app.action.TaskManager;
import app.connection.AppPreferences;
import util.DateUtils;
import app.dialog.CheckedChangeListener;
import app.dialog.TagEditorDialog;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.format.Database;
import app.search.SearchTabFragment;
import app.services.MultiActionClickListener;
import app.transfer.DateCallback;
import app.transfer.DateChangeListener;
import app.transfer.SelectionDialog;

import de.zenrotec.dreamepg.tvh.tv.player.R;
import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import vpbs.ViewPagerBottomSheetBehavior;

public class TimerEditFragment extends BaseTimerFragment implements
        DateCallback, DateChangeListener,
        PropertyChangeListener {
    public View rootView;
    /**
     * timer is the object being edited and is shared with other classes; lastTimer is the state
     * before editing, used as the source of the change task and of lastUpdated in saveTimer.
     */
    public static ProgramEvent timer, lastTimer;
    /**
     * Decides whether onDestroyView adds or changes the timer. It also decides whether setupTimes
     * applies padding, whether loadDescription may borrow guide text, and whether VPS is switched
     * on by default.
     */
    public static boolean newTimer;
    private ArrayList<ImageView> ratingViews = new ArrayList<ImageView>();
    /**
     * Kept so updateViewPager can detach the previous adapter's listener before adding the next
     * one.
     */
    private ViewPager.OnPageChangeListener sheetPageListener;

    /**
     * Creates an empty timer on first use and stores it, so later calls return the same object and
     * callers of this method never see null.
     */
    public static ProgramEvent getTimer() {
        if (timer == null) {
            timer = new ProgramEvent();
        }
        return timer;
    }

    @Override
    public final TextView findTextView(int id) {
        // Only valid once onCreateView has set rootView; before that the call on a null rootView
        // throws a NullPointerException.
        return (TextView) rootView.findViewById(id);
    }

    @Override
    public final void onPathSelected(String path) {
        TextView textViewLocation = findTextView(R.id.textViewLocation);
        // A null path, an empty path or one that normalizes to empty shows the default location
        // label, but the raw path is still stored as the folder below.
        if (path == null || path.length() == 0 || BaseTimerFragment.normalizePath(path).length() == 0) {
            textViewLocation.setText(R.string.location_default_long);
        } else {
            textViewLocation.setText(BaseTimerFragment.normalizePath(path));
        }
        getTimer().setFolder(path);

    }

    @Override
    public final void onBouquetSelected(Service2 bouquet) {
        // Both name and reference are copied, so the timer and the label stay in step with the
        // chosen service.
        getTimer().setServiceName(bouquet.name);
        getTimer().setServiceRef(bouquet.getServiceRef());
        TextView textViewService = findTextView(R.id.textViewService);

        textViewService.setText(bouquet.name);
    }

    /**
     * Parses the four date and time labels into a start and an end instant, and changes nothing
     * unless the end falls before the start; any parse failure is ignored and leaves the labels as
     * they are. onDateChanged passes isTime for the start time and isStartDate true.
     * onDateChanged2 passes isTime for the start date and isStartDate false. Together these flags
     * select one of the three repairs below.
     */
    public final void adjustEndDateTime(boolean isTime, boolean isStartDate) {
        try {
            Calendar calStartDate = new GregorianCalendar(), calStartTime = new GregorianCalendar();
            Calendar calEndDate = new GregorianCalendar(), calEndTime = new GregorianCalendar();

            TextView textViewStartDate = (TextView) rootView.findViewById(R.id.textViewStartDate);
            TextView textViewStartTime = (TextView) rootView.findViewById(R.id.textViewStartTime);

            calStartDate.setTime(DateUtils.parse(textViewStartDate.getText().toString(), Database.getDateFormat().holder.pattern));
            calStartTime.setTime(DateUtils.parse(textViewStartTime.getText().toString(), Database.getTimeFormat().holder.pattern));
            // The time label carries no usable date, so only its hour and minute are copied onto
            // the parsed date.
            calStartDate.set(Calendar.HOUR_OF_DAY, calStartTime.get(Calendar.HOUR_OF_DAY));
            calStartDate.set(Calendar.MINUTE, calStartTime.get(Calendar.MINUTE));

            TextView textViewEndDate = (TextView) rootView.findViewById(R.id.textViewEndDate);
            TextView textViewEndTime = (TextView) rootView.findViewById(R.id.textViewEndTime);
            calEndDate.setTime(DateUtils.parse(textViewEndDate.getText().toString(), Database.getDateFormat().holder.pattern));
            calEndTime.setTime(DateUtils.parse(textViewEndTime.getText().toString(), Database.getTimeFormat().holder.pattern));

            calEndDate.set(Calendar.HOUR_OF_DAY, calEndTime.get(Calendar.HOUR_OF_DAY));
            calEndDate.set(Calendar.MINUTE, calEndTime.get(Calendar.MINUTE));

            if (calEndDate.before(calStartDate)) {
                // Start time or start date changed: the end becomes start plus two hours. Example:
                // start 23:30 on the 5th and end 22:00 on the 5th; hour 23 is at least 22, so the
                // end date moves to the 6th and the end time becomes 01:30.
                if (isTime) {
                    if (calStartTime.get(Calendar.HOUR_OF_DAY) >= 22) {
                        calStartDate.add(Calendar.DAY_OF_YEAR, 1);
                    }
                    calStartTime.add(Calendar.HOUR_OF_DAY, 2);
                    textViewEndDate.setText(Database.getDateFormat().format(calStartDate));
                    textViewEndTime.setText(Database.getTimeFormat().format(calStartTime));
                } else if (isStartDate) {

                    // End time changed: the end date becomes the start date plus one day and the
                    // chosen end time is kept. For example, start 20:00 and end 19:00 on the same
                    // day give an end of 19:00 the next day.
                    calStartDate.add(Calendar.DAY_OF_YEAR, 1);
                    textViewEndDate.setText(Database.getDateFormat().format(calStartDate));

                } else {
                    // End date changed: the start becomes end minus two hours, one day earlier
                    // when the end hour is below 2. Example: end 01:00 on the 6th and start 22:00
                    // on the 6th give a start of 23:00 on the 5th.
                    if (calEndTime.get(Calendar.HOUR_OF_DAY) < 2) {
                        calEndDate.add(Calendar.DAY_OF_YEAR, -1);
                    }

                    calEndTime.add(Calendar.HOUR_OF_DAY, -2);
                    textViewStartDate.setText(Database.getDateFormat().format(calEndDate));
                    textViewStartTime.setText(Database.getTimeFormat().format(calEndTime));
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the raw folder, which may be null, empty or "None"; only the label substitutes the
     * default text.
     */
    public final String getLocation() {
        return getTimer().folder;
    }

    /**
     * Looks up a guide event matching the timer and fills the description field, reading only the
     * first matching row. The timer's own text is used unless the timer is not new and its text is
     * empty or "N/A"; in that case the matched guide event's text replaces it.
     */
    public final void loadDescription() {
        ProgramEvent guideEvent = null;

        Database database = AppUtils.getAppInstance(null).database;
        ProgramEvent currentTimer = getTimer();
        // Matches the exact title with quotes escaped and skips events that have already ended;
        // the dates are compared against quoted text in the SQL date format.
        String selection = "title LIKE \"" + Database.escapeQuotes(currentTimer.title) + "\" AND end >= \""
                + Database.getSqlDateFormat().format(new Date()) + "\"";

        {
            // Only events starting within ten minutes of the timer start
            Calendar calendar = Calendar.getInstance();
            Date startDate = currentTimer.start;
            if (startDate != null) {
                calendar.setTime(startDate);
                // Example: a timer starting 20:15 keeps only events starting strictly after 20:05
                // and strictly before 20:25.
                calendar.add(Calendar.MINUTE, -10);
                String sqlDate = Database.getSqlDateFormat().format(calendar.getTime());
                selection = selection + " AND (start > \"" + sqlDate + "\"";
                calendar.add(Calendar.MINUTE, +20);
                sqlDate = Database.getSqlDateFormat().format(calendar.getTime());
                selection = selection + " AND start < \"" + sqlDate + "\")";
            }
        }

        // All conditions are inlined into the selection string, so no selection arguments are
        // passed.
        Cursor query = database.database.query("events", null, selection,
                null, null, null, null);

        // The finally block closes the cursor even when a column read throws.
        try {
            if (query.getCount() > 0) {
                guideEvent = new ProgramEvent();
                query.moveToFirst();

                guideEvent.note = query.getString(query.getColumnIndex("currenttime"));
                guideEvent.setTitle(query.getString(query.getColumnIndex("title")));
                guideEvent
                        .setPrimaryName(query.getString(query.getColumnIndex("description")));
                guideEvent.setSecondaryName(query.getString(query
                        .getColumnIndex("description_extended")));
                guideEvent.tag = query.getString(query.getColumnIndex("eventid"));
                // Both tag and kind are filled from the eventid column.
                guideEvent.kind = query.getString(query.getColumnIndex("eventid"));
                guideEvent.parent = null;

                guideEvent.setServiceName(query.getString(query
                        .getColumnIndex("servicename")));
                guideEvent.setServiceRef(query.getString(query.getColumnIndex("serviceref")));

                try {
                    // A start that cannot be parsed leaves the guide event's start unset instead
                    // of aborting the lookup.
                    guideEvent.setStart(Database.parseDate(query.getString(query
                            .getColumnIndex("start"))));
                } catch (ParseException e) {
                }
                guideEvent.setDurationMinutes(query.getString(query
                        .getColumnIndex("duration")));
            }
        } finally {
            if (query != null) {
                query.close();
            }
        }

        final EditText editTextDescription = (EditText) rootView.findViewById(R.id.editTextDescription);

        String desc = getTimer().getCombinedName(false);
        if (!newTimer && guideEvent != null && (desc.length() == 0 || "N/A".equals(desc))) {
            desc = guideEvent.getCombinedName(false);
        }
        editTextDescription.setText(desc);

        ImageView imageButtonDescription = (ImageView) rootView.findViewById(R.id.imageButtonDescription);
        // The description button is optional in the layout. When present, it receives guideEvent
        // even when no event matched and that value is null.
        if (imageButtonDescription != null) {
            imageButtonDescription.setOnClickListener(new MultiActionClickListener(this, guideEvent, editTextDescription, 5));
        }
    }

    public void setupLocation() {
        TextView textViewLocation = findTextView(R.id.textViewLocation);
        String location = getTimer().folder;
        // Unlike onPathSelected, the text "None" in any letter case also counts as no location
        // here.
        if (location == null || location.length() == 0 || location.equalsIgnoreCase("None") || BaseTimerFragment.normalizePath(location).length() == 0) {
            textViewLocation.setText(R.string.location_default_long);
        } else {
            textViewLocation.setText(BaseTimerFragment.normalizePath(location));
        }
        textViewLocation.setOnClickListener(new ActionClickListener(this, 2));
    }

    public final void setupService() {
        TextView textViewService = findTextView(R.id.textViewService);
        getTimer().toService();
        // The label falls back to the generic service text when the converted service has no name.
        if (getTimer().toService().name != null && getTimer().toService().name.length() > 0) {
            textViewService.setText(getTimer().toService().name);
        } else {
            textViewService.setText(R.string.service2);
        }

        textViewService.setOnClickListener(new ActionClickListener(this, 1));
    }

    /**
     * For new timers only, this fills a missing start or end with the current time and widens both
     * by the timer_before and timer_after preferences unless skipOffsets is set, then writes them
     * back. Existing timers are shown as stored. Example: a 20:15 to 21:00 event with before 5 and
     * after 10 becomes 20:10 to 21:10.
     */
    public final void setupTimes() {
        Calendar calendarDateEndTimer = Calendar.getInstance();
        if (newTimer) {

            Calendar calendarDateStartTimer = Calendar.getInstance();
            if (getTimer().getEffectiveStart() != null) {
                calendarDateStartTimer.setTime(getTimer().getEffectiveStart());
            }
            if (getTimer().getEffectiveEnd() != null) {
                calendarDateEndTimer.setTime(getTimer().getEffectiveEnd());
            }

            Calendar calendarDateStartTimerOriginal = Calendar.getInstance();
            calendarDateStartTimerOriginal.setTime(calendarDateStartTimer.getTime());

            try {
                // Adapt timer times with left padding and right padding adaption
                if (!AppUtils.getAppInstance(null).skipOffsets) {
                    calendarDateStartTimer.add(Calendar.MINUTE, AppPreferences.init(null).getIntValue(2, "timer_before") * -1);
                    calendarDateEndTimer.add(Calendar.MINUTE, AppPreferences.init(null).getIntValue(7, "timer_after"));
                }
            } catch (Exception e) {
                AppUtils.logMessage(e.getMessage(), false, false, false);
            }

            getTimer().setStart(calendarDateStartTimer.getTime());
            getTimer().setEnd(calendarDateEndTimer.getTime());
        }

        final TextView textViewStartTime = findTextView(R.id.textViewStartTime);
        final TextView textViewEndTime = findTextView(R.id.textViewEndTime);
        final TextView textViewStartDate = findTextView(R.id.textViewStartDate);
        final TextView textViewEndDate = findTextView(R.id.textViewEndDate);

        // Without an effective start or end, the labels keep their layout text, which saveTimer
        // and adjustEndDateTime then parse.
        if (getTimer() != null && getTimer().getEffectiveStart() != null) {
            textViewStartTime.setText(Database.getTimeFormat().format(getTimer().getEffectiveStart()));
            textViewStartDate.setText(Database.getDateFormat().format(getTimer().getEffectiveStart()));
        }
        // Picker codes 0 to 3 tell PickerClickListener which label it edits: start time, end time,
        // start date and end date.
        textViewStartTime
                .setOnClickListener((new PickerClickListener(this, textViewStartTime, 0)));
        if (getTimer() != null && getTimer().getEffectiveEnd() != null) {
            textViewEndTime.setText(Database.getTimeFormat().format(getTimer().getEffectiveEnd()));
            textViewEndDate.setText(Database.getDateFormat().format(getTimer().getEffectiveEnd()));
        }
        textViewEndTime.setOnClickListener((new PickerClickListener(this, textViewEndTime, 1)));

        textViewStartDate
                .setOnClickListener((new PickerClickListener(this, textViewStartDate, 2)));

        textViewEndDate.setOnClickListener((new PickerClickListener(this, textViewEndDate, 3)));
    }

    public final void setupTitle() {
        EditText editTextTitle = (EditText) rootView.findViewById(R.id.editTextTitleToolbar);
        if (getTimer() != null) {
            editTextTitle.setText(getTimer().title);
        }

    }

    /**
     * Needs rootView set. updateViewPager comes last so the sheet adapter sees the timer as
     * changed by setupTimes and the VPS default.
     */
    public void populateViews() {

        setupTitle();

        loadDescription();

        Switch switchTimerState = (Switch) rootView.findViewById(R.id.switchTimerState);
        // The switch is checked when isActive is false; saveTimer writes status "0" when it is
        // checked and "1" when it is not.
        switchTimerState.setChecked(!getTimer().isActive());

        setupTimes();
        setupService();
        setupLocation();

        final TextView textViewAfter = findTextView(R.id.textViewAfter);
        final String[] valuesAfter = getResources().getStringArray(R.array.spinner_values_afterevent);

        // Level "0" shows entry 3, "1" entry 1, "2" entry 2 and "3" entry 0 of the after-event
        // array; any other value leaves the label's layout text.
        if ("0".equals(getTimer().level)) {
            textViewAfter.setText(valuesAfter[3]);
        } else if ("1".equals(getTimer().level)) {
            textViewAfter.setText(valuesAfter[1]);
        } else if ("2".equals(getTimer().level)) {
            textViewAfter.setText(valuesAfter[2]);
        } else if ("3".equals(getTimer().level)) {
            textViewAfter.setText(valuesAfter[0]);
        }

        textViewAfter.setOnClickListener(new AfterEventClickListener(this, valuesAfter, textViewAfter));

        final TextView textViewRecordType = findTextView(R.id.textViewType);
        final String[] valuesRecordType = getResources().getStringArray(R.array.spinner_values_recordtype);

        // Mode "1" takes precedence and shows entry 2; otherwise subLevel "1" shows entry 1, and
        // anything else shows entry 0.
        if ("1".equals(getTimer().mode)) {
            textViewRecordType.setText(valuesRecordType[2]);
        } else if ("1".equals(getTimer().subLevel)) {
            textViewRecordType.setText(valuesRecordType[1]);
        } else {
            textViewRecordType.setText(valuesRecordType[0]);
        }

        textViewRecordType.setOnClickListener(new RecordTypeClickListener(this, valuesRecordType, textViewRecordType));

        // The seven localized day names in Monday-first order are the entries offered by the
        // repeat dialog.
        final ArrayList<String> keys = new ArrayList<String>();
        keys.add(this.getResources().getString(R.string.monday));
        keys.add(this.getResources().getString(R.string.tuesday));
        keys.add(this.getResources().getString(R.string.wednesday));
        keys.add(this.getResources().getString(R.string.thursday));
        keys.add(this.getResources().getString(R.string.friday));
        keys.add(this.getResources().getString(R.string.saturday));
        keys.add(this.getResources().getString(R.string.sunday));

        // Repeating days, stored as a bit mask starting with Monday
        TextView textViewRepeat = findTextView(R.id.textViewRepeat);
        final List<String> selected = new ArrayList<String>();
        int subtype = 0;
        try {
            if (getTimer().subtype != null) {
                // A null subtype, or one that is not an integer, leaves 0 and so means no repeat.
                subtype = Integer.parseInt(getTimer().subtype);
            }
        } catch (Exception e) {
            // No timer days
        }
        if (subtype > 0) {

            // Example: subtype 65 sets bits 1 and 64, giving Monday and Sunday.
            if ((subtype & 1) == 1) {
                selected.add(this.getResources().getString(R.string.monday));
            }
            if ((subtype & 2) == 2) {
                selected.add(this.getResources().getString(R.string.tuesday));
            }
            if ((subtype & 4) == 4) {
                selected.add(this.getResources().getString(R.string.wednesday));
            }
            if ((subtype & 8) == 8) {
                selected.add(this.getResources().getString(R.string.thursday));
            }
            if ((subtype & 16) == 16) {
                selected.add(this.getResources().getString(R.string.friday));
            }
            if ((subtype & 32) == 32) {
                selected.add(this.getResources().getString(R.string.saturday));
            }
            if ((subtype & 64) == 64) {
                selected.add(this.getResources().getString(R.string.sunday));
            }
            // selected can still be empty when only bits above 64 are set, for example 128.
            if (selected.size() > 0) {
                textViewRepeat.setText(AppUtils.joinList(selected));
            } else {
                textViewRepeat.setText(R.string.no_repeating_timer);
            }
        } else {
            textViewRepeat.setText(R.string.no_repeating_timer);
        }
        textViewRepeat
                .setOnClickListener(new MultiActionClickListener(this, keys, selected, 4));

        TextView textViewTags = findTextView(R.id.textViewTags);

        // A blank info string shows the placeholder tags label instead.
        if (getTimer().getInfo().trim().length() == 0) {
            textViewTags.setText(R.string.tags);
        } else {
            textViewTags.setText(getTimer().getInfo());
        }
        textViewTags.setOnClickListener(new ActionClickListener(this, 0));

        // With the VPS preference on, a new timer on a service in the VPS list starts with VPS
        // enabled; existing timers keep their stored flag.
        if (AppPreferences.init(null).getBoolean2("check_timer_vps", false)) {
            if (AppUtils.getAppInstance(null).getVpsServices().contains(getTimer().getServiceRef())) {
                if (newTimer) {
                    getTimer().favorite = true;
                }
            }

            // Enable VPS
            rootView.findViewById(R.id.vpsSeparator).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.linearLayoutVPS).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.vpsSeparator).setVisibility(View.GONE);
            rootView.findViewById(R.id.linearLayoutVPS).setVisibility(View.GONE);
        }

        final Switch switchVPS = (Switch) rootView.findViewById(R.id.switchVPS);
        switchVPS.setChecked(getTimer().favorite);

        final Switch switchSecureMode = (Switch) rootView.findViewById(R.id.switchVPSSecureMode);
        // Secure mode is checked only when VPS is on and recorded is false; saveTimer stores
        // recorded as the opposite of this switch, so the pair round-trips.
        switchSecureMode.setChecked(!getTimer().favorite || getTimer().recorded ? false : true);

        switchVPS.setOnCheckedChangeListener(
                new CheckedChangeListener(this,switchSecureMode, 2));
        updateViewPager();
    }

    /**
     * Does nothing once the view is gone. Otherwise it copies the state, title, description,
     * start, end and VPS settings from the views into the timer. The description becomes the
     * primary name and the secondary name is cleared.
     */
    public final void saveTimer() {
        if (rootView == null) {
            return;
        }

        Switch switchTimerState = (Switch) rootView.findViewById(R.id.switchTimerState);
        if (switchTimerState.isChecked()) {
            getTimer().status = "0";
        } else {
            getTimer().status = "1";
        }

        // Save title
        EditText editTextTitle = (EditText) rootView.findViewById(R.id.editTextTitleToolbar);
        getTimer().setTitle(editTextTitle.getText().toString());

        // Save description
        EditText editTextDescription = (EditText) rootView.findViewById(R.id.editTextDescription);
        String description = editTextDescription.getText().toString();
        getTimer().setPrimaryName(description);
        getTimer().setSecondaryName("");


        // Seconds and milliseconds are zeroed, so stored times have minute precision. If parsing
        // fails, the calendar keeps what it held at that point, which is the current time when the
        // date fails, and it is still written to the timer below.
        Calendar calendarStart = new GregorianCalendar();
        Calendar calendarStart2 = new GregorianCalendar();
        try {
            calendarStart.setTime(DateUtils.parse(((TextView) rootView
                    .findViewById(R.id.textViewStartDate)).getText().toString(), Database.getDateFormat().holder.pattern));
            calendarStart2.setTime(DateUtils.parse(((TextView) rootView
                    .findViewById(R.id.textViewStartTime)).getText().toString(), Database.getTimeFormat().holder.pattern));
            calendarStart.set(Calendar.HOUR_OF_DAY, calendarStart2.get(Calendar.HOUR_OF_DAY));
            calendarStart.set(Calendar.MINUTE, calendarStart2.get(Calendar.MINUTE));
            calendarStart.set(Calendar.SECOND, 0);
            calendarStart.set(Calendar.MILLISECOND, 0);
        } catch (ParseException e) {
            AppUtils.logError("Error converting start date", e);
        }
        Calendar calendarEnd = new GregorianCalendar();
        Calendar calendarEnd2 = new GregorianCalendar();
        try {
            calendarEnd.setTime(DateUtils.parse(((TextView) rootView.findViewById(R.id.textViewEndDate))
                    .getText().toString(), Database.getDateFormat().holder.pattern));
            calendarEnd2.setTime(DateUtils.parse(((TextView) rootView.findViewById(R.id.textViewEndTime))
                    .getText().toString(), Database.getTimeFormat().holder.pattern));
            calendarEnd.set(Calendar.HOUR_OF_DAY, calendarEnd2.get(Calendar.HOUR_OF_DAY));
            calendarEnd.set(Calendar.MINUTE, calendarEnd2.get(Calendar.MINUTE));
            calendarEnd.set(Calendar.SECOND, 0);
            calendarEnd.set(Calendar.MILLISECOND, 0);
        } catch (ParseException e) {
            AppUtils.logError("Error converting end date", e);
        }

        getTimer().setStart(calendarStart.getTime());
        getTimer().setEnd(calendarEnd.getTime());

        // VPS fields are read only when the layout has the VPS switch, and lastUpdated takes the
        // original timer's start when one exists.
        if (rootView.findViewById(R.id.switchVPS) != null) {
            getTimer().favorite = ((Switch) rootView.findViewById(R.id.switchVPS)).isChecked();
            getTimer().recorded = !((Switch) rootView.findViewById(R.id.switchVPSSecureMode)).isChecked();
            if (lastTimer != null) {
                getTimer().lastUpdated = lastTimer.getEffectiveStart();
            }
        }

    }

    /**
     * Does nothing for null entries. Code 0 is the tag list: it hides the select-none option and
     * offers the tag editor, and with no tags at all it opens the tag editor straight away. The
     * dialog is tagged with id as text, and any exception while showing is swallowed.
     */
    public final void showSelectionDialog(final int id, final List<String> entries,
                                     final List<String> selected, int code) {
        if (entries != null) {
            try {
                final SelectionDialog selectionDialog = new SelectionDialog();
                selectionDialog.dreamFragment = this;
                selectionDialog.requestCode = code;
                selectionDialog.keys = entries;
                selectionDialog.setSelected(selected);
                if (code == 0) {
                    selectionDialog.showSelectNone = false;
                    selectionDialog.showTagEditor = true;
                }

                if (code == 0 && entries.size() == 0) {
                    // Show new tag creation dialog directly
                    TagEditorDialog tagEditor = new TagEditorDialog();
                    tagEditor.setActivity(null);
                    tagEditor.show(getFragmentManager(), "fragment_tag_editor");
                } else {
                    selectionDialog.show(getFragmentManager(), ((Integer) id).toString());
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Rebuilds the bottom sheet pager with a fresh adapter for the current timer, so each date
     * change refreshes it with the new times. When hideBottomSheet is set the sheet is hidden;
     * otherwise its behavior state is set.
     */
    public final void updateViewPager() {
        AppUtils.logMessage("Updating viewpager", false, false, false);
        LinearLayout bottomSheet = (LinearLayout) rootView.findViewById(R.id.bottom_sheet_timer);
        ViewPagerBottomSheetBehavior behavior = ViewPagerBottomSheetBehavior.from(bottomSheet);
        CustomTitlePageIndicator indicator = (CustomTitlePageIndicator) rootView.findViewById(R.id.titlepager_timer_sheet);
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.viewpager_timer_sheet);
        setTitlePageIndicator(indicator);
        indicator.setAdditionalHeight(30);
        indicator.setDetailMode(true);
        indicator.setOnCenterItemClickListener(new SheetToggleListener(this));
        rootView.findViewById(R.id.handle).setOnClickListener(new SheetToggleListener(this));
        if (AppUtils.getAppInstance(null).hideBottomSheet) {
            bottomSheet.setVisibility(View.GONE);
        } else {
            behavior.setState(4);
        }
        indicator.setCustomSelectedColor(AppUtils.getAppInstance(null).getThemeColor(R.attr.color_titlepageindicator_selected_details));
        // requestedTab is reset to -1 before the adapter is created.
        SearchTabFragment.requestedTab = -1;
        AutoTimerFragment sheetAdapter = new AutoTimerFragment(this, getTimer());
        pager.setAdapter(sheetAdapter);
        // The previous adapter's page listener is removed first, so repeated calls don't stack
        // listeners on the pager.
        if (sheetPageListener != null) {
            pager.removeOnPageChangeListener(sheetPageListener);
        }
        sheetPageListener = sheetAdapter.getPageListener();
        pager.addOnPageChangeListener(sheetPageListener);
        indicator.setViewPager(pager);
    }

    @Override
    public final void onConfirm(int type) {

    }

    @Override
    public final void onDateChanged(int id, Date date) {
        TextView textView = (TextView) rootView.findViewById(id);
        if (date != null) {
            textView.setText(Database.getTimeFormat().format(date));
        }

        adjustEndDateTime(R.id.textViewStartTime == id, true);

        saveTimer();
        updateViewPager();
    }

    @Override
    public final void onReset(int type) {

    }

    @Override
    public final void onDateChanged2(int id, Date date) {
        TextView textView = (TextView) rootView.findViewById(id);
        if (date != null) {
            textView.setText(Database.getDateFormat().format(date));
        }

        adjustEndDateTime(R.id.textViewStartDate == id, false);

        saveTimer();
        updateViewPager();
    }

    @Override
    public final void onCreateContent() {

    }

    @Override
    public final View getContentView() {
        return rootView;
    }

    @Override
    public final ProgramEvent getTimerEvent() {
        return getTimer();
    }

    @Override
    public final void onSelectionChanged(ArrayList<String> keys, List<String> selected, int code) {
        if (code == 0) {

            // Tags
            if (selected == null || selected.size() == 0 || AppUtils.joinList(selected).length() == 0) {
                findTextView(
                        R.id.textViewTags).setText(R.string.tags);
                getTimer().info = "";
            } else {
                TextView textView = findTextView(
                        R.id.textViewTags);
                textView.setText(AppUtils.joinList(selected));
                getTimer().info = AppUtils.joinList(selected);
            }
        } else if (code == 1) {
            TextView textViewRepeat = findTextView(R.id.textViewRepeat);
            if (selected.size() > 0) {
                textViewRepeat.setText(AppUtils.joinList(selected));
            } else {
                textViewRepeat.setText(R.string.no_repeating_timer);
            }
            // Example: Monday and Friday give 1 + 16 = 17, stored as "17"; no days give "0".
            int timerDays = 0;
            if (selected.contains(this.getResources().getString(R.string.monday))) {
                timerDays = timerDays + 1;
            }
            if (selected.contains(this.getResources().getString(R.string.tuesday))) {
                timerDays = timerDays + 2;
            }
            if (selected.contains(this.getResources().getString(R.string.wednesday))) {
                timerDays = timerDays + 4;
            }
            if (selected.contains(this.getResources().getString(R.string.thursday))) {
                timerDays = timerDays + 8;
            }
            if (selected.contains(this.getResources().getString(R.string.friday))) {
                timerDays = timerDays + 16;
            }
            if (selected.contains(this.getResources().getString(R.string.saturday))) {
                timerDays = timerDays + 32;
            }
            if (selected.contains(this.getResources().getString(R.string.sunday))) {
                timerDays = timerDays + 64;
            }

            getTimer().subtype = timerDays + "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registers this fragment for property changes, matched by the unregister in
        // onDestroyView.
        AppUtils.getAppInstance(null).registerListener(this);
        rootView = inflater.inflate(R.layout.fragment_timer_edit, container, false);
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        AppUtils.getAppInstance(null).unregisterListener(this);
        // Leaving the editor sends the timer: a new one is added, an edited one replaces the original
        if (rootView != null) {
            saveTimer();
            // A new timer is added, and an edited one is sent as a change from lastTimer to the
            // current timer; without lastTimer nothing is sent.
            if (newTimer)
                TaskManager.getInstance(getActivity()).addTask(new AddTimerTask(getTimer()));
            else if (lastTimer != null)
                TaskManager.getInstance(getActivity()).addTask(new ChangeTimerTask("Change timer", getTimer(), lastTimer));
        }
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are filled only after the base class has handled view creation.
        populateViews();
    }


    @Override
    public final void refresh() {

    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        // Only TIMER_SEARCH_COMPLETED is handled, by redrawing the title indicator when one is
        // set; any error is logged.
        try {
            if ("TIMER_SEARCH_COMPLETED".equals(evt.getPropertyName())) {
                if (titlePageIndicator != null)
                    titlePageIndicator.postInvalidate();
            }
        } catch (Exception e) {
            AppUtils.logError("Error in propertyChange", e);
        }
    }

}
