/*
 * Adapter for a list of time choices. It loads all overview entries as one page, wraps each in a
 * ProgramEvent, and binds them as chips with an icon and a selection highlight. loadPagedItems and
 * onPageLoaded override hooks of CursorItemAdapter, and the latter announces that the time list is
 * available. The entry whose title equals the text passed to the constructor is shown bold with a
 * chip background.
 */
package app.dialog;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.AppUtils;
import app.epg.Bouquet;
import app.epg.DatedText;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.epg.list.LoadResult;
import app.epg.rows.CursorItemAdapter;

import java.util.ArrayList;
import java.util.List;

public final class TimeSelectionAdapter extends CursorItemAdapter {
    public final Drawable bouquetIcon;
    public final int itemLayout;
    public final String prefix;
    public final String selectedText;
    public final boolean showAll;
    public final Drawable timerIcon;

    public TimeSelectionAdapter(FragmentActivity fragmentActivity, RecyclerView recyclerView, String str, CharSequence charSequence, boolean z) {
        super(fragmentActivity, recyclerView, new ItemDiffCallback());
        this.bouquetName = "TimeSelection";
        this.prefix = str;
        this.bouquetIcon = AppUtils.getInstance(fragmentActivity).getThemeDrawable(de.zenrotec.dreamepg.tvh.tv.player.R.attr.icon_drawer_bouquet);
        this.timerIcon = AppUtils.getInstance(fragmentActivity).getThemeDrawable(de.zenrotec.dreamepg.tvh.tv.player.R.attr.icon_list_timer);
        this.itemLayout = de.zenrotec.dreamepg.tvh.tv.player.R.layout.listitem_time_selection;
        this.showAll = z;
        if (charSequence != null) {
            this.selectedText = charSequence.toString();
        } else {
            // A null selection becomes the empty string, so the equals check in onBindViewHolder
            // never sees null.
            this.selectedText = "";
        }
        // Loading starts only after showAll and the other fields are assigned, since
        // loadPagedItems reads showAll.
        refresh(null, null, false);
    }

    @Override
    public final int pageSize() {
        // The page size is large enough that every entry fits on one page.
        return 10000;
    }

    @Override
    public final LoadResult loadPagedItems(int i, int i2, Bouquet bouquet, Service2 service2) {
        LoadResult loadResult = new LoadResult(0);
        ArrayList arrayList = new ArrayList();
        int i3 = 0;
        // The arguments i, i2, bouquet and service2 are ignored, and showAll is passed for both
        // flags of the overview query.
        for (DatedText datedText : AppUtils.getInstance(null).getOverviewEntries(0, false, this.showAll, this.showAll)) {
            ProgramEvent epgEvent = new ProgramEvent();
            epgEvent.setTitle(datedText.label);
            epgEvent.setStart(datedText.date);
            // The rating field holds the entry's index; for example, the third entry gets 2.
            epgEvent.setRating(i3);
            arrayList.add(epgEvent);
            i3++;
        }
        loadResult.items = arrayList;
        // page is set to the item count and row to 0 for the single page.
        loadResult.page = arrayList.size();
        loadResult.row = 0;
        return loadResult;
    }

    @Override
    public final boolean isContextMode() {
        return false;
    }

    @Override
    public final void scrollTo(int i) {
        // The target index is ignored, and the whole list is reloaded instead.
        refresh(null, null, false);
    }

    @Override
    public final void onPageLoaded(int i, List list) {
        // Fires after a page is loaded, with an empty payload.
        AppUtils.getInstance(null).sendEvent("", "SPINNER_TIME_AVAILABLE");
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TimeViewHolder timeViewHolder = (TimeViewHolder) holder;
        ProgramEvent itemAt = getItemAt(position, true);
        timeViewHolder.timeText.setText(itemAt.getTitle());
        int i = de.zenrotec.dreamepg.tvh.tv.player.R.drawable.chip_selection;
        String title = itemAt.getTitle();
        TextView textView = timeViewHolder.timeText;
        ImageView imageView = timeViewHolder.logo;
        View view = timeViewHolder.selectionLine;
        // Titles containing "Prime" get the bouquet icon, and all others get the timer icon.
        if (title.contains("Prime")) {
            imageView.setImageDrawable(this.bouquetIcon);
        } else {
            imageView.setImageDrawable(this.timerIcon);
        }
        // Selection is matched by title text, so every entry with that title is highlighted. The
        // dark chip is used when the dark theme is active.
        if (this.selectedText.equals(itemAt.getTitle())) {
            if (AppUtils.getDefault().isDarkTheme()) {
                i = de.zenrotec.dreamepg.tvh.tv.player.R.drawable.chip_selection_dark;
            }
            view.setBackgroundResource(i);
            textView.setTypeface(null, Typeface.BOLD);
        } else {
            textView.setTypeface(null, Typeface.NORMAL);
            view.setBackgroundDrawable(null);
        }
        // New listeners are created on each bind, with action 0 for the row and action 1 for the
        // text.
        timeViewHolder.itemView.setOnClickListener(new ItemClickListener(this, holder, 0));
        timeViewHolder.timeText.setOnClickListener(new ItemClickListener(this, holder, 1));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new TimeViewHolder(LayoutInflater.from(this.activity).inflate(this.itemLayout, viewGroup, false));
    }
}
