/*
 * Dialog button handler whose behaviour depends on the action code given at construction. Code 0
 * queues a contact task, and any other code applies the location chosen in a LocationDialog to the
 * timer being edited. The three object slots hold different things for each code and are cast in
 * onClick.
 */
package app.action;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import app.timer.edit.LocationDialog;
import app.timer.edit.TimerEditFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.io.Serializable;
import java.util.List;

public final class ActionClickListener implements DialogInterface.OnClickListener {
	
	public final int mAction;
	public final Object mObject1;
	public final Object mObject2;
	public final Object mObject3;

	public ActionClickListener(Object object1, Object object2, Serializable object3, int action) {
		mAction = action;
		mObject1 = object1;
		mObject2 = object2;
		mObject3 = object3;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (mAction) {
		// For code 0, slot two is a Context and slot three is the string handed to the new
		// ContactAgainTask.
		case 0:
			TaskManager.getInstance((Context) mObject2).addTask(new ContactAgainTask("Contact", null, (String) mObject3, null));
			break;
		default:
			// Apply the selected location
			if (((List<String>) mObject2).size() > ((LocationDialog) mObject1).selectedIndex
					&& ((List<String>) mObject3).size() > ((LocationDialog) mObject1).selectedIndex) {
				String input = ((List<String>) mObject2).get(((LocationDialog) mObject1).selectedIndex);
				String locationText = ((List<String>) mObject3).get(((LocationDialog) mObject1).selectedIndex);

				TextView textViewLocation = ((LocationDialog) mObject1).findTextView(R.id.textViewLocation);
				textViewLocation.setText(locationText);

				TimerEditFragment.getTimer().folder = input;
			}
			break;
		}

	}

}
