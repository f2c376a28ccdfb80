/*
 * Image card whose selection change first repaints its background with the selected or normal card
 * colours, then lets the base class update its state.
 */
package de.zenrotec.dreamepg.leanback;

public final class SelectableCardView extends ImageCardViewBase
{
	@Override
	public void setSelected (boolean selected)
	{
		EpgCardPresenter.applyBackground (SelectableCardView.this, selected);

		super.setSelected (selected);
	}

	public SelectableCardView(android.content.Context context)
	{
		super(context);
	}
}
