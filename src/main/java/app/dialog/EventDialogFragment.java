/*
 * Event popup of the EPG grids (DreamTimelineView, DreamMagazineView, DreamTimelineTVView) when
 * eventpopup_click is 0: shows the tapped event's title, time and description, with a close button.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import app.epg.ProgramEvent;
import app.format.Database;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class EventDialogFragment extends BaseDialogFragment {
	public ProgramEvent event;

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
		if (event != null) {
			builder.setTitle(event.getTitle());
			String time = event.start != null && event.end != null
					? Database.getTimeFormat().format(event.start) + " - " + Database.getTimeFormat().format(event.end) + "\n\n"
					: "";
			builder.setMessage(time + event.getCombinedName(true));
		}
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.close, null);
		return builder.create();
	}
}
