/*
 * Time picker of the timer editor (start and end time) and of the autotimer time span, the
 * counterpart of DatePickerFragment. The fragment tag is the id the chosen time is reported under:
 * OK (DialogActionListener2) sets the picker's time and calls applyTime, which passes it to
 * listener.onDateChanged(tag, time).
 */
package app.transfer;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import util.DateUtils;

import app.dialog.BaseDialogFragment;
import app.connection.DialogActionListener2;
import app.format.Database;

import java.util.Calendar;

public final class TimePickerDialog2 extends BaseDialogFragment implements TimePickerDialog.OnTimeSetListener {
    public DateChangeListener listener;
    public Calendar calendar;
    public String title;
    public String positiveText = "OK";

    public final void setTime(String time) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(DateUtils.parseTime(time, Database.getTimeFormat().formatter.pattern));
            calendar = c;
        } catch (Exception e) {
            calendar = Calendar.getInstance();
        }
    }

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
    }

    public final void applyTime() {
        if (listener != null) {
            listener.onDateChanged(Integer.parseInt(getTag()), calendar.getTime());
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        TimePickerDialog picker = new TimePickerDialog(getActivity(), this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
        if (title != null) {
            picker.setTitle(title);
        }
        picker.setButton(-1, positiveText, new DialogActionListener2(this, picker, 28));
        return picker;
    }
}
