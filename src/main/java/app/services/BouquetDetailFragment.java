/*
 * Shows one bouquet's detail list and keeps its scroll position in step with app-wide events.
 * onCreateView registers the fragment as a listener and inflates the layout. updateView then
 * builds a BouquetDetailAdapter over the list view and queues a background bouquet refresh.
 * propertyChange reacts to the bouquet broadcasts that follow. getTimerEvent prefers the adapter's
 * selected row, so once a row is chosen it replaces the fragment's own event everywhere the base
 * class asks for it.
 */
package app.services;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.beans.PropertyChangeEvent;

import app.action.BouquetUpdateEvent;
import app.action.TaskManager;
import app.callback.ActionCallback;
import app.epg.Bouquet;
import app.epg.ProgramEvent;
import app.transfer.DreamFragment;
import app.AppUtils;
import ui.detail.EventDetailFragment;

public final class BouquetDetailFragment extends EventDetailFragment {
    public BouquetDetailAdapter adapter;
    public Bouquet bouquet2;
    public View rootView;

    @Override
    public final void updateView() {
        // Runs only while the current event is a Bouquet, so after a non-bouquet row is selected
        // in the adapter, later calls rebuild nothing.
        if (this.getTimerEvent() instanceof Bouquet) {
            this.bouquet2 = (Bouquet) this.getTimerEvent();
            ListView mDrawerList = (ListView) this.rootView.findViewById(R.id.ListViewBouquetDetail);
            // Each call replaces the adapter, starting from empty arrays, and passes the
            // empty-state text view so the adapter can show it when no rows exist.
            this.adapter = new BouquetDetailAdapter(this.getActivity(), new String[0], new int[0], this.getActivity(), this, mDrawerList, (Bouquet) this.getTimerEvent(), (TextView) this.rootView.findViewById(R.id.textViewBouquetEmpty), this.listHelper);
            mDrawerList.setAdapter(this.adapter);
            // The task name joins a fixed prefix with the bouquet name, so each bouquet gets its
            // own distinct task label.
            TaskManager.getInstance(null).addTask(new BouquetUpdateEvent("BQ Update" + this.bouquet2.bouquetName, this.bouquet2));
        }
    }

    @Override
    public final void onCreateContent() {
        // Clears the old rows before the base class rebuilds the content, so stale services do not
        // show while new data loads.
        if (this.adapter != null)
            this.adapter.clear();
        super.onCreateContent();
    }

    @Override
    public final ProgramEvent getTimerEvent() {
        if (this.adapter != null && this.adapter.selectedEvent != null)
            return this.adapter.selectedEvent;
        else
            return super.getTimerEvent();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_bouquet_detail;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering here is what routes the bouquet broadcasts handled in propertyChange to this
        // fragment.
        AppUtils.getInstance(null).addListener(this);
        rootView = inflater.inflate(getLayoutId(), container, false);

        FloatingActionButton fab = rootView.findViewById(R.id.fab_detail);

        fab.setOnClickListener(new ActionCallback(this, 6));

        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);
        if ("BOUQUET_SERVICE_LIST_CHANGED".equals(event.getPropertyName())) {
            if (this.adapter != null)
                this.adapter.scrollTo(0);
        } else if ("BOUQUET_SERVICE_LIST_SCROLL_DOWN".equals(event.getPropertyName())) {
            // The saved position is the current row count plus the event's Integer value; for
            // example, 40 rows and a value of 5 store 45, keyed by list id and search text.
            if (this.adapter != null)
                DreamFragment.saveScrollPosition(((ListView) this.adapter.listView).getId(), ((ListView) this.adapter.listView).getCount() + ((Integer) event.getNewValue()).intValue(), adapter.searchText);
        } else if ("BOUQUET_DATA_AVAILABLE".equals(event.getPropertyName()) && this.adapter != null)

        {
            // Saves the position the user had before jumping back to the top for the newly arrived
            // data.
            DreamFragment.saveListPosition((ListView) this.adapter.listView, adapter.searchText);
            this.adapter.scrollTo(0);

        }

    }
}
