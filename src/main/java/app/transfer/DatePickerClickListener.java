/*
 * Routes the date picker's neutral button to the fragment's DateCallback: mode 0 calls onReset and
 * any other mode calls onConfirm.
 */
package app.transfer;

import android.content.DialogInterface;

public final class DatePickerClickListener implements DialogInterface.OnClickListener {
    public final DatePickerFragment fragment;
    public final int mode;

    public DatePickerClickListener(DatePickerFragment datePickerFragment, int i) {
        this.mode = i;
        fragment = datePickerFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DatePickerFragment datePickerFragment = fragment;
        switch (mode) {
            case 0:
                // The request code is parsed from the fragment tag, so the fragment must be shown
                // with a numeric tag or parseInt throws.
                datePickerFragment.listener.onReset(Integer.parseInt(datePickerFragment.getTag()));
                return;
            default:
                datePickerFragment.listener.onConfirm(Integer.parseInt(datePickerFragment.getTag()));
                return;
        }
    }
}
