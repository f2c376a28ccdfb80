/*
 * Lists services whose title matches a search string in a RecyclerView. The constructor stores the
 * query and display settings and calls refresh, which relies on openCursor to query the app
 * database; createColumns maps the cursor columns and createItem turns each row into a
 * ProgramEvent whose longDescription carries the bouquet name. onBindViewHolder then shows title,
 * service reference, bouquet line and picon, wiring click and long-click listeners. Changing the
 * query through setSearchText only stores it; scrollTo resets to a position, saves the list
 * position and reloads.
 */
package app.search;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.AppUtils;
import app.StringUtils;
import app.connection.AppPreferences;
import app.epg.ProgramEvent;
import app.epg.list.ColumnMap;
import app.epg.list.EpgAdapterHost;
import app.epg.list.EventListAdapter;
import app.epg.list.EventLongClickListener;
import app.epg.list.ItemClickListener;
import app.transfer.DreamFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.List;

public final class ServiceSearchAdapter extends EventListAdapter
{
	/**
	 * Replaced by setSearchText and read by openCursor on the next load.
	 */
	public String query;
	public final boolean clickable;
	public final Drawable enabledIcon;
	public final Integer piconSize;
	public final int layoutId;
	public final boolean showBouquet;
	/**
	 * Row texts read once from resources: the prefix for a bouquet name and the text shown when a
	 * service has no bouquet.
	 */
	public final String bouquetLine, notInBouquetText;

	public ServiceSearchAdapter(Activity context, Activity listener, DreamFragment fragment, RecyclerView listView, String query, boolean showBouquet,
							String bouquetName, ServiceDiffCallback listener2, EpgAdapterHost host, int pos)
	{
		super(listener, fragment, listView, listener2, host, pos);
		this.bouquetName = bouquetName;
		this.query = query;
		this.clickable = true;
		this.enabledIcon = AppUtils.from(context).getAttrDrawable(R.attr.icon_bouquets_enabled);
		this.showBouquet = showBouquet;
		layoutId = R.layout.listitem_event_search;
		bouquetLine = context.getString(R.string.bq_line);
		notInBouquetText = context.getString(R.string.svc_not_in_bq);
		piconSize = AppPreferences.init(context).getIntegerValue(0, "picon_size");
		// Loads the first page right away with the query given above.
		refresh(null, null, false);
	}

	@Override
	public final Cursor openCursor() {
		return AppUtils.from(activity).database.getServicesByTitle(this.query);
	}

	@Override
	public final boolean isContextMode() {
		return true;
	}

	@Override
	public final boolean bothNull(ProgramEvent event1, ProgramEvent event2)
	{
		// Rows also count as equal when both service reference and bouquet match; a null reference
		// or a null bouquet on the first event makes this extra test false.
		return super.bothNull(event1, event2) || (event1.getServiceRef() != null && event1.getServiceRef().equals(event2.getServiceRef()) && event1.longDescription != null && event1.longDescription.equals(event2.longDescription));
	}

	@Override
	public final boolean toggleSelection(View view, ProgramEvent event)
	{
		if (clickable)
		{
			super.toggleSelection(view, event);
			return true;
		}
		else
			return false;
	}

	@Override
	public final void scrollTo(int position)
	{
		// Resets to the new position before reloading; the position is saved under bouquetName
		// only when a fragment is attached.
		reset(position);
		if (this.fragment != null) {
			DreamFragment.saveListPosition(this.listView, this.bouquetName);
		}
		this.refresh(null, null, false);
	}

	@Override
	public final void setSearchText(String text)
	{
		this.query = text;
	}

