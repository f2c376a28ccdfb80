/*
 * Card view that lets CardPresenter.applyBackground restyle it on every selection change before
 * the normal selection handling.
 */
package de.zenrotec.dreamepg.leanback;

public final class SelectableRowPresenter extends ImageCardViewBase {
	@Override
	public final void setSelected(boolean selected) {
		CardPresenter.applyBackground(this, selected);
		super.setSelected(selected);
	}

	public SelectableRowPresenter(android.content.Context context) {
		super(context);
	}
}
