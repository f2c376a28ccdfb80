/*
 * Leanback item-selection listener whose callback takes no action, so selecting any item in a row
 * it is attached to changes nothing.
 */
package app.connection;

import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

public final class ChannelsHeaderPresenter implements OnItemViewSelectedListener {
    @Override // androidx.leanback.widget.OnItemViewSelectedListener
    public final void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row object) {
        Row row = object;
    }
}
