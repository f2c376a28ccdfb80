/*
 * Lists the services of one bouquet from a database cursor and lets the user reorder them. A
 * CursorLoadTask loads the cursor off the UI thread, started in the constructor and again by
 * scrollTo; it calls loadServices and then hands the cursor back to this adapter. Each bound row
 * gets a logo or marker icon, up and down buttons that queue moves, and a 1-based position label
 * that opens a position dialog.
 */
package app.services;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.connection.AppPreferences;
import app.epg.Bouquet;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.epg.ViewControls;
import app.epg.list.EpgAdapterHost;
import app.epg.list.EventCursorAdapter;
import app.transfer.DreamFragment;
import app.AppUtils;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class BouquetDetailAdapter extends EventCursorAdapter {
    public final Bouquet bouquet;
    public final boolean selectable = true;
    public final TextView emptyView;
    public final Drawable iconEnabled;
    public final Drawable iconMarker;

    /**
     * Starts the first background load right away; the task stays in loadTask until it delivers
     * its cursor.
     */
    public BouquetDetailAdapter(Activity activity, String[] str, int[] iArr, Activity activity2, DreamFragment dreamFragment, ListView listView, Bouquet bouquet, TextView textView, EpgAdapterHost epgAdapterHost) {
        super(activity, R.layout.listitem_bouquet, str, iArr, activity2, dreamFragment, listView, epgAdapterHost);
        searchText = "BQ_DETAIL";
        this.bouquet = bouquet;
        this.emptyView = textView;
        this.iconEnabled = AppUtils.getInstance(activity).getThemedDrawable(R.attr.icon_bouquets_enabled);
        this.iconMarker = AppUtils.getInstance(activity).getThemedDrawable(R.attr.icon_marker);
        CursorLoadTask cursorLoadTask = new CursorLoadTask(this, listView.getId());
        this.loadTask = cursorLoadTask;
        cursorLoadTask.executeOnExecutor(AppUtils.getInstance(activity).getExecutor(0), new Void[0]);
    }

    /**
     * Runs on the loader's background thread and queries the services of this bouquet for the
     * profile returned by getProfileIdIfOther.
     */
    public final Cursor loadServices() {
        return AppUtils.getInstance(this.context).database.getServices(AppPreferences.init(this.context).getProfileIdIfOther(), this.bouquet.rowId);
    }

    @Override // android.widget.CursorAdapter
    public final void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        PlayerControlViews playerControlViews = (PlayerControlViews) getViewHolder(cursor, view);
        Service2 service2 = (Service2) createItem(cursor, playerControlViews);
        // Row clicks and logo clicks both end in onItemSelected with the row view, through
        // BouquetItemClickListener types 0 and 1.
        view.setOnClickListener(new BouquetItemClickListener(this, view, service2, 0));
        updateItemBackground(view, service2);
        playerControlViews.titleView.setText(cursor.getString(playerControlViews.valueOne));
        // Marker entries get the marker icon at a fixed width, 220 with large picons and 100
        // otherwise. Other services try a picon by service reference and fall back to the themed
        // bouquet icon when bindPicon returns false.
        if (service2.marker) {
            if (this.largePicons) {
                playerControlViews.leftButton.getLayoutParams().width = 220;
            } else {
                playerControlViews.leftButton.getLayoutParams().width = 100;
            }
            playerControlViews.leftButton.setImageDrawable(this.iconMarker);
        } else if (!bindPicon(cursor.getString(playerControlViews.valueTwo),
            cursor.getString(playerControlViews.valueOne),
            playerControlViews.leftButton,
            null,
            cursor.getPosition(),
            false,
            false,
            false,
            0,
            this.wideScreen)) {
            playerControlViews.leftButton.setImageDrawable(this.iconEnabled);
        }
        playerControlViews.leftButton.setOnClickListener(new BouquetItemClickListener(this, view, service2, 1));
        // Up appears only when a row exists above and down only when one exists below; with 5
        // rows, index 0 hides up and index 4 hides down. INVISIBLE keeps the button's space in the
        // layout.
        if (service2.index > 0) {
            playerControlViews.centerButton.setVisibility(View.VISIBLE);
            playerControlViews.centerButton.setOnClickListener(new BouquetMoveClickListener(this, service2, 0));
        } else {
            playerControlViews.centerButton.setVisibility(View.INVISIBLE);
        }
        if (service2.index < getCount() - 1) {
            playerControlViews.rightButton.setVisibility(View.VISIBLE);
            playerControlViews.rightButton.setOnClickListener(new BouquetMoveClickListener(this, service2, 1));
        } else {
            playerControlViews.rightButton.setVisibility(View.INVISIBLE);
        }
        playerControlViews.subtitleView.setVisibility(View.VISIBLE);
        // The pos column is 0-based, so the label shows index + 1; tapping it opens the position
        // dialog.
        playerControlViews.subtitleView.setText(String.valueOf(service2.index + 1));
        playerControlViews.subtitleView.setOnClickListener(new BouquetMoveClickListener(this, service2, 2));
    }

    @Override
    public final int getMenuResId() {
        return R.menu.menu_actionbar_bouquet_detail;
    }

    @Override
    public final boolean onItemSelected(View view, ProgramEvent programEvent) {
        // selectable is a constant true, so this delegates and returns true.
        if (this.selectable) {
            super.onItemSelected(view, programEvent);
            return true;
        }
        return false;
    }

    /**
     * Saves the list position under searchText so the load can restore it, then reloads. The
     * two-argument CursorLoadTask constructor sets its type to 0, so the reload goes through
     * loadServices whatever i is.
     */
    @Override
    public final void scrollTo(int i) {
        ListView listView = (ListView) this.listView;
        String str = this.searchText;
        this.listener.getClass();
        DreamFragment.saveListPosition(listView, str);
        CursorLoadTask cursorLoadTask = new CursorLoadTask(this, i);
        this.loadTask = cursorLoadTask;
        cursorLoadTask.executeOnExecutor(AppUtils.getInstance(this.context).getExecutor(0), new Void[0]);
    }

    /**
     * Row views and the name and reference column indexes are looked up only when a view is given;
     * the pos column index is looked up in every case.
     */
    @Override
    public final ViewControls createViewHolder(Cursor cursor, View view) {
        PlayerControlViews playerControlViews = new PlayerControlViews();
        if (view != null) {
            playerControlViews.titleView = (TextView) view.findViewById(R.id.eventNameLabel);
            playerControlViews.subtitleView = (TextView) view.findViewById(R.id.textViewPosition);
            ImageButton imageButton = (ImageButton) view.findViewById(R.id.imageButtonLogo);
            playerControlViews.leftButton = imageButton;
            playerControlViews.valueOne = cursor.getColumnIndexOrThrow("servicename");
            playerControlViews.valueTwo = cursor.getColumnIndexOrThrow("serviceref");
            playerControlViews.centerButton = (ImageButton) view.findViewById(R.id.imageButtonUp);
            playerControlViews.rightButton = (ImageButton) view.findViewById(R.id.imageButtonDown);
        }
        playerControlViews.valueThree = cursor.getColumnIndexOrThrow("pos");
        return playerControlViews;
    }

    /**
     * Builds a Service2 from the current row with the column indexes cached in the holder, so the
     * holder must come from createViewHolder for a cursor with the same columns.
     */
    public final ProgramEvent createItem(Cursor cursor, ViewControls viewHolder) {
        Service2 service2 = new Service2();
        PlayerControlViews playerControlViews = (PlayerControlViews) viewHolder;
        service2.setServiceName(cursor.getString(playerControlViews.valueOne));
        service2.setServiceRef(cursor.getString(playerControlViews.valueTwo));
        service2.index = cursor.getInt(playerControlViews.valueThree);
        int rowId = this.bouquet.rowId;
        return service2;
    }
}
