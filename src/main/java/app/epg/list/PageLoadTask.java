/*
 * Loads one page of program events off the UI thread and merges it into the adapter's page cache.
 * doInBackground gets the page from loadPagedItems and substitutes an empty list if it throws.
 * onPostExecute compares the new list with the cached one for the same row and stores the new
 * list. It then picks one kind of change notification: per item when the total and the size are
 * unchanged, a full data set change when the total moved, otherwise a range covering the page.
 * Last, it clears pending positions, reports the page, shows or hides the empty title and resets
 * the adapter's asyncTask and loading.
 */
package app.epg.list;

import android.os.AsyncTask;
import android.view.View;

import app.AppUtils;
import app.epg.Bouquet;
import app.epg.ProgramEvent;
import app.epg.Service2;

import alvitra.ScrollingFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PageLoadTask extends AsyncTask<Void, Void, Void> {
    public final int pageSize;
    public final int pageIndex;
    public LoadResult result;
    public final Bouquet filter;
    public final EventListAdapter fragment;
    public final Service2 request;
    public final boolean refresh;
    
    public PageLoadTask(final EventListAdapter adapter, final int pageIndex,
                int pageSize, final Bouquet lFilter, final Service2 request,
                final boolean refresh) {
        fragment = adapter;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        filter = lFilter;
        this.request = request;
        this.refresh = refresh;
    }

    @Override
	public final Void doInBackground(final Void... arg0) {
    	// On refresh, the wait lasts at most five 100 ms sleeps, about 500 ms, and stops early if
    	// loading turns false or the thread is interrupted.
    	if (refresh && fragment instanceof ScrollingFragment) {
            try {
            	loading = true;
            	fragment.getListViewId();
            	// wait up to 5 x 100 ms while still flagged as loading
            	for (int counter = 5; counter > 0 && loading == true; counter--) {
					Thread.sleep(100L);
				}
			} catch (InterruptedException e) {
			}
            
			fragment.getListViewId();
            loading = false;
		}
    	
        try {
        	// Below, result.row serves as the page index and cache key, and result.page is
        	// compared with itemTotal as the total item count.
        	result = fragment.loadPagedItems(pageIndex, pageSize, filter, request);
        } catch (Exception e) {
            AppUtils.error("Error in doInBackground ", e);
            // The fallback yields an empty list with row 0 and page 0, so onPostExecute sees a
            // zero total.
            result = new LoadResult(0);
            result.row = 0;
            result.page = 0;
            result.items = new ArrayList<ProgramEvent>();
        }
        return null;
    }

	public boolean loading = false;

    @Override
	@SuppressWarnings("unchecked")
	public final void onPostExecute(final Void v) {
        final LoadResult result = this.result;

        Objects.toString(fragment.getListView() != null
        		? Integer.valueOf(fragment.getListView().getId()) : "");
        fragment.firstPage = false;

        final HashMap<Integer, List<ProgramEvent>> pageCache = fragment.pageCache;
        final List<ProgramEvent> origResponse = pageCache.get(result.row);
        final List<ProgramEvent> newResponse = (List<ProgramEvent>) result.items;
        
        ArrayList<Integer> diffPositions = null;
        // Changes are found only when both lists exist. A position counts as changed when the new
        // list is shorter or bothNull returns false. With 3 old items and 2 new ones, position 2
        // is always in the list.
        if (origResponse != null && newResponse != null) {
        	// Create change map
        	diffPositions = new ArrayList<Integer>();
        	for (int i = 0; i < origResponse.size(); i++) {
        		if (newResponse.size() <= i
        				|| !fragment.bothNull(origResponse.get(i), newResponse.get(i))) {
        			diffPositions.add(Integer.valueOf(i));
        		}
        	}
        }
        
        pageCache.put(result.row, (List<ProgramEvent>) result.items);
        
		fragment.pageCount();
		((List<ProgramEvent>) result.items).size();
		fragment.getListViewId();
          
        // Per-item updates require an unchanged total and no page that was absent before but
        // present now. When both lists exist, their sizes must also match.
        if (fragment.itemTotal == result.page
        		&& (origResponse != null || newResponse == null)
    			&& (origResponse == null || newResponse == null
    			|| origResponse.size() == newResponse.size())
        		) {
	        for (Integer item : fragment.pendingPositions) {
	        	fragment.notifyItemChanged(item.intValue());
			}
	        
	        if (diffPositions != null && diffPositions.size() > 0) {
	        		for (final Integer index : diffPositions) {
						// The absolute position is row times page size plus the index; row 2, page
						// size 20 and index 3 give 43. Positions already notified as pending are
						// skipped.
						final int itemIndex = result.row * fragment.pageSize()
								+ index.intValue();
						if (!fragment.pendingPositions.contains(itemIndex))
							fragment.notifyItemChanged(itemIndex);
					}
	        		diffPositions.clear();
	        }
        } else if (fragment.itemTotal != result.page) {
          	fragment.itemTotal = result.page;
        	fragment.notifyDataSetChanged();
        } else {
        	fragment.itemTotal = result.page;
        	// only refresh specific pages
			final int currentRow = result.row;
			final int updateIndex = currentRow * fragment.pageSize();
			// The last page may be partial: with total 45 and page size 20, pageCount 3 gives a
			// start of 40 and a size of 5.
			if (result.row == fragment.pageCount() - 1 ) {
				final int size = fragment.itemTotal - fragment.pageSize() * (fragment.pageCount() - 1);
				fragment.notifyItemRangeChanged(updateIndex, size);
			} else
				fragment.notifyItemRangeChanged(updateIndex, fragment.pageSize());
        }
        
          fragment.pendingPositions.clear();
          
          fragment.onPageLoaded(result.page, (List<ProgramEvent>) result.items);
          
        if (fragment.getTitleView() != null) {
    		// When the total is zero and a layout id exists, that resource is shown as the title
    		// text and a CLEAR_LIST_CACHE command is posted, keyed by bouquet name and list view
    		// id.
    		if (fragment.itemTotal == 0
    				&& fragment.getLayoutId() != 0) {
    			fragment.getTitleView().setText(fragment.getLayoutId());
    			fragment.getTitleView().setVisibility(View.VISIBLE);
    			AppUtils.getInstance().postCommand(fragment.bouquetName + "_" + fragment.getListViewId(), "CLEAR_LIST_CACHE");
			} else {
				fragment.getTitleView().setVisibility(View.GONE);
			}
		}
          
        // Clear load task
        fragment.asyncTask = null;
        // Both are reset only after all notifications and the page callback have run.
        fragment.loading = false;
        if (fragment.fragment != null)
			fragment.getListView();
    }

	@Override
	public final void onPreExecute() {
	}
}
