/*
 * A ListRowPresenter that moves each bound row's horizontal grid to one fixed position, given at
 * construction. Every row it binds therefore opens on the same column.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

public final class SelectedRowPresenter extends ListRowPresenter {

	public final int selectedPosition;

	public SelectedRowPresenter(int selPos) {
		super();
		this.selectedPosition = selPos;
	}

	@Override
	public final void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
		super.onBindRowViewHolder(vh, item);

		ViewHolder rowVh = (ViewHolder) vh;
		HorizontalGridView hgv = rowVh.getGridView();
		// Set after super.onBindRowViewHolder has bound the row, so the position applies to the
		// newly bound items.
		hgv.setSelectedPosition(selectedPosition);
	}

}
