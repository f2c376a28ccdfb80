/*
 * Row adapter of one recordings folder on the main screen ("ALL": every folder). Loads the folder's
 * recordings from the movies table in the "movie_sort" order, puts the refresh, list and sub-folder
 * cards in front (ListingHelper.refreshCursor) and maps the rows with RowCursorMapper; reloads when
 * the recordings data change. The static lists hold the recordings that play without premium (the
 * first ones listed) and the folders whose refresh is running.
 */
package app.epg.rows;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import androidx.leanback.widget.CursorObjectAdapter;
import androidx.leanback.widget.Presenter;

import app.AppUtils;
import app.StringUtils;
import app.connection.AppPreferences;
import app.connection.ListingHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ChannelIdSet extends CursorObjectAdapter implements PropertyChangeListener {
	public static final CopyOnWriteArrayList ids = new CopyOnWriteArrayList();
	public static final CopyOnWriteArrayList refreshingFolders = new CopyOnWriteArrayList();
	public static final HashMap cache = new HashMap();
	public final Presenter presenter;
	public final String location;
	public final boolean withCards;
	public final WeakReference contextRef;
	public AsyncTask loadTask;

	public ChannelIdSet(Presenter presenter, String location, Activity activity, boolean withCards) {
		super(presenter);
		this.presenter = presenter;
		this.location = location;
		this.withCards = withCards;
		this.contextRef = new WeakReference(activity);
		setMapper(new RowCursorMapper(3));
		AppUtils.getInstance(activity).addNamedListener(this, "MovieRowAdapter: " + location);
		load();
	}

	public final void load() {
		Context context = (Context) contextRef.get();
		if (context == null)
			return;
		if (loadTask != null)
			loadTask.cancel(true);
		loadTask = new LoadTask(this, context);
		loadTask.executeOnExecutor(AppUtils.getInstance(context).getExecutor(1), new Void[0]);
	}

	@Override
	public final void close() {
		if (loadTask != null)
			loadTask.cancel(true);
		super.close();
		try {
			if (getCursor() != null && !getCursor().isClosed()) {
				getCursor().close();
			}
			AppUtils.getInstance((Context) this.contextRef.get()).removeListener(this);
		} catch (Exception ignored) {
		}
	}

	@Override
	public final void propertyChange(PropertyChangeEvent event) {
		if ("MOVIE_DATA_AVAILABLE".equals(event.getPropertyName()) || "MOVIE_LOCATION_CURSOR_REFRESH".equals(event.getPropertyName())
				|| "MOVIE_DELETED".equals(event.getPropertyName())) {
			refreshingFolders.remove(event.getNewValue());
			try {
				load();
			} catch (Exception ignored) {
			}
		}
	}

	/** Loads the folder's cursor off the UI thread and hands it to the adapter. */
	public static final class LoadTask extends AsyncTask {
		public final ChannelIdSet owner;
		public final WeakReference contextRef;
		public Cursor cursor;

		public LoadTask(ChannelIdSet owner, Context context) {
			this.owner = owner;
			this.contextRef = new WeakReference(context);
		}

		@Override
		public final Object doInBackground(Object[] params) {
			Context context = (Context) contextRef.get();
			try {
				String path = "ALL".equals(owner.location) ? null : owner.location;
				int sort = Integer.parseInt(AppPreferences.init(context).getStringWithDefault("movie_sort", "3"));
				cursor = AppUtils.getInstance(context).database.getMoviesCursorFiltered(path, sort, AppPreferences.init(context).getProfileIdIfOther(), false, true);
				if (!StringUtils.isEnabled() && cursor != null) {
					// Remember the first recordings, which play without premium
					cursor.moveToFirst();
					int fileColumn = cursor.getColumnIndex("file");
					int count = 0;
					while (!cursor.isAfterLast() && count < 5) {
						if (cursor.getString(fileColumn) != null) {
							ids.addIfAbsent(cursor.getString(fileColumn));
							count++;
						}
						cursor.moveToNext();
					}
					cursor.moveToFirst();
				}
				if (owner.withCards)
					cursor = ListingHelper.getInstance().refreshCursor(cursor, path == null ? "" : path, context); // the cards of "ALL" carry ""
			} catch (Exception ex) {
				AppUtils.logError("Error in movie row adapter", ex);
			}
			return null;
		}

		@Override
		public final void onPostExecute(Object result) {
			if (owner.loadTask == this)
				owner.loadTask = null;
			try {
				if (cursor != null)
					owner.changeCursor(cursor);
			} catch (Exception ex) {
				AppUtils.logError("Cursor: Exception closing", ex);
			}
		}

		@Override
		public final void onCancelled() {
			super.onCancelled();
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception ignored) {
			}
		}
	}
}
