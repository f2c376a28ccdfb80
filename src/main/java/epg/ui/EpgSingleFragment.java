/*
 * Pager host with one page per selectable service of the controller's bouquet, each page backed by
 * its own EpgSingleAdapter. bindPage builds or refreshes a page's adapter and records it by
 * position in both the inherited presenters map and the static entryCache; removeCachedAdapter
 * drops entries from both. The selected page index is static and shared by every instance.
 * onTabSelected switches the controller's service and picon, then posts a DeferredAction that
 * scrolls the current adapter to that index.
 */
package epg.ui;

import app.AppUtils;
import app.action.DataUpdateAction;
import app.action.DataUpdateFinishedTask;
import app.action.TaskManager;
import app.connection.AppPreferences;
import app.epg.Bouquet;
import app.epg.Service2;
import app.epg.list.PlainViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dreamepg.tvh.tv.player.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

public final class EpgSingleFragment extends PlainViewHolder implements PropertyChangeListener
{
    /**
     * Static and shared: setCurrentType writes it, the constructor passes its current value to the
     * superclass, and DeferredAction scrolls to it.
     */
    public static int selectedIndex;
    /**
     * Adapters keyed by page position; static, so every instance shares them, and
     * removeCachedAdapter with a null index clears them all.
     */
    public static final HashMap<Integer, Object> entryCache = new HashMap<Integer, Object>();
    public Bouquet dataSource;

    public EpgSingleFragment(EpgController controller)
    {
        super(controller, selectedIndex);
        this.dataSource = controller.getCurrentBouquet();
    }

    @Override
    public final void removeCachedAdapter(Integer index)
    {
        super.removeCachedAdapter(index);
        if (index != null)
            entryCache.remove(index);
        else
            entryCache.clear();
    }

    @Override
    public final int getCurrentType()
    {
        return selectedIndex;
    }

    @Override
    public final int getEmptyViewId()
    {
        return R.id.textViewEPGSingleEmpty;
    }

    @Override
    public final CharSequence getPageTitle(int position)
    {
        // Tab titles are service names; a position outside the selectable service list makes get
        // throw.
        return this.dataSource.getSelectableServices().get(position).name;
    }

    @Override
    public final int getListViewId()
    {
        return R.id.ListViewEPGSingle;
    }

    @Override
    public final void onDataRefresh()
    {
    }

    @Override
    public final int getLayoutId()
    {
        // The use_cardview preference, off by default, selects the card layout.
        if (AppPreferences.init(this.activity).getBoolean2("use_cardview", false))
            return R.layout.fragment_epg_single_view_cards;
        return R.layout.fragment_epg_single_view;
    }

    @Override
    public final void onTabSelected(int position)
    {
        AppUtils.getInstance(this.activity);
        this.fragment.setService(this.dataSource.getSelectableServices().get(position));
        ((EpgController) this.fragment).updatePicon();
        // Posted to the UI thread after the service and picon change, so the scroll to
        // selectedIndex runs on the adapter of the newly chosen channel.
        this.activity.runOnUiThread(new DeferredAction(this, 0));
    }

    @Override
    public final void notifyDataUpdateFinished()
    {
        AppUtils.getInstance(this.activity);

        // When not connected, a data update task for the current service is queued first; the
        // finished task is queued in either case.
        if (!AppUtils.isConnected())
        {
            TaskManager.getInstance(this.activity).addTask(new DataUpdateAction("Data update", 4, this.fragment.getCurrentService(), false, false, false, true, true));
        }
        TaskManager.getInstance(this.activity).addTask(new DataUpdateFinishedTask("DATA_UPDATE_FINISHED", 4, false, -1));
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertychangeevent)
    {
    }

    @Override
    public final void refresh()
    {
        reload(true);
    }

    @Override
    public final void bindPage(View view, boolean forceReload, int position, boolean isRotate)
    {
        view.getId();
        RecyclerView list = (RecyclerView) view;
        EpgSingleAdapter adapter = (EpgSingleAdapter) list.getAdapter();
        // An empty page or a forced reload gets a new adapter and layout manager; otherwise the
        // existing adapter closes its cursor and refreshes, with isRotate as its force flag.
        if (adapter == null || forceReload)
        {
            adapter = new EpgSingleAdapter(this.activity, R.layout.listitem_epg_single, this.activity, this.dataSource.getSelectableServices().get(position), this.dataSource, (EpgController) this.fragment, list, new EpgDiffCallback(), forceReload, this, position);
            list.setLayoutManager(new StatefulLayoutManager(this.activity));
            list.setAdapter(adapter);
        }
        else
        {
            adapter.closeCursor();
            adapter.refresh(null, null, isRotate);
        }
        // Both maps hold the same adapter for this position after every bind.
        this.presenters.put(position, adapter);
        entryCache.put(position, adapter);
    }

    // One page per selectable channel of the fragment's bouquet
    @Override
    public final void updateTabCount()
    {
        Bouquet bouquet = this.fragment.getCurrentBouquet();
        int count = bouquet != null ? bouquet.getSelectableServices().size() : 0;
        // notifyDataSetChanged runs only when the page count differs from tabType, so unchanged
        // bouquets do not rebuild pages; a null bouquet counts as zero pages.
        if (count != this.tabType)
        {
            this.tabType = count;
            notifyDataSetChanged();
        }
    }

    @Override
    public final void setCurrentType(int pos)
    {
        selectedIndex = pos;
    }

    /**
     * Returns the page position whose adapter's channel has the same service ref as chan, or null
     * when nothing matches or when chan or its ref is null.
     */
    public final Integer findPositionForChannel(Service2 chan)
    {
        EpgSingleAdapter epgsingleadapter;
        Integer index = Integer.valueOf(0);
        for (Object item : this.presenters.entrySet())
        {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) item;
            epgsingleadapter = (EpgSingleAdapter) entry.getValue();
            Service2 service = epgsingleadapter.channel;

            if (chan != null && chan.getServiceRef() != null && service != null && service.getServiceRef() != null && chan.getServiceRef().equals(service.getServiceRef()))
                return (Integer) entry.getKey();
            index = Integer.valueOf(index.intValue() + 1);
        }

        return null;
    }
}
