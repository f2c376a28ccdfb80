/*
 * Binds program events from a Cursor into list rows and manages which rows are selected, while
 * subclasses supply each row's view holder and default background. Selection state lives in
 * selectedEvent, selectedEvents and selectedViews: onItemSelected changes it, updateItemBackground
 * reads it when rows are rebound, and clear resets it. The static updateMenuVisibility lets other
 * screens pass in their own menu and selection, and it sets each action's visibility from the
 * event, the selection size, the caller's type and preferences. Display preferences are read once
 * in the constructor into final fields, so a changed preference only takes effect in a newly built
 * adapter.
 */
package app.epg.list;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.appcompat.view.ActionMode;

import app.AppUtils;
import app.action.TaskManager;
import app.action.ZapFailedAction;
import app.autotimer.AutoTimer;
import app.connection.AppPreferences;
import app.epg.Bouquet;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.epg.ViewControls;
import app.format.Database;
import app.search.EventSearchAdapter;
import app.search.SearchEpgAdapter;
import app.search.SearchRequestDetailFragment;
import app.services.BouquetDetailAdapter;
import app.timer.edit.TimerData;
import app.transfer.DreamFragment;
import ui.detail.EventDetailFragment;
import alvitra.ScrollingFragment;
import epg.ui.EpgSingleAdapter;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import util.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Subclasses must implement createViewHolder and may override getItemBackground, getMenuResId and
 * isContextualMode to change how rows are drawn and selected.
 */
public abstract class EventCursorAdapter extends SimpleCursorAdapter implements EventListCallbacks {

	public final Context context;
	public final Activity activity;
	/**
	 * This field is static, so it is shared by every adapter instance and holds the most recently
	 * highlighted row from any list.
	 */
	public static View selectedView;
	/**
	 * This field is static and shared across instances; clear sets it back to false.
	 */
	public static boolean selecting;
	/**
	 * cancelLoad cancels this task if it is set and has not already been cancelled.
	 */
	public AsyncTask loadTask;
	public final View listView;
	public ProgramEvent selectedEvent = null;
	/**
	 * In contextual mode this holds every toggled event. getSelectedEvents adds selectedEvent to
	 * it when the list is empty, so this list is the live selection that callers read.
	 */
	public final ArrayList<ProgramEvent> selectedEvents = new ArrayList<ProgramEvent>();
	public ActionMode actionMode;
	/**
	 * These are the rows whose background was set to the selection drawable, so that clear and
	 * onItemSelected can reset them later.
	 */
	public final ArrayList<View> selectedViews = new ArrayList<View>();
	public final DreamFragment listener;
	/**
	 * getBouquetName returns this value. setSearchText in this class does nothing, so the value
	 * stays empty unless a subclass assigns it.
	 */
	public String searchText = "";
	public final int mode;
	public final EpgAdapterHost owner;

	public final boolean usePicons;
	public final boolean showMovies;
	public final int piconBackground;
	public final int piconBackgroundLight;
	public final int piconBackgroundDark;
	public final boolean largePicons;
	public final boolean wideScreen;
	public final int piconTextColor;
	public final int piconSpacing;

	public EventCursorAdapter(Activity context, int layout, String[] columns, int[] columnsback, Activity activity, DreamFragment listener, View listView, EpgAdapterHost owner) {
		// The cursor starts as null and data arrives later through changeCursor. Flags of 0 mean
		// the adapter neither requeries automatically nor registers a content observer.
		super(context, layout, null, columns, columnsback, 0);

		this.activity = activity;
		this.context = context;
		this.listener = listener;
		this.listView = listView;
		this.mode = 0;
		this.owner = owner;

		// Both picon preferences default to true when they are unset.
		AppPreferences pInstance = AppPreferences.getInstance();
		usePicons = pInstance.getBoolean2("check_usepicons", true);
		showMovies = AppPreferences.init(context).getBoolean2("check_show_movie", true);

		// The default is 0. bindPicon only checks for the value 2, in which case it sets the text
		// color of the text-only button.
		piconBackground = AppPreferences.init(context).getIntegerValue(0, "picon_background");

		piconBackgroundLight = AppUtils.getUtils(activity).getColorAttr(R.attr.colorPiconBackgroundLight);
		piconBackgroundDark = AppUtils.getUtils(activity).getColorAttr(R.attr.colorPiconBackgroundDark);
		// bindPicon's fallback path uses this to choose between the width and height variants of
		// the computed size.
		largePicons = AppUtils.getUtils(activity).isWideLayout();
		AppUtils.getUtils(activity).getColorAttr(R.attr.colorActionbarText);
		piconTextColor = AppUtils.getUtils(activity).getColorAttr(R.attr.color_picon_text_dark);

		// bindPicon adds this 20dp spacing to every picon or label width it sets.
		piconSpacing = AppUtils.dp(20);

		AppUtils.resetCaches();

		// This is true for screens whose diagonal is 7 inches or more.
		wideScreen = (AppUtils.getScreenInches(activity) >= 7.0);

		AppUtils.dp(10);
	}

