/*
 * Shows a debug dialog with five buttons wired to DebugButtonListener modes 0 to 4: copy database,
 * init channels, live channels, delete data and expert mode. The activity passed to setActivity is
 * also kept in activity2, which the listener uses for modes 0 and 1, so it must be set before
 * those buttons are pressed.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import app.connection.DialogClickHandler;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class DebugDialog extends BaseDialogFragment {
	public Activity activity2;
	public View view;

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		this.view = LayoutInflater.from(this.getHostActivity()).inflate(R.layout.fragment_dialog_debugcustom, null);
		Button copyDB = (Button) this.view.findViewById(R.id.buttonCopyDB);
		copyDB.setOnClickListener(new DebugButtonListener(this, 0));

		Button b = (Button) this.view.findViewById(R.id.buttonInitChannels);
		b.setOnClickListener(new DebugButtonListener(this, 1));
		b = (Button) this.view.findViewById(R.id.buttonLiveChannels);
		b.setOnClickListener(new DebugButtonListener(this, 2));

		b = (Button) this.view.findViewById(R.id.buttonDeleteData);
		b.setOnClickListener(new DebugButtonListener(this, 3));

		b = (Button) this.view.findViewById(R.id.buttonExpertMode);
		b.setOnClickListener(new DebugButtonListener(this, 4));
		AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
		builder.setTitle("Debug");
		builder.setView(this.view);
		builder.setCancelable(true);
		// OK goes to DialogClickHandler with mode 10. This dialog uses the platform AlertDialog
		// builder without the app's dialog theme.
		builder.setPositiveButton(R.string.ok, new DialogClickHandler(this, 10));
		return builder.create();
	}

	@Override
	public final void setActivity(Activity act) {
		super.setActivity(act);
		this.activity2 = act;
	}
}
