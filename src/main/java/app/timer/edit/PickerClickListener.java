/*
 * Opens a time or date picker for one field of the timer editor. The action code picks the picker:
 * 0 is start time and 1 is end time, both using TimePickerDialog2. 2 is start date and any other
 * value is end date, both using DatePickerFragment. Each picker is filled with the target field's
 * current text and reports to the owning fragment. It is shown under a tag made from the matching
 * view id, so the four pickers have different fragment tags.
 */
package app.timer.edit;

import android.view.View;
import android.widget.TextView;

import app.transfer.DatePickerFragment;
import app.transfer.TimePickerDialog2;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class PickerClickListener implements View.OnClickListener {
    public final int action;
    public final TimerEditFragment owner;
    public final TextView target;

    public PickerClickListener(TimerEditFragment timerEditFragment, TextView textView, int i) {
        this.action = i;
        this.owner = timerEditFragment;
        this.target = textView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                // The current text of the field seeds the picker, so the dialog opens at the value
                // already shown.
                String text = this.target.getText().toString();
                TimePickerDialog2 timePicker = new TimePickerDialog2();
                timePicker.listener = this.owner;
                timePicker.setTime(text);
                try {
                    // The tag is the view id written as a decimal string. If show throws, the
                    // exception is dropped and no picker opens.
                    timePicker.show(this.owner.getFragmentManager(), Integer.valueOf(R.id.textViewStartTime).toString());
                } catch (Exception unused) {
                }
                return;
            }
            case 1: {
                String text = this.target.getText().toString();
                TimePickerDialog2 timePicker = new TimePickerDialog2();
                timePicker.listener = this.owner;
                timePicker.setTime(text);
                try {
                    timePicker.show(this.owner.getFragmentManager(), Integer.valueOf(R.id.textViewEndTime).toString());
                } catch (Exception unused) {
                }
                return;
            }
            case 2: {
                String text = this.target.getText().toString();
                DatePickerFragment datePicker = new DatePickerFragment();
                datePicker.listener = this.owner;
                datePicker.setDate(text);
                try {
                    datePicker.show(this.owner.getFragmentManager(), Integer.valueOf(R.id.textViewStartDate).toString());
                } catch (Exception unused) {
                }
                return;
            }
            // Every code other than 0, 1 and 2 lands here and edits the end date.
            default: {
                String text = this.target.getText().toString();
                DatePickerFragment datePicker = new DatePickerFragment();
                datePicker.listener = this.owner;
                datePicker.setDate(text);
                try {
                    datePicker.show(this.owner.getFragmentManager(), Integer.valueOf(R.id.textViewEndDate).toString());
                } catch (Exception unused) {
                }
                return;
            }
        }
    }
}
