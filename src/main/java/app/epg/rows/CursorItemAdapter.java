/*
 * Adapts EventListAdapter for items that are not backed by a cursor: cursor opening, column
 * mapping and item creation all return null, and the layout id is 0.
 */
package app.epg.rows;

import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.ProgramEvent;
import app.epg.list.ColumnMap;
import app.epg.list.EventListAdapter;

public abstract class CursorItemAdapter extends EventListAdapter {

	public CursorItemAdapter(final FragmentActivity context, final RecyclerView view,
							 DiffUtil.ItemCallback callback) {
		super(context, null, view, callback, null, 0);
	}

	@Override
	public final Cursor openCursor() {
		return null;
	}
	
	/**
	 * Equal when super says so, or when both events exist and a has a non-null title equal to b's;
	 * a null title on a never matches.
	 */
	@Override
	public boolean bothNull(final ProgramEvent a, final ProgramEvent b) {
		if (super.bothNull(a, b))
			return true;
		if (a == null || b == null)
			return false;
		if (a.getTitle() == null)
			return false;
		return a.getTitle().equals(b.getTitle());
	}

	@Override
	public final ColumnMap createColumns(final Cursor c) {
		return null;
	}

	@Override
	public final int getLayoutId() {
		return 0;
	}

	@Override
	public final ProgramEvent createItem(final Cursor c, final ColumnMap cols) {
		return null;
	}

}