	@Override
	public final void onPageLoaded(int selectedPos, List items)
	{
		boolean forceReload = DreamFragment.forceReload;
		// The selected position is stored under the SERVICES_SEARCH_COUNT key.
		AppUtils.from(null).saveCount(selectedPos, "SERVICES_SEARCH_COUNT");
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		EventViewHolder2 viewHolder = (EventViewHolder2) holder;
		ProgramEvent event = this.getItemAt(position, true);

		// Rows flagged with reminderSet are shown blank, with picon, logo button and channel label
		// hidden.
		if (event.reminderSet)
		{
			viewHolder.nameLabel.setText("");
			viewHolder.timeLabel.setText("");
			viewHolder.logoImage.setVisibility(View.GONE);
			viewHolder.logoButton.setVisibility(View.GONE);
			viewHolder.channelLabel.setVisibility(View.GONE);
		}
		else
		{
			// A title size of -1 means no override, so both labels keep their layout text sizes.
			if(this.getTitleId() != -1)
			{
				viewHolder.nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getTitleId());
				viewHolder.timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getSubtitleId());
			}

			holder.itemView.setOnClickListener(new ItemClickListener(this, event.getServiceRef(), event, 3));
			holder.itemView.setOnLongClickListener(new EventLongClickListener(this, event, 1));
			updateSelectionBackground(holder.itemView, event);
			viewHolder.nameLabel.setText(event.getTitle());
			viewHolder.timeLabel.setText(event.getServiceRef());
			String bqText;
			// A row with bouquet "News" shows bouquetLine, a space and "News"; an empty or null
			// bouquet shows notInBouquetText.
			if(event.longDescription != null && event.longDescription.length() > 0)
			{
				StringBuilder sb = new StringBuilder();
				bqText = StringUtils.appendAll(sb, this.bouquetLine, " ", event.longDescription);
			}
			else
			{
				bqText = this.notInBouquetText;
			}
			viewHolder.afterLabel.setText(bqText);

			// The channel label is shown only when showBouquet is false, since the flag is passed
			// inverted.
			boolean hasPicon = this.bindItemViews(
					event.getServiceRef(),
					event.getServiceName(),
					viewHolder.logoImage,
					null, position,
					!this.showBouquet,
					event,
					viewHolder.channelLabel,
					false,
					false,
					this.piconSize,
					this.wideLayout
			);
			ImageView imgView = viewHolder.logoImage;
			// Without a picon the bouquet icon is centered unscaled; with one the image is fitted
			// to the view.
			if (!hasPicon)
			{
				imgView.setImageDrawable(this.enabledIcon);
				imgView.setScaleType(ImageView.ScaleType.CENTER);
			}
			else
			{
				imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			// The logo button is always hidden in these rows.
			viewHolder.logoButton.setVisibility(View.GONE);
		}
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View v = LayoutInflater.from(this.activity).inflate(this.layoutId, parent, false);
		return new EventViewHolder2(v);
	}

	@Override
	public final ColumnMap createColumns(Cursor cursor)
	{
		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of these
		// three columns.
		ColumnIndexes order = new ColumnIndexes();
		order.serviceRefColumn = cursor.getColumnIndexOrThrow("serviceref");
		order.titleColumn = cursor.getColumnIndexOrThrow("title");
		order.bouquetColumn = cursor.getColumnIndexOrThrow("bouquet");
		return order;
	}

	@Override
	public final int getMenuRes()
	{
		return R.menu.menu_actionbar_services;
	}

	@Override
	public final int getLayoutId()
	{
		return R.string.search_no_services;
	}

	@Override
	public final ProgramEvent createItem(Cursor cursor, ColumnMap order)
	{
		ProgramEvent event = new ProgramEvent();
		ColumnIndexes or = (ColumnIndexes) order;
		event.setTitle(cursor.getString(or.titleColumn));
		event.setServiceRef(cursor.getString(or.serviceRefColumn));
		// The title column fills both title and service name, and the bouquet column goes into
		// longDescription, which bothNull and onBindViewHolder read.
		event.setServiceName(cursor.getString(or.titleColumn));
		event.longDescription = cursor.getString(or.bouquetColumn);
		return event;
	}
}
