package de.zenrotec.dreamepg.leanback;

public final class SelectableCardView extends ProgramCardView
{
	@Override
	public void setSelected (boolean selected)
	{
		EpgCardPresenter.applyBackground (SelectableCardView.this, selected);

		super.setSelected (selected);
	}

	protected SelectableCardView ()
	{
		super (null);
	}
}
