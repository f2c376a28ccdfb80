/*
 * Shows the known bouquets in a RecyclerView and records the one the user taps. Loading goes
 * through the base class: refresh, called from the constructor or from scrollTo, leads to
 * loadPagedItems, which returns the whole list as one page. Binding highlights the listener's
 * current bouquet. A tap calls selectBouquet, which updates the listener and saves the choice
 * under label.
 */
package app.services;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.Bouquet;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.epg.list.LoadResult;
import app.epg.rows.CursorItemAdapter;
import app.transfer.DreamFragment;
import app.AppUtils;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter for bouquet selection.
 */
public final class BouquetSelectionAdapter extends CursorItemAdapter {

    /**
     * Key under which selectBouquet saves the chosen bouquet.
     */
    public final String label;
    /**
     * Set false in the constructor, so loadPagedItems takes its first return path.
     */
    public final boolean selectionMode;
    public final Drawable iconTv;
    public final Drawable iconRadio;
    public final int itemLayout;
    public final DreamFragment listener;
    /**
     * Id of a bouquet to leave out of the list; null keeps every bouquet, and the constructor sets
     * null.
     */
    public final Integer selectedId;

    /**
     * Creates the adapter.
     *
     * @param activity the activity
     * @param recyclerView RecyclerView
     * @param listener listener on selection
     * @param label label passed along when a selection is saved
     */
    public BouquetSelectionAdapter(FragmentActivity activity, RecyclerView recyclerView, DreamFragment listener, String label) {
        super(activity, recyclerView, new BouquetDiffCallback());
        bouquetName = "BouquetSelection";

        this.label = label;
        selectionMode = false;
        iconTv = AppUtils.getInstance(activity).getThemedDrawable(R.attr.icon_bq_tv);
        iconRadio = AppUtils.getInstance(activity).getThemedDrawable(R.attr.icon_bq_radio);
        itemLayout = R.layout.listitem_bouquet_selection;

        this.listener = listener;
        selectedId = null;

        // Starts the first load as soon as the adapter exists.
        refresh(null, null, false);
    }

    @Override
    public final int pageSize() {
        // A page size this large lets every bouquet arrive in a single page.
        return 10000;
    }

    /**
     * The paging arguments are not used; the result is built from the bouquet list held by
     * AppUtils. Example: with selectedId 5, the bouquet whose bouquetId is "5" is dropped and the
     * rest keep their order.
     */
    @Override
    public final LoadResult loadPagedItems(int offset, int limit, Bouquet bouquet, Service2 service2) {
        LoadResult loadResult = new LoadResult(0);
        ArrayList all = new ArrayList<>();
        if (selectedId != null) {
            boolean forceReload = DreamFragment.forceReload;
            Iterator iterator = AppUtils.getInstance(null).getBouquets().iterator();
            while (iterator.hasNext()) {
                Bouquet bq = (Bouquet) iterator.next();
                if (!selectedId.toString().equals(bq.bouquetId)) {
                    all.add(bq);
                }
            }
        } else {
            boolean forceReload = DreamFragment.forceReload;
            all.addAll(AppUtils.getInstance(null).getBouquets());
        }

        // Either path sets items to the full list and page to its size; only this one also sets
        // row to 0.
        if (!selectionMode) {
            loadResult.items = all;
            loadResult.page = all.size();
            loadResult.row = 0;
            return loadResult;
        }

        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        boolean forceReload = DreamFragment.forceReload;
        loadResult.items = all;
        loadResult.page = all.size();
        return loadResult;
    }

    @Override
    public final boolean isContextMode() {
        return false;
    }

    @Override
    public final boolean bothNull(ProgramEvent programEvent, ProgramEvent programEvent2) {
        // Beyond the base test, two non-null entries with equal non-null titles count as the same.
        return super.bothNull(programEvent, programEvent2) || (programEvent != null && programEvent2 != null && programEvent.getTitle() != null && programEvent.getTitle().equals(programEvent2.getTitle()));
    }

    /**
     * pos is an adapter position. The bouquet there becomes the listener's bouquet when a listener
     * exists, and it is saved under label.
     */
    public final void selectBouquet(int pos) {
        Bouquet bouquet = (Bouquet) getItemAt(pos, true);
        String bouquetName = bouquet.bouquetName;
        DreamFragment dreamFragment = listener;
        if (dreamFragment != null) {
            dreamFragment.setBouquet(bouquet);
        }
        boolean forceReload = DreamFragment.forceReload;
        AppUtils.getInstance(null).saveSelection(bouquet, label);
    }

    @Override
    public final void scrollTo(int loadOffset) {
        refresh(null, null, false);
    }

    @Override
    public final void onPageLoaded(int i, List currentItems) {
        boolean forceReload = DreamFragment.forceReload;
        // After each page load an empty value is saved under the SPINNER_BQ_AVAILABLE key.
        AppUtils.getInstance(null).saveSelection("", "SPINNER_BQ_AVAILABLE");
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BouquetViewHolder holder = (BouquetViewHolder) viewHolder;
        Bouquet bouquet = (Bouquet) getItemAt(position, true);
        holder.bouquetText.setText(bouquet.bouquetName);
        if (bouquet.radio) {
            holder.logo.setImageDrawable(iconRadio);
        } else {
            holder.logo.setImageDrawable(iconTv);
        }

        // Rows are recycled, so both branches set the typeface and background; otherwise a reused
        // row could keep the highlight of an earlier bouquet.
        boolean selected = listener != null && listener.getCurrentBouquet() != null && bouquet.bouquetId.equals(listener.getCurrentBouquet().bouquetId);
        if (selected) {
            boolean forceReload = DreamFragment.forceReload;
            if (AppUtils.getInstance(null).isDarkTheme()) {
                holder.selectionLine.setBackgroundResource(R.drawable.chip_selection_dark);
            } else {
                holder.selectionLine.setBackgroundResource(R.drawable.chip_selection);
            }
            holder.bouquetText.setTypeface(null, Typeface.BOLD);
        } else {
            holder.bouquetText.setTypeface(null, Typeface.NORMAL);
            holder.selectionLine.setBackgroundDrawable(null);
        }

        // Both the whole row and its text trigger the same selection.
        holder.itemView.setOnClickListener(new BouquetSelectionClickListener(this, holder, 0));
        holder.bouquetText.setOnClickListener(new BouquetSelectionClickListener(this, holder, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Inflated without attaching, because RecyclerView adds the view to the parent itself.
        return new BouquetViewHolder(layoutInflater.inflate(itemLayout, parent, false));
    }
}
