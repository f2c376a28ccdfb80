/*
 * Swaps between a spinner and a text field when another list's selection changes. Position 3 shows
 * the spinner and hides the field, and every other position does the reverse.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

public final class SpinnerVisibilityListener implements AdapterView.OnItemSelectedListener {
	public final Spinner spinner;
	public final EditText textField;

	public SpinnerVisibilityListener(Spinner spinner, EditText tfYear) {
		this.spinner = spinner;
		this.textField = tfYear;
	}

	@Override
	public final void onItemSelected(AdapterView<?> adapterView, View arg1, int pos, long arg3) {
		if (pos == 3) {
			this.spinner.setVisibility(View.VISIBLE);
			this.textField.setVisibility(View.GONE);
			return;
		}
		this.spinner.setVisibility(View.GONE);
		this.textField.setVisibility(View.VISIBLE);
	}

	/**
	 * When nothing is selected, both views keep their current visibility.
	 */
	@Override
	public final void onNothingSelected(AdapterView<?> arg0) {
	}

}
