/*
 * Settings entry that edits a time of day in a dialog holding a TimePicker. The value lives in a
 * calendar and is persisted as epoch milliseconds. The initial value comes from the stored long,
 * from an XML default string parsed with the database's date pattern, or from the current time.
 * The picker is created, then filled from the calendar. On OK, its hour and minute are written
 * back and saved.
 */
package de.zenrotec.dreamepg;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import util.DateUtils;
import app.format.Database;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimePreference extends DialogPreference {
    /**
     * Holds a full date and time, but only hour and minute are edited. The date part stays as
     * whatever the initial value supplied.
     */
    public final GregorianCalendar calendar;
    /**
     * Stays null until onCreateDialogView, which the dialog machinery calls before
     * onBindDialogView reads it.
     */
    public TimePicker timePicker = null;

    public TimePreference(Context context) {
        this(context, null);
    }

    public TimePreference(Context ctxt, AttributeSet attrs) {
        this(ctxt, attrs, 0);
    }

    public TimePreference(Context ctxt, AttributeSet attrs, int defStyle) {
        super(ctxt, attrs);

        setPositiveButtonText(R.string.ok);
        setNegativeButtonText(R.string.cancel);

        calendar = new GregorianCalendar();
    }

    @Override
    public void onBindDialogView(View v) {
        super.onBindDialogView(v);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    @Override
    public View onCreateDialogView() {
        timePicker = new TimePicker(getContext());
        // Uses the 12- or 24-hour format that the device's system setting selects.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
        return timePicker;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            // Clearing focus commits any value still being typed in the picker's text field before
            // it is read.
            timePicker.clearFocus();

            calendar.set(Calendar.HOUR_OF_DAY, timePicker
                    .getCurrentHour());
            calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());


            // Reassigning the summary refreshes the shown summary text.
            setSummary(getSummary());
            // A change listener may veto the new value. Only if it accepts is the value stored as
            // milliseconds and observers notified.
            if (callChangeListener(calendar.getTimeInMillis())) {
                persistLong(calendar.getTimeInMillis());
                notifyChanged();
            }
        }
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is kept as a string. onSetInitialValue parses it.
        return (a.getString(index));
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring without a default, the stored long is used, with the current time as
        // fallback. With a default, the stored value is read as a string and parsed as a long.
        if (restoreValue) {
            if (defaultValue == null) {
                calendar.setTimeInMillis(getPersistedLong(System
                        .currentTimeMillis()));
            } else {
                calendar.setTimeInMillis(Long
                        .parseLong(getPersistedString((String) defaultValue)));
            }
        } else {
            // Without restore, a null default means the current time. If the default string fails
            // to parse with the configured pattern, the calendar keeps its construction time,
            // which is also now.
            if (defaultValue == null) {
                calendar.setTimeInMillis(System.currentTimeMillis());
            } else {
                try {
                    Date time = DateUtils.parse((String) defaultValue, Database.getInstance().config.pattern);
                    calendar.setTimeInMillis(time.getTime());
                } catch (ParseException ignored) {

                }
            }
        }

        setSummary(getSummary());
    }

}
