/*
 * Shows a themed date picker preset from calendar, which setDate fills by parsing a string in the
 * database's date format, falling back to today. The positive button goes to
 * DialogActionListener2. An optional neutral button goes to DatePickerClickListener, which reports
 * to listener with the numeric fragment tag as the request code. Set calendar, button texts and
 * listener before the dialog is created.
 */
package app.transfer;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

import util.DateUtils;

import app.AppUtils;
import app.format.Database;
import app.dialog.BaseDialogFragment;
import app.connection.DialogActionListener2;
import app.time.DateFormatter;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class DatePickerFragment extends BaseDialogFragment implements DatePickerDialog.OnDateSetListener {
    public DateCallback listener;
    public Calendar calendar;
    /**
     * Label of the neutral button wired to onReset. It takes precedence over secondButtonText, so
     * at most one neutral button appears.
     */
    public String firstButtonText;
    /**
     * Label of the neutral button wired to onConfirm, used only when firstButtonText is null.
     */
    public String secondButtonText;
    public String positiveText = "OK";
    public String title;

    public final void setDate(String date) {
		try {
            Date dateOld = DateUtils.parseDate(date, Database.getInstance().settings.dateFormat);
			GregorianCalendar gregorianCalendar = new GregorianCalendar();
			gregorianCalendar.setTime(dateOld);
			Calendar c = Calendar.getInstance();
			c.setTime(dateOld);
			calendar = c;
		} catch (ParseException e) {
			// A string that cannot be parsed leaves the picker on the current date instead of
			// failing.
			calendar = Calendar.getInstance();
		}
	}

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {
	}

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without an earlier setDate call, the picker opens on today.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        int yearRef = calendar.get(Calendar.YEAR);
        int monthRef = calendar.get(Calendar.MONTH);
        int dayRef = calendar.get(Calendar.DAY_OF_MONTH);
        ContextThemeWrapper useContext2 = getActivity();
        boolean flag = Build.MANUFACTURER.equalsIgnoreCase("samsung");
        boolean z = true;
        // Only Samsung devices on API 22 or lower get a Holo dialog theme, dark or light to match
        // the app theme. All other devices use the activity as the context.
        if (flag && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
        } else {
            z = false;
        }
        if (z) {
            AppUtils.log("Broken Samsung device workaround", false, false, false);
            if (AppUtils.getInstance(getActivity()).isDarkTheme()) {
                useContext2 = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog);
            } else {
                useContext2 = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
            }
        }
        DatePickerDialog picker = new DatePickerDialog(useContext2, this, yearRef, monthRef, dayRef);
        DateFormatter formatter = AppUtils.dateFormatter;
        if (title != null) {
            picker.setTitle(title);
        }
        // -1 is DialogInterface.BUTTON_POSITIVE and -3 is BUTTON_NEUTRAL.
        picker.setButton(-1, positiveText, new DialogActionListener2(this, picker, 26));
        if (firstButtonText != null) {
            picker.setButton(-3, firstButtonText, new DatePickerClickListener(this, 0));
        } else if (secondButtonText != null) {
            picker.setButton(-3, secondButtonText, new DatePickerClickListener(this, 1));
        }
        return picker;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
}
