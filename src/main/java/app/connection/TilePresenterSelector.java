/*
 * Presenter selector that returns a new HeaderIconPresenter for every item, whatever the item or
 * the stored type.
 */
package app.connection;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import de.zenrotec.dreamepg.leanback.HeaderIconPresenter;

public final class TilePresenterSelector extends PresenterSelector {
	public final int type;

	public TilePresenterSelector(final int type) {
		this.type = type;
	}

	/**
	 * A new presenter instance is created on every call, in every branch.
	 */
	@Override
	public final Presenter getPresenter(final Object o) {
		switch (type) {
		case 0:
			return new HeaderIconPresenter();
		case 1:
			return new HeaderIconPresenter();
		}
		return new HeaderIconPresenter();
	}
}
