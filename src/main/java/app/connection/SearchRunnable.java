/*
 * Work item posted for the search fragment and selected by mode. Mode 0 creates a SearchTask for
 * the fragment's current query, stores it in searchTask and runs it on executor 0 from the
 * settings. Any other mode hides the soft keyboard.
 */
package app.connection;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import app.AppUtils;

import de.zenrotec.dreamepg.SearchFragment;

public final class SearchRunnable implements Runnable {

	public final int mode;
	public final SearchFragment searchFragment;

	public SearchRunnable(SearchFragment searchFragment, int mode) {
		this.mode = mode;
		this.searchFragment = searchFragment;
	}

	@Override
	public final void run() {
		switch (mode) {
		// Listed first, but case 0 still matches first. Every non-zero mode, such as the 1 posted
		// by SearchTask, lands here and needs the fragment's view to exist.
		default:
			InputMethodManager imm = (InputMethodManager) searchFragment.getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchFragment.getView().getWindowToken(), 0);
			break;
		case 0:
			// Start search async task
			searchFragment.searchTask = new SearchTask(searchFragment, searchFragment.getHostActivity(), searchFragment, searchFragment.query);
			searchFragment.searchTask.executeOnExecutor(AppUtils.getSettings(searchFragment.getHostActivity()).getExecutor(0));
			break;
		}
	}
}
