/*
 * Long-click handler for an EPG card. It passes the card's program event to the app-wide event
 * dispatcher under the name CARD_VIEW_LONG_CLICK.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.View;

import app.AppUtils;
import app.epg.ProgramEvent;

public final class CardLongClickListener implements View.OnLongClickListener
{
	public final EpgCardPresenter cardView;
	public final ProgramEvent event;

	public CardLongClickListener (EpgCardPresenter cardView, ProgramEvent event)
	{
		this.cardView = cardView;
		this.event = event;
	}

	@Override
	public boolean onLongClick (View v)
	{
		AppUtils.getInstance (cardView.activity).fireEvent (event, "CARD_VIEW_LONG_CLICK");
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}
}
