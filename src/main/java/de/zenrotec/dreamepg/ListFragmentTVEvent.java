/*
 * Shows a Leanback browse screen titled EPG with two rows. The first is a genre row backed by an
 * ArrayRowAdapter. The second is a "now" row holding the events from the database search cursor,
 * filtered by the static filter, that are live. The rows are built once in onActivityCreated, and
 * the initial selection depends on whether any live event was found. onCreateView, setAdapter and
 * setSelectedPosition reset out-of-range selections to 0 and swallow exceptions. The fragment
 * registers as a provider listener, but propertyChange ignores every event.
 */
package de.zenrotec.dreamepg;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;

import app.AppUtils;
import app.connection.EventItemClickListener;
import app.connection.NoOpItemSelectedListener;
import app.connection.TilePresenterSelector;
import app.epg.ProgramEvent;
import app.epg.RangeSpec;
import app.epg.rows.ArrayRowAdapter;
import app.epg.rows.RowCursorMapper;

import de.zenrotec.dreamepg.leanback.EpgCardPresenter;
import de.zenrotec.dreamepg.leanback.EpgCardPresenter2;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Event list (TV)
 */
@TargetApi(16)
public class ListFragmentTVEvent extends BrowseFragment implements PropertyChangeListener {

	/**
	 * Static, so it is shared by every instance. It is passed unchanged, including null, to the
	 * search cursor.
	 */
	public static RangeSpec filter = null;
	public ArrayObjectAdapter rowsAdapter;
	public DisplayMetrics metrics;
	/**
	 * Counts the live events added to the now row, which decides the initial selection.
	 */
	public int itemCount = 0;

	static {
		new Locale("de");
	}

	public ListFragmentTVEvent() {
		new Handler();
		new ArrayList<>();
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		AppUtils.getProvider(getActivity()).addListener(this);

		try {
			setOnItemViewClickedListener(new EventItemClickListener(this));
			setOnItemViewSelectedListener(new NoOpItemSelectedListener());
		} catch (Exception ex) {
		}

		// Attaches the Leanback background manager to the activity window.
		BackgroundManager.getInstance(getActivity()).attach(getActivity().getWindow());

		@SuppressWarnings("unused")
		Drawable mDefaultBackground = getResources().getDrawable(R.drawable.default_background);
		metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		setTitle("EPG");

		// Headers are disabled, so the rows show without a side header list.
		setHeadersState(HEADERS_DISABLED);
		setHeadersTransitionOnBackEnabled(true);

		setBrandColor(getResources().getColor(R.color.app_primary));
		setSearchAffordanceColor(getResources().getColor(R.color.search_opaque));

		loadRows();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// A selection at or past the adapter size is reset to 0 before the view is built. For
			// example, selected row 1 with a one-row adapter becomes row 0.
			if (getAdapter() != null && getSelectedPosition() >= getAdapter().size()) {
				AppUtils.logMessage("PREVENT CRASH onCreateView", false,  false,false);
				setSelectedPosition(0);
			}

			return super.onCreateView(inflater, container, savedInstanceState);
		} catch (Exception ex) {
		}

		// Reached only on an exception, leaving the fragment with no view.
		return null;
	}

	@Override
	public final void onDestroy() {
		AppUtils.getProvider(getActivity()).removeListener(this);
		super.onDestroy();
	}

	@Override
	public final void onResume() {
		super.onResume();
		AppUtils.logMessage("onResume()", false,  false,false);
	}

	private void loadRows() {
		AppUtils.logMessage("loadRows()", false,  false,false);
		rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
		final Cursor c;
		ArrayRowAdapter listRowAdapter;

		HeaderItem header;

		// The genre row uses header id 0 and is added first, so it sits at position 0.
		header = new HeaderItem(0, getString(R.string.content_type));
		header.setContentDescription("Genre");
		listRowAdapter = new ArrayRowAdapter(new EpgCardPresenter2(getActivity(), false), getActivity());
		ListRow row = new ListRow(header, listRowAdapter);
		// Load genre and add it to first position
		rowsAdapter.add(row);

		// Card size 450 by 450 for the now row.
		final EpgCardPresenter PRESENTER2 = new EpgCardPresenter(getActivity(), 450, 450, true);

		header = new HeaderItem(1, getString(R.string.tab_now));
		final ArrayObjectAdapter listRowAdapter2 = new ArrayObjectAdapter(PRESENTER2);
		header.setContentDescription("");
		rowsAdapter.add(new ListRow(header, listRowAdapter2));
		itemCount = 0;

		// An empty query string with the static filter applied.
		c = AppUtils.getProvider(getActivity()).database.getSearchEventsCursor("", null, true, true,
				filter, false);

		try {

			// On an empty cursor, isAfterLast is true at once and the loop does not run.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ProgramEvent entry = RowCursorMapper.eventFromCursor(c);
				// Only live events are kept. For example, ten rows with three live ones give
				// itemCount 3.
				if (entry.isLive()) {
					listRowAdapter2.add(entry);
					itemCount++;
				}
				c.moveToNext();
			}

		} finally {
			// The cursor is closed even if mapping a row throws.
			c.close();
		}

		setAdapter(rowsAdapter);
		setHeaderPresenterSelector(new TilePresenterSelector(0));

		// The adapter always holds two rows here. Row 1, the now row, is selected only when it has
		// at least one event, and row 0 otherwise.
		if (getAdapter().size() > 1 && itemCount > 0) {
			setSelectedPosition(1);
		} else {
			setSelectedPosition(0);
		}
	}

	@Override
	public final void setAdapter(ObjectAdapter adapter) {
		try {
			// The current selection is checked against the incoming adapter before it is
			// installed.
			if (adapter != null && getSelectedPosition() >= adapter.size()) {
				AppUtils.logMessage("PREVENT CRASH setAdapter", false,  false,false);
				setSelectedPosition(0);
			}
			super.setAdapter(adapter);
		} catch (Exception ex) {
		}
	}

	@Override
	public final void setSelectedPosition(int position) {
		try {
			// Exceptions from the base class are swallowed and the selection stays unchanged.
			super.setSelectedPosition(position);
		} catch (Exception ex) {
		}
	}

	/**
	 * Registered in onActivityCreated, but no event has any effect.
	 */
	@Override
	public final void propertyChange(final PropertyChangeEvent event) {

	}
}
