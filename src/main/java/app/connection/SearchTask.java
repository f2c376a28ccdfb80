/*
 * Runs a text search off the UI thread in three steps. Live events, services and movies are each
 * read from their own database cursor, mapped, and added to one of three rows built in the
 * constructor. onPostExecute replaces the fragment's rows with these three, in that order, and
 * posts a mode-1 SearchRunnable to hide the keyboard when a query was pending. An exception is
 * logged and leaves the rows filled up to that point.
 */
package app.connection;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

import app.epg.ProgramEvent;
import app.epg.rows.RowCursorMapper;
import app.epg.rows.ServiceCursorMapper;
import app.AppUtils;

import de.zenrotec.dreamepg.SearchFragment;
import de.zenrotec.dreamepg.leanback.EpgCardPresenter;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;
import java.util.List;

public final class SearchTask extends AsyncTask<String, Void, Boolean> {

	/**
	 * The three rows are created empty in the constructor and filled by doInBackground. fragment
	 * is used for database access and host for the UI update; SearchRunnable passes the same
	 * fragment for both.
	 */
	public final ListRow nowPlayingRow;
	public final String query;
	public final SearchFragment fragment;
	public final ListRow servicesRow;
	public final ListRow moviesRow;
	public final SearchFragment host;

	/**
	 * Must run while the fragment has a host activity, since every header string is read from it.
	 */
	public SearchTask(SearchFragment fragment, Activity hostActivity, SearchFragment host, String query) {

		this.fragment = fragment;
		this.host = host;
		this.query = query;

		// Search for now playing events
		ArrayObjectAdapter nowPlayingRowAdapter = new ArrayObjectAdapter(new EpgCardPresenter(hostActivity));

		HeaderItem nowPlayingHeader = new HeaderItem(fragment.getHostActivity().getString(R.string.tab_now));
		nowPlayingRow = new ListRow(nowPlayingHeader, nowPlayingRowAdapter);

		// Search for services
		ArrayObjectAdapter serviceRowAdapter = new ArrayObjectAdapter(new EpgCardPresenter(fragment.getHostActivity()));

		HeaderItem servicesHeader = new HeaderItem(fragment.getHostActivity().getString(R.string.search_results) + " "
				+ fragment.getHostActivity().getString(R.string.pb_channels));
		servicesRow = new ListRow(servicesHeader, serviceRowAdapter);

		// Search for movies
		ArrayObjectAdapter movieRowAdapter = new ArrayObjectAdapter(new EpgCardPresenter(fragment.getHostActivity()));

		HeaderItem moviesHeader = new HeaderItem(fragment.getHostActivity().getString(R.string.search_results) + " "
				+ fragment.getHostActivity().getString(R.string.movies));
		moviesRow = new ListRow(moviesHeader, movieRowAdapter);
	}

	@Override
	public final Boolean doInBackground(String... params) {
		SearchFragment hostActivity = fragment;

		try {
			// Now playing matches
			List<ProgramEvent> fragments = new ArrayList<ProgramEvent>();

			Cursor cur = AppUtils.getSettings(hostActivity.getHostActivity()).database.getSearchEventsCursor(query, null, true, true, null, false);

			try {
				// On an empty cursor, moveToFirst leaves it past the last row, so the loop body
				// never runs.
				cur.moveToFirst();

				while (!cur.isAfterLast()) {
					ProgramEvent nextEvent = RowCursorMapper.eventFromCursor(cur);

					// Only events whose isLive is true are kept; other matches from the cursor are
					// dropped.
					if (nextEvent.isLive()) {
						fragments.add(nextEvent);
					}
					cur.moveToNext();
				}
			}
			finally {
				cur.close();
			}

			AppUtils.log("Found " + fragments + " now playing search results matching " + query, false, false, false);
			((ArrayObjectAdapter) nowPlayingRow.getAdapter()).addAll(0, fragments);

			// Service matches
			fragments.clear();

			// One mapped service object per cursor row, with no filtering.
			List<Object> services = new ArrayList<Object>();

			Cursor curServices = AppUtils.getSettings(hostActivity.getHostActivity()).database.getServicesByTitle(query);

			try {
				curServices.moveToFirst();

				while (!curServices.isAfterLast()) {
					services.add(ServiceCursorMapper.fromCursor(curServices));
					curServices.moveToNext();
				}
			}
			finally {
				curServices.close();
			}

			AppUtils.log("Found " + services + " service search results matching " + query, false, false, false);

			((ArrayObjectAdapter) servicesRow.getAdapter()).addAll(0, services);

			// Movie matches
			List<Object> movies = new ArrayList<Object>();

			Cursor cur2 = AppUtils.getSettings(hostActivity.getHostActivity()).database.getMoviesByTitleCursor(query, null, true, 0);

			try {
				cur2.moveToFirst();

				while (!cur2.isAfterLast()) {
					// Movie rows are mapped as recordings, one per cursor row.
					movies.add(RowCursorMapper.recordingFromCursor(cur2));
					cur2.moveToNext();
				}
			}
			finally {
				cur2.close();
			}

			AppUtils.log("Found " + movies + " movies search results matching " + query, false, false, false);
			((ArrayObjectAdapter) moviesRow.getAdapter()).addAll(0, movies);

		}
		catch (Exception e) {
			AppUtils.logError("Exception", e);
		}

		// The result is not used; onPostExecute reads only the rows.
		return null;
	}

	@Override
	public final void onPostExecute(Boolean result) {
		SearchFragment hostActivity = host;

		// Clearing first means a new search replaces the previous rows instead of appending to
		// them.
		hostActivity.rowsAdapter.clear();
		hostActivity.rowsAdapter.add(nowPlayingRow);
		hostActivity.rowsAdapter.add(servicesRow);
		hostActivity.rowsAdapter.add(moviesRow);

		// Hide keyboard
		if (hostActivity.queryPending) {
			// The flag is reset before the keyboard is hidden, so each pending query hides it only
			// once.
			hostActivity.queryPending = false;
			try {
				hostActivity.getHostActivity().runOnUiThread(new SearchRunnable(hostActivity, 1));
			}
			catch (Exception e) {
				AppUtils.logError("Hide keyboard error", e);
			}
		}
	}
}
