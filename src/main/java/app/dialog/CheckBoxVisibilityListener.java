/*
 * Relays a check box's state to TranscodingDialog.setTranscodingVisible for one fixed view, either
 * as is or inverted, depending on the mode given at construction.
 */
package app.dialog;

import android.view.View;
import android.widget.CompoundButton;

public final class CheckBoxVisibilityListener implements CompoundButton.OnCheckedChangeListener {
	public final int mode;
	public final TranscodingDialog owner;
	public final View view;

	public CheckBoxVisibilityListener(TranscodingDialog dialog, View view, int i) {
		this.mode = i;
		this.owner = dialog;
		this.view = view;
	}

	@Override
	public final void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
		// Mode 0 passes isChecked unchanged, and every other mode passes its negation.
		switch (this.mode) {
			case 0:
				owner.setTranscodingVisible(this.view, isChecked);
				return;
			default:
				owner.setTranscodingVisible(this.view, !isChecked);
				return;
		}
	}

}