	@Override
	public final void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
	}

	/**
	 * The method is static so any screen can call it; activity2 is the calling object and is only
	 * used in instanceof checks. selectedEvents may be null, which is treated as a single
	 * selection.
	 */
	public static void updateMenuVisibility(Object activity2, ProgramEvent event, Menu menu, Context context, ArrayList<ProgramEvent> selectedEvents) {
		boolean multiSelected = (selectedEvents != null && selectedEvents.size() > 1);

		boolean selectedTimer = true;
		boolean markedTimer = false;

		// selectedTimer stays true only if every selected event has a timer, and markedTimer
		// becomes true if any selected event has one. For example, with three selected events of
		// which two have timers, selectedTimer ends false and markedTimer ends true. With one
		// selection, selectedTimer stays true and markedTimer stays false.
		if (multiSelected) {
			selectedTimer = true;

			for (ProgramEvent mEvent : selectedEvents) {
				if (!AppUtils.getUtils(context).hasTimer(mEvent))
					selectedTimer = false;
				else
					markedTimer = true;
			}
		}

		// With no menu, for example when onItemSelected runs before an action mode exists, or with
		// no event, the method returns without changing anything.
		if (menu == null)
			return;

		if (event == null)
			return;

		boolean eventLinked = (event.linked);

		// findItem returns null when the inflated menu resource does not contain that id, which is
		// why every block below checks for null. This lets one method serve several different
		// menus.
		MenuItem menuZap = menu.findItem(R.id.menu_zap);
		MenuItem menuStream = menu.findItem(R.id.menu_stream);
		MenuItem menuMoviePlay = menu.findItem(R.id.menu_movie_play);
		MenuItem menuMovieStream = menu.findItem(R.id.menu_movie_stream);
		MenuItem menuMovieDelete = menu.findItem(R.id.menu_movie_delete);
		MenuItem menuMovieDownload = menu.findItem(R.id.menu_movie_download);
		MenuItem menuRecord = menu.findItem(R.id.menu_record);
		MenuItem menuTimerDelete = menu.findItem(R.id.menu_timer_delete);
		MenuItem menuTimerEnable = menu.findItem(R.id.menu_timer_enable);
		MenuItem menuTimerDisable = menu.findItem(R.id.menu_timer_disable);
		MenuItem menuList = menu.findItem(R.id.menu_list);
		MenuItem menuDetails = menu.findItem(R.id.menu_details);
		MenuItem menuTimerEdit = menu.findItem(R.id.menu_timer_edit);
		MenuItem menuMovieMove = menu.findItem(R.id.menu_movie_move);
		MenuItem menuMovieCopy = menu.findItem(R.id.menu_movie_copy);
		MenuItem menuMovieTrash = menu.findItem(R.id.menu_movie_trash);
		MenuItem menuShare = menu.findItem(R.id.menu_share);
		MenuItem menuImdb = menu.findItem(R.id.menu_imdb);
		MenuItem menuTrailer = menu.findItem(R.id.menu_trailer);
		MenuItem menuCalendar = menu.findItem(R.id.menu_calendar);
		MenuItem menuSearchEvent = menu.findItem(R.id.menu_searchevent);
		MenuItem menuMovieMate = menu.findItem(R.id.menu_moviemate);
		MenuItem menuSeriesMate = menu.findItem(R.id.menu_seriesmate);
		MenuItem menuUpdateData = menu.findItem(R.id.menu_updatedata);

		MenuItem menuBuy = menu.findItem(R.id.menu_buy);
		MenuItem menuNewAutoTimer = menu.findItem(R.id.menu_new_autotimer);
		MenuItem menuNewSearchRequest = menu.findItem(R.id.menu_new_searchrequest);
		MenuItem menuMovieRename = menu.findItem(R.id.menu_movie_rename);
		MenuItem menuMovieTags = menu.findItem(R.id.menu_movie_tags);
		MenuItem menuMovieTagsMulti = menu.findItem(R.id.menu_movie_tags_multi);

		MenuItem menuSettings = menu.findItem(R.id.options_settings);
		MenuItem menuAbout = menu.findItem(R.id.menu_about);
		MenuItem menuSortSr = menu.findItem(R.id.menu_sort_sr);
		MenuItem menuRenameBouquet = menu.findItem(R.id.menu_bouquet_rename);
		MenuItem menuSearchWeb = menu.findItem(R.id.menu_searchweb);
		MenuItem menuEditAutotimer = menu.findItem(R.id.menu_autotimer_edit);
		MenuItem menuDisableAutotimer = menu.findItem(R.id.menu_autotimer_disable);
		MenuItem menuEnableAutotimer = menu.findItem(R.id.menu_autotimer_enable);
		MenuItem menuDeleteAutotimer = menu.findItem(R.id.menu_autotimer_delete);
		MenuItem menuEditSearchRequest = menu.findItem(R.id.menu_searchrequest_edit);
		menu.findItem(R.id.menu_searchrequest_delete);
		MenuItem menuStreamAndroidTV = menu.findItem(R.id.menu_stream_androidtv);

		MenuItem menuZapService = menu.findItem(R.id.menu_zap_svc);
		MenuItem menuStreamService = menu.findItem(R.id.menu_stream_svc);
		MenuItem menuListService = menu.findItem(R.id.menu_list_svc);

		// When the preferences' active flag is set, most actions that play, stream, edit or record
		// are hidden.
		boolean remoteActiv = AppPreferences.init(context).active;
		boolean streamingDisabled = AppPreferences.init(context).getBoolean2("streaming_disabled", false);

		if (menuList != null) {
			if (activity2 instanceof ScrollingFragment && !multiSelected)
				menuList.setVisible(true);
			else
				menuList.setVisible(false);
		}

		if (menuEnableAutotimer != null)
			menuEnableAutotimer.setVisible(false);

		if (menuDisableAutotimer != null)
			menuDisableAutotimer.setVisible(false);

		// This is a first pass only. The hasTimer branch below sets menuTimerDisable again, so its
		// final visibility depends on whether the event has a timer.
		if (menuTimerDisable != null && menuTimerEnable != null) {
			if (event.isEnded()) {
				menuTimerDisable.setVisible(false);
				menuTimerEnable.setVisible(false);
			} else if (event.isActive()) {
				menuTimerDisable.setVisible(false);
				menuTimerEnable.setVisible(!remoteActiv);
			} else {
				menuTimerDisable.setVisible(!remoteActiv);
				menuTimerEnable.setVisible(false);
			}
		}

		if (menuSearchWeb != null) {
			if (multiSelected || event.linked)
				menuSearchWeb.setVisible(false);
			else
				menuSearchWeb.setVisible(true);
		}

		if (menuRenameBouquet != null) {
			if (multiSelected)
				menuRenameBouquet.setVisible(false);
			else
				menuRenameBouquet.setVisible(true);
		}

		if (menuMovieMate != null) {
			if (multiSelected || event.linked)
				menuMovieMate.setVisible(false);
			else
				menuMovieMate.setVisible(true);

		}

		if (menuSeriesMate != null) {
			if (multiSelected || event.linked)
				menuSeriesMate.setVisible(false);
			else
				menuSeriesMate.setVisible(true);

		}

		if (menuZapService != null) {
			if (multiSelected || AppUtils.getUtils(context).isFreeVersion())
				menuZapService.setVisible(false);
			else
				menuZapService.setVisible(true);
		}

		if (menuStreamService != null) {
			if (multiSelected || streamingDisabled || remoteActiv)
				menuStreamService.setVisible(false);
			else
				menuStreamService.setVisible(true);
		}

		if (menuListService != null) {
			if (multiSelected)
				menuListService.setVisible(false);
			else
				menuListService.setVisible(true);
		}

		if (menuMoviePlay != null) {
			if (remoteActiv || multiSelected)
				menuMoviePlay.setVisible(false);
			else
				menuMoviePlay.setVisible(true);
		}

		if (menuMovieRename != null) {
			if (remoteActiv || multiSelected)
				menuMovieRename.setVisible(false);
			else
				menuMovieRename.setVisible(true);
		}

		if (menuMovieTags != null) {
			if (remoteActiv || multiSelected)
				menuMovieTags.setVisible(false);
			else
				menuMovieTags.setVisible(true);
		}

		if (menuMovieTagsMulti != null) {
			if (remoteActiv || !multiSelected)
				menuMovieTagsMulti.setVisible(false);
			else
				menuMovieTagsMulti.setVisible(true);
		}

		if (menuMovieDownload != null) {
			if (remoteActiv || multiSelected)
				menuMovieDownload.setVisible(false);
			else
				menuMovieDownload.setVisible(true);
		}

		if (menuMovieStream != null) {
			if (remoteActiv || streamingDisabled || multiSelected)
				menuMovieStream.setVisible(false);
			else
				menuMovieStream.setVisible(true);
		}

		if (menuMovieDelete != null) {
			if (remoteActiv)
				menuMovieDelete.setVisible(false);
			else
				menuMovieDelete.setVisible(true);
		}

		if (menuSettings != null) {
			if (multiSelected)
				menuSettings.setVisible(false);
			else
				menuSettings.setVisible(true);
		}

		if (menuSortSr != null) {
			if (activity2 instanceof SearchRequestDetailFragment)
				menuSortSr.setVisible(true);
			else
				menuSortSr.setVisible(false);
		}

		if (menuAbout != null) {
			if (multiSelected)
				menuAbout.setVisible(false);
			else
				menuAbout.setVisible(true);
		}

		if (menuEditAutotimer != null) {
			if (multiSelected || event.linked)
				menuEditAutotimer.setVisible(false);
			else
				menuEditAutotimer.setVisible(true);
		}

		// The delete-autotimer action is shown only for an AutoTimer whose match text is
		// non-empty.
		if (event instanceof AutoTimer && ((AutoTimer) event).match != null && ((AutoTimer) event).match.length() > 0) {
			if (menuDeleteAutotimer != null)
				menuDeleteAutotimer.setVisible(true);
		} else {
			if (menuDeleteAutotimer != null)
				menuDeleteAutotimer.setVisible(false);
		}

		// The branch that follows depends on whether a timer already exists for the focused event.
		// A multi-selection is still judged by this one event, but selectedTimer and markedTimer
		// also take the rest of the selection into account.
		if (AppUtils.getUtils(context).hasTimer(event)) {

			if (menuTimerDelete != null) {
				TimerData timer = AppUtils.getUtils(context).findTimer(event, false);

				// Show "remove marker" only for offline-timers
				if (timer != null && timer.isUnset()) {
					// Unset timers ignore the remote-active flag. Deleting still requires that the
					// event has not ended and that every selected event has a timer.
					if (!event.isEnded() && selectedTimer)
						menuTimerDelete.setVisible(true);
					else
						menuTimerDelete.setVisible(false);
				} else // online-timer
				{
					// Server-side timers can only be deleted when the remote-active flag is off.
					if (!remoteActiv && !event.isEnded() && selectedTimer)
						menuTimerDelete.setVisible(true);
					else
						menuTimerDelete.setVisible(false);
				}
			}

			if (menuTimerEdit != null) {
				if (!remoteActiv && !event.isEnded() && !multiSelected && !eventLinked)
					menuTimerEdit.setVisible(true);
				else
					menuTimerEdit.setVisible(false);
			}

			// This replaces the visibility set in the first pass at the top of the method.
			if (menuTimerDisable != null)
				if (!remoteActiv && !event.isEnded() && selectedTimer)
					menuTimerDisable.setVisible(true);
				else
					menuTimerDisable.setVisible(false);

			// Recording is hidden because this event already has a timer.
			if (menuRecord != null)
				menuRecord.setVisible(false);

		} else {
			// Without a timer, the delete action is shown only while the event is active.
			if (menuTimerDelete != null) {
				if (event.isActive())
					menuTimerDelete.setVisible(true);
				else
					menuTimerDelete.setVisible(false);
			}

			if (menuTimerDisable != null)
				menuTimerDisable.setVisible(false);

			if (menuTimerEdit != null)
				menuTimerEdit.setVisible(false);

			// Recording is hidden for events that are active, linked or already ended. With
			// several events selected, it appears only in the four listed caller types, and only
			// if none of the selected events has a timer. For example, two selected events in a
			// ScrollingFragment where one has a timer gives markedTimer true, so the action is
			// hidden.
			if (menuRecord != null) {
				boolean invisible = false;

				if (event.end != null)
					if (event.end.before(AppUtils.now()))
						invisible = true;

				if (event.isActive() || invisible || eventLinked)
					menuRecord.setVisible(false);
				else
					menuRecord.setVisible(
							!multiSelected || (activity2 instanceof SearchEpgAdapter && !markedTimer) || (activity2 instanceof EventSearchAdapter && !markedTimer) || (activity2 instanceof EpgSingleAdapter && !markedTimer)
									|| (activity2 instanceof ScrollingFragment && !markedTimer));
			}
		}

		if (menuNewAutoTimer != null) {
			if (!multiSelected && !remoteActiv && !eventLinked && AppPreferences.getInstance().getBoolean2("check_autotimer", true))
				menuNewAutoTimer.setVisible(true);
			else
				menuNewAutoTimer.setVisible(false);
		}

		if (menuNewSearchRequest != null) {
			if (!multiSelected && !eventLinked)
				menuNewSearchRequest.setVisible(true);
			else
				menuNewSearchRequest.setVisible(false);
		}

		if (menuShare != null) {
			if (!multiSelected && !eventLinked)
				menuShare.setVisible(true);
			else
				menuShare.setVisible(false);
		}

		if (menuImdb != null) {
			if (!multiSelected && !eventLinked)
				menuImdb.setVisible(true);
			else
				menuImdb.setVisible(false);
		}

		if (menuTrailer != null) {
			if (!multiSelected && !eventLinked)
				menuTrailer.setVisible(true);
			else
				menuTrailer.setVisible(false);
		}

		if (menuCalendar != null) {
			if (!multiSelected && !eventLinked)
				menuCalendar.setVisible(true);
			else
				menuCalendar.setVisible(false);
		}

		if (menuSearchEvent != null) {
			if (!multiSelected && !eventLinked)
				menuSearchEvent.setVisible(true);
			else
				menuSearchEvent.setVisible(false);
		}

		if (menuDetails != null) {
			if (!multiSelected && !(activity2 instanceof EventDetailFragment) && !eventLinked)
				menuDetails.setVisible(true);
			else
				menuDetails.setVisible(false);
		}

		if (menuEditSearchRequest != null) {
			if (multiSelected)
				menuEditSearchRequest.setVisible(false);
			else
				menuEditSearchRequest.setVisible(true);
		}

		// An event is in progress only when now is strictly after its start and before its end; a
		// missing start or end counts as not in progress. For example, with start 20:00, end 21:00
		// and now 20:30, the event is in progress. Linked events skip this time check.
		if (menuZap != null && menuStream != null) {
			boolean inProgress = false;
			boolean eventValid = true;

			Date now = AppUtils.now();

			if (event.start == null || event.end == null)
				eventValid = false;

			if (eventValid && now.after(event.start) && now.before(event.end))
				inProgress = true;

			if (!inProgress && !eventLinked) {
				menuZap.setVisible(false);
				menuStream.setVisible(false);
			} else if (AppUtils.getUtils(context).isStreamingActive()) {
				menuStream.setVisible(false);
				menuZap.setVisible(false);
			} else if (AppUtils.getUtils(context).streamBlocked) {
				menuZap.setVisible(false);
				menuStream.setVisible(false);
			} else {
				if (remoteActiv || multiSelected)
					menuZap.setVisible(false);
				else
					menuZap.setVisible(true);

				if (!streamingDisabled && !remoteActiv && !multiSelected)
					menuStream.setVisible(true);
				else
					menuStream.setVisible(false);
			}
		}

		// The ftp_disabled preference hides the move, copy and trash actions.
		boolean ftpUnset = AppPreferences.init(context).getBoolean2("ftp_disabled", false);

		if (menuMovieMove != null) {
			if (ftpUnset || remoteActiv)
				menuMovieMove.setVisible(false);
			else
				menuMovieMove.setVisible(true);
		}

		if (menuMovieCopy != null) {
			if (ftpUnset || remoteActiv)
				menuMovieCopy.setVisible(false);
			else
				menuMovieCopy.setVisible(true);
		}

		if (menuMovieTrash != null) {
			if (ftpUnset || remoteActiv)
				menuMovieTrash.setVisible(false);
			else
				menuMovieTrash.setVisible(true);
		}

		if (menuUpdateData != null)
			if (remoteActiv)
				menuUpdateData.setVisible(false);
			else
				menuUpdateData.setVisible(true);

		if (menuBuy != null)
			if (!AppUtils.getUtils(context).hasBuyOption()) {
				menuBuy.setVisible(false);
			} else {
				menuBuy.setVisible(true);
			}

		// Extra items with ids 4000, 4001 and so on are added per saved device. This block is the
		// last one in the method, so its early return skips nothing else.
		if (menuStreamAndroidTV != null) {
			if (remoteActiv || multiSelected) {
				menuStreamAndroidTV.setVisible(false);

				int counter = 0;
				while (menu.findItem(4000 + counter) != null) {
					menu.findItem(4000 + counter).setVisible(false);
					counter++;
				}
				return;
			}

			// Items added by an earlier call are removed first so that repeated calls do not stack
			// duplicates. The loop stops at the first missing id, so the ids must be contiguous
			// from 4000, which the loop below ensures.
			int removed = 0;
			while (menu.findItem(4000 + removed) != null) {
				menu.removeItem(4000 + removed);
				removed++;
			}

			// Splitting an empty preference value gives a single empty string. That case is
			// treated as no devices, so the generic stream item is shown instead.
			String devices[] = AppPreferences.getInstance().getStringWithDefault("DEVICES_INSTALLED_NAMES", "").split(";");

			if (devices == null || devices.length == 0 || (devices.length == 1 && devices[0].trim().length() == 0)) {
				menuStreamAndroidTV.setVisible(true);
			} else {
				menuStreamAndroidTV.setVisible(false);

				// Each device gets its own item, whose label is the stream string with the text
				// "Android TV" replaced by that device's name.
				for (int counter = 0; counter < devices.length; counter++)
					menu.add(0, 4000 + counter, 0, context.getString(R.string.stream_to_android).replace("Android TV", devices[counter])).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

			}
		}
	}

	@Override
	public void clear() {
		if (actionMode != null)
			actionMode.finish();
		selectedEvent = null;
		selectedEvents.clear();
		for (View backView : selectedViews)
			backView.setBackgroundDrawable(null);

		selectedViews.clear();

		if (listener != null)
			getListView();

		if (selecting)
			selecting = false;
	}

	@Override
	public final void closeCursor() {
	}

	/**
	 * Only BouquetDetailAdapter subclasses use contextual mode. This choice decides whether a tap
	 * toggles a multi-selection or replaces a single highlight.
	 */
	public boolean isContextualMode() {
		return this instanceof BouquetDetailAdapter;
	}

	@Override
	public final void reload(boolean keepCache) {
	}

	@Override
	public final boolean isLoading() {
		return false;
	}

	@Override
	public final void setSelectedEvent(ProgramEvent selectedEvent) {
		this.selectedEvent = selectedEvent;
	}

	/**
	 * Cancels the load task with interruption and closes the current cursor. Any exception is
	 * swallowed, so the method can be called while the list is being torn down.
	 */
	@Override
	public final void cancelLoad() {
		try {
			if (loadTask != null && !loadTask.isCancelled()) {
				String taskName = this.getClass().toString();

				loadTask.cancel(true);
			}

			if (getCursor() != null && !getCursor().isClosed()) {
				getCursor().close();
			}
		} catch (Exception ex) {
			// ignored
		}
	}

	/**
	 * Always returns true. In contextual mode a tap toggles the event in the selection and
	 * refreshes the action-mode title and menu; otherwise it moves a single highlight to the
	 * tapped row.
	 */
	public boolean onItemSelected(View bckView, ProgramEvent epg_Data) {

		if (isContextualMode()) {
			AppUtils.getUtils(activity).trackEvent(epg_Data, "EVENT_SELECTED");

			ProgramEvent founded = null;
			// The loop goes through getSelectedEvents rather than the field, so a lone
			// selectedEvent set by setSelectedEvent is counted as selected. Matching uses
			// matchesEvent, not equals.
			for (ProgramEvent mEvent : getSelectedEvents()) {
				if (mEvent.matchesEvent(epg_Data)) {
					founded = mEvent;
					break;
				}
			}

			if (founded != null) {
				int mid = selectedEvents.indexOf(founded);
				if (mid >= 0)
					selectedEvents.remove(mid);

				// The deselected row gets the subclass background, which is null by default.
				bckView.setBackgroundDrawable(getItemBackground(epg_Data));

				// Removing the last selected event ends the action mode and returns before the
				// menu update.
				if (selectedEvents.size() == 0) {
					if (actionMode != null)
						actionMode.finish();
					actionMode = null;
					return true;
				}

				// After a removal, the first remaining event becomes the focused one.
				this.selectedEvent = selectedEvents.get(0);
			} else {
				this.selectedEvent = epg_Data;
				selectedEvents.add(epg_Data);

				AppUtils.logInfo("Showing contextual actionbar for event: " + epg_Data.getTitle() + " and view " + bckView.getId() + " and list " + toString(), false, false, false);

				Drawable mDrawable = activity.getResources().getDrawable(R.drawable.list_selected);
				bckView.setBackgroundDrawable(mDrawable);

				selectedView = bckView;
				selectedViews.add(bckView);
			}

			String selectedString = activity.getResources().getString(R.string.selected);

			// The title reads as the count followed by the localized "selected" word, for example
			// "3 selected".
			if (actionMode != null)
				actionMode.setTitle(selectedEvents.size() + " " + selectedString);
			Menu menu = null;
			if (actionMode != null)
				menu = actionMode.getMenu();

			updateMenuVisibility(this, epg_Data, menu, context, selectedEvents);

			return true;
		} else {
			// Outside contextual mode, every previously highlighted row is cleared and deactivated
			// before the tapped row is highlighted, so only one row stays marked. The
			// selectedEvents list is not changed here.
			if (actionMode != null)
				actionMode.finish();

			this.selectedEvent = epg_Data;

			for (View backView : selectedViews) {
				backView.setBackgroundDrawable(null);
				backView.setActivated(false);
			}
			selectedViews.clear();

			AppUtils.getUtils(activity).trackEvent(epg_Data, "EVENT_SELECTED");

			AppUtils.logInfo("Showing contextual actionbar for event: " + epg_Data.getTitle() + " and view " + bckView.getId() + " and list " + toString(), false, false, false);

			Drawable mDrawable = activity.getResources().getDrawable(R.drawable.list_selected);
			bckView.setBackgroundDrawable(mDrawable);

			bckView.setActivated(true);

			selectedView = bckView;
			selectedViews.add(bckView);

			Menu menu = null;
			if (actionMode != null)
				menu = actionMode.getMenu();

			updateMenuVisibility(this, epg_Data, menu, context, selectedEvents);

			return true;
		}
	}

	@Override
	public final View getListView() {
		return (ListView) this.listView;
	}

	@Override
	public final ProgramEvent getSelectedEvent() {
		return selectedEvent;
	}

	/**
	 * Returns 0 when the cursor lookup throws, for example on a closed cursor.
	 */
	@Override
	public final long getItemId(int position) {
		try {
			return super.getItemId(position);
		} catch (Exception ex) {
			AppUtils.logError("Cursoradapter getItemId() " + this.getClass().toString(), ex);
		}

		return 0;
	}

	/**
	 * If binding throws, the exception is logged and the recycled convertView is returned as it
	 * is; that view may be null when there was nothing to recycle.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			return super.getView(position, convertView, parent);
		} catch (Exception ex) {
			AppUtils.logError("Cursoradapter getView " + this.getClass().toString(), ex);
		}

		return convertView;
	}

	/**
	 * A null or empty string is rejected with a ParseException at offset 0. Any other string is
	 * parsed with the date format stored in the database settings.
	 */
	public final Date parseDate(String date) throws ParseException {
		if (date == null || date.length() <= 0) {
			throw new ParseException("Null value", 0);
		}

		return DateUtils.parse(date, Database.getInstance().settings.dateFormat);
	}

	/**
	 * Resetting to a position simply scrolls there.
	 */
	@Override
	public final void reset(int position) {
		scrollTo(position);
	}

	/**
	 * showText selects which preference to read: the long-click action (default "2") or the
	 * short-click action (default "1"). Value "1" opens the single-EPG view, using the current
	 * bouquet if it contains the service and otherwise a bouquet built from that service. Value
	 * "2" queues a ZapFailedAction through TaskManager. Value "3" zaps directly. Any other value,
	 * or a ref that resolves to no service, does nothing.
	 */
	public final void onPiconClick(String ref, boolean showText) {
		String defaultAction;

		if (showText)
			defaultAction = AppPreferences.init(activity).getStringWithDefault("picon_long_click", "2");
		else
			defaultAction = AppPreferences.init(activity).getStringWithDefault("picon_short_click", "1");

		if ("1".equals(defaultAction)) {
			final Service2 service = AppUtils.getUtils(context).findService(null, ref);

			if (service == null)
				return;

			Bouquet mBouquet = null;
			if (listener != null)
				mBouquet = listener.getCurrentBouquet();

			if (mBouquet == null || !mBouquet.containsService(service))
				mBouquet = AppUtils.getUtils(context).createBouquet(service);

			if (listener != null) {
				getListView();
				listener.showSingleEPGView(activity, mBouquet);
			}
		} else if ("2".equals(defaultAction)) {
			final Service2 service = AppUtils.getUtils(context).findService(null, ref);

			if (service == null)
				return;

			ZapFailedAction mAction = new ZapFailedAction("Zap to " + service.name, 2, service);
			TaskManager.getInstance(activity).addTask(mAction);
		} else if ("3".equals(defaultAction)) {
			final Service2 service = AppUtils.getUtils(context).findService(null, ref);

			if (service == null)
				return;

			AppUtils.getUtils(activity).zapToService(service, activity);
		}
	}

	/**
	 * This getter can change state: it adds selectedEvent to an empty list and returns the live
	 * field, not a copy.
	 */
	@Override
	public final ArrayList<ProgramEvent> getSelectedEvents() {
		if (selectedEvents.size() == 0 && selectedEvent != null)
			selectedEvents.add(selectedEvent);

		return selectedEvents;
	}

	@Override
	public final String getBouquetName() {
		return searchText;
	}

	public int getMenuResId() {
		return R.menu.menu_actionbar_baseepg;
	}

	public abstract ViewControls createViewHolder(Cursor cursor, View view);

	public Drawable getItemBackground(ProgramEvent event) {
		return null;
	}

	@Override
	public void setSearchText(String searchText2) {
	}

	/**
	 * A holder is created once per row view and stored in its tag, so recycled views reuse it. The
	 * tag must therefore only ever hold a ViewControls.
	 */
	public final ViewControls getViewHolder(Cursor cursor, View view) {
		ViewControls viewHolder;
		
		// Initialize Controls
		if (view.getTag() == null) {
			viewHolder = createViewHolder(cursor, view);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewControls) view.getTag();
		}
		
		return viewHolder;
	}
	
	/**
	 * Called while rows are bound, so a recycled view shows the highlight of its new event rather
	 * than its old one. Contextual mode checks the whole selection with matchesEvent; otherwise
	 * the event is compared with equals against the single selected event.
	 */
	public final void updateItemBackground(View itemView, ProgramEvent event) {
		if (isContextualMode()) {
			// Mark selected events
			boolean selected = false;

			for (ProgramEvent mEvent : getSelectedEvents()) {
				if (mEvent.matchesEvent(event))
					selected = true;
			}

			if (selected) {
				Drawable mDrawable = activity.getResources().getDrawable(R.drawable.list_selected);
				itemView.setBackgroundDrawable(mDrawable);
			} else
				itemView.setBackgroundDrawable(getItemBackground(event));
		} else {
			if (event.equals(getSelectedEvent())) {
				Drawable mDrawable = activity.getResources().getDrawable(R.drawable.list_selected);
				itemView.setBackgroundDrawable(mDrawable);
			} else
				itemView.setBackgroundDrawable(getItemBackground(event));
		}
	}
	
	/**
	 * Handles three cases in order: a dummy image for a known service that has a short name but no
	 * picon, the real picon bitmap, and a text button showing the name. Returns false only in the
	 * text case when no button was passed in. Widths come from computeWidth for the given line
	 * count, with the width variant used on wide layouts.
	 */
	public final boolean bindPicon(String ref, String name, ImageButton picon, Button item, int line, boolean clickable, boolean small, boolean altBackground, int lineCount, boolean compact) {
		int multiLineHeight = EventListAdapter.computeWidth(lineCount, false, compact);
		int multiLineWidth = EventListAdapter.computeWidth(lineCount, true, compact);

		// References containing "FROM BOUQUET" are looked up again by service name before any
		// picon lookup.
		if (ref != null && ref.contains("FROM BOUQUET")) {
			ref = AppUtils.getUtils(context).getServiceRefByName(name);
		}

		if (usePicons && !AppUtils.getUtils(context).hasPicon(ref) && AppUtils.getUtils(context).findService(null, ref) != null && AppUtils.getUtils(context).findService(null, ref).shortName != null) {
			picon.setImageDrawable(activity.getResources().getDrawable(R.drawable.dummy));
			picon.setVisibility(View.VISIBLE);

			if (item != null)
				item.setVisibility(View.GONE);
		} else if (usePicons && AppUtils.getUtils(context).hasPicon(ref)) {
			Bitmap bmp = AppUtils.getUtils(context).loadPicon(ref, false, false);

			picon.setImageBitmap(bmp);

			if (item != null)
				item.setVisibility(View.GONE);

			picon.setVisibility(View.VISIBLE);
			if (clickable) {
				// The click listener gets 0 and the long-click listener gets 1; the text button
				// below receives these values the other way round.
				picon.setOnClickListener(new ItemClickListener(this, ref, 0));
				picon.setOnLongClickListener(new ItemLongClickListener(this, ref, 1));
			}

			if (AppUtils.getUtils(context).isWideLayout())
				picon.getLayoutParams().width = (small ? multiLineWidth : multiLineWidth) + piconSpacing;
			else
				picon.getLayoutParams().width = (small ? multiLineHeight : multiLineHeight) + piconSpacing;
		} else {
			// This path is reached when picons are off, or when no picon exists and the dummy case
			// did not apply.
			boolean enableLogo = largePicons;

			if (item == null) {
				picon.setVisibility(View.VISIBLE);

				if (largePicons)
					picon.getLayoutParams().width = (small ? multiLineWidth : multiLineWidth) + piconSpacing;
				else
					picon.getLayoutParams().width = (small ? multiLineHeight : multiLineHeight) + piconSpacing;

				// With no text button to fall back on, the picon view stays visible at its
				// computed width and the method reports false.
				return false;
			} else {

				picon.setVisibility(View.GONE);

				if (usePicons) {
					if (enableLogo)
						item.getLayoutParams().width = (small ? multiLineWidth : multiLineWidth) + piconSpacing;
					else
						item.getLayoutParams().width = (small ? multiLineHeight : multiLineHeight) + piconSpacing;
				}

				if (piconBackground == 2)
					item.setTextColor(piconTextColor);

				item.setVisibility(View.VISIBLE);
				item.setText(name);

				if (clickable) {
					item.setOnClickListener(new ItemClickListener(this, ref, 1));
					item.setOnLongClickListener(new ItemLongClickListener(this, ref, 0));
				}
			}
		}

		return true;
	}

	/**
	 * Returns true only when a timer exists for the event. The tint is cleared first so a recycled
	 * button does not keep the previous row's color. Icon priority is: unset timer, then
	 * marginBefore == 1, then an event running now (with the active tint), then repeat == 1, then
	 * the plain timer icon with the normal tint.
	 */
	public final boolean bindTimerButton(ImageButton timerButton, ProgramEvent event, Integer backgroundId, boolean hasSecondaryImage) {
		if (timerButton != null) {
			TimerData timer = AppUtils.getUtils(context).findTimer(event, false);

			if (timer != null) {
				timerButton.setVisibility(View.VISIBLE);
				timerButton.clearColorFilter();
				timerButton.setOnClickListener(new EventButtonListener(this, event, 2));

				if (timer.isUnset()) {
					timerButton.setImageDrawable(AppUtils.getUtils(context).getIconAttr(R.attr.icon_timer_offline));
				} else if (timer.marginBefore == 1)
					timerButton.setImageDrawable(AppUtils.getUtils(context).getIconAttr(R.attr.icon_list_fav));
				else {
					boolean active = false;
					Date now = AppUtils.now();

					// The event counts as running only when now lies strictly between its start
					// and end; a missing start or end means it is not running.
					if (event.start != null && event.start.getTime() < now.getTime() && event.end != null && event.end.getTime() > now.getTime())
						active = true;

					if (active) {
						timerButton.setImageDrawable(AppUtils.getUtils(context).getIconAttr(R.attr.icon_list_timer));
						timerButton.setColorFilter(AppUtils.getUtils(context).getColorAttr(R.attr.colorListIconTimerActive));
					}
					else if (timer.repeat == 1)
						timerButton.setImageDrawable(AppUtils.getUtils(context).getIconAttr(R.attr.icon_list_timer_zap));
					else {
						timerButton.setImageDrawable(AppUtils.getUtils(context).getIconAttr(R.attr.icon_list_timer));
						timerButton.setColorFilter(AppUtils.getUtils(context).getColorAttr(R.attr.colorListIconTimer));
					}
				}

				return true;
			} else
				timerButton.setVisibility(View.GONE);
		}

		return false;
	}

	/**
	 * The button is shown with a movie icon and a click listener when recorded is true, and hidden
	 * otherwise; a null button is ignored.
	 */
	public final void bindMovieButton(ImageButton movieButton, boolean recorded, ProgramEvent event) {
		if (movieButton != null) {
			if (recorded) {
				movieButton.setVisibility(View.VISIBLE);
				movieButton.setImageDrawable(AppUtils.getUtils(context).getIconAttr(R.attr.icon_list_movie));

				movieButton.setOnClickListener(new EventButtonListener(this, event, 1));
			} else
				movieButton.setVisibility(View.GONE);
		}
	}

}
