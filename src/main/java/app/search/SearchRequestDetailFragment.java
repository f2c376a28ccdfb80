/*
 * Lists the events that match one saved search request, below the event detail screen. updateView
 * takes the request from the static current event or from the timer event, builds a new
 * EventSearchAdapter for it, and queues a SearchRequestTask when a timer event exists.
 * onCreateContent empties the previous adapter before the superclass rebuilds the content.
 */
package app.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.AppUtils;
import app.action.SearchRequestTask;
import app.action.TaskManager;
import app.epg.ProgramEvent;
import ui.detail.EventDetailFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class SearchRequestDetailFragment extends EventDetailFragment
{
    public static final int INITIAL_POSITION;
    public View rootView;
    public EventSearchAdapter adapter;
    
    @Override
    public final int getLayoutId() {
        return R.layout.fragment_searchrequest_detail;
    }
    
    @Override
    public final View getContentView() {
        return rootView;
    }
    
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        AppUtils.getInstance(null).addListener(this);
        return rootView = inflater.inflate(R.layout.fragment_searchrequest_detail, container, false);
    }
    
    /**
     * Empty override, so the superclass's onViewCreated is not called.
     */
    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
    }
    
    @Override
    public final void onCreateContent() {
        final EventSearchAdapter adapter = this.adapter;
        if (adapter != null) {
            // Drops the rows of the previous request before the content is rebuilt.
            adapter.clear();
        }
        super.onCreateContent();
    }
    
    @Override
    public final void updateView() {
        final ListView listView = (ListView)rootView.findViewById(R.id.ListViewSearchRequestDetail);
        EventSearchQuery request;
        // Without a timer event that is an EventSearchQuery, request stays null, and the adapter
        // is built without a search.
        if (this.getTimerEvent() != null && this.getTimerEvent() instanceof EventSearchQuery) {
            final ProgramEvent currentEvent = EventDetailFragment.currentEvent;
            // An EventSearchQuery stored as the current event wins over the timer event;
            // otherwise the timer event itself is used.
            if (currentEvent instanceof EventSearchQuery) {
                request = (EventSearchQuery)currentEvent;
            }
            else {
                request = (EventSearchQuery)this.getTimerEvent();
            }
            // The chosen request becomes this fragment's event.
            this.setEvent(request);
        }
        else {
            request = null;
        }
        // Each updateView replaces the adapter with a new one and keeps a reference to it for
        // onCreateContent.
        listView.setAdapter(this.adapter = new EventSearchAdapter(this.getActivity(), new String[0], new int[0], this.getActivity(), this, listView, request, this.listHelper, rootView));
        // The task is queued for any timer event, including one that is not an EventSearchQuery.
        if (this.getTimerEvent() != null) {
            TaskManager.getInstance(null).addTask(new SearchRequestTask());
        }
    }
    
    static {
        INITIAL_POSITION = 0;
    }
}
