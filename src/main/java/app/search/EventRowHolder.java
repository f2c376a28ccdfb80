/*
 * Row views and cursor column positions of one event row (listitem_event_search) of
 * EventSearchAdapter, built by createViewHolder and kept in the row's tag.
 */
package app.search;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.epg.ViewControls;

public final class EventRowHolder implements ViewControls {
	public TextView titleLabel;
	public TextView timeLabel;
	public TextView afterLabel;
	public ImageButton movieButton;
	public ImageButton logoImage;
	public Button logoButton;
	public ImageButton timerButton;
	public View leftLayout;
	public View placeHolder;
	public int titleColumn;
	public int startColumn;
	public int endColumn;
	public int durationColumn;
	public int serviceRefColumn;
	public int serviceNameColumn;
	public int descriptionColumn;
	public int extendedDescColumn;
	public int currentTimeColumn;
	public int eventIdColumn;
	public int movieColumn;
	public int timerColumn;
}
