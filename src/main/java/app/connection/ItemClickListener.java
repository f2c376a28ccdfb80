/*
 * Routes clicks on the main TV fragment's leanback rows to a screen, dialog or background task. It
 * chooses first by the clicked item's type, then by a marker title or label string. EventInfo
 * items open an embedded web view or the purchase screen, and StorageInfo items open a details
 * overlay. ProgramEvent items with marker titles switch screens or swap a row's adapter in place;
 * other ProgramEvents are played after a premium check. IconItem labels drive settings screens,
 * profiles, power, timers, data refresh and PIN dialogs. Much of the state is handed over through
 * static fields on other classes (selected bouquet, search filter, reload flags) that the opened
 * screens read, and longer work goes through the TaskManager queue, bracketed by start and stop
 * notification tasks.
 */
package app.connection;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import app.AppUtils;
import app.StringUtils;
import app.action.BouquetUpdateEvent2;
import app.action.CoverUpdateTask;
import app.action.EpgUpdateTask;
import app.action.LicenseAction;
import app.action.NoopAction;
import app.action.PowerChangeTask;
import app.action.RecordingsUpdateAction;
import app.action.TaskManager;
import app.action.TextAction;
import app.action.TimerUpdateTask;
import app.dialog.PasswordDialog;
import app.dialog.PiconProgressDialog;
import app.dialog.PremiumDialog;
import app.epg.Bouquet;
import app.epg.EventInfo;
import app.epg.IconItem;
import app.epg.ProgramEvent;
import app.epg.StorageInfo;
import app.epg.rows.BouquetRowAdapter;
import app.epg.rows.ChannelIdSet;
import app.player.DialogHelper;
import app.player.PlayerActivity;
import app.tvstore.BillingManager;
import de.zenrotec.dreamepg.AboutActivity;
import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.GuidedStepWizardActivity;
import de.zenrotec.dreamepg.HbbTVActivity;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;
import de.zenrotec.dreamepg.leanback.ChannelListFragment;
import de.zenrotec.dreamepg.leanback.ChannelListFragment2;
import de.zenrotec.dreamepg.settings.SettingsAudioActivity;
import de.zenrotec.dreamepg.settings.SettingsDecoderActivity;
import de.zenrotec.dreamepg.settings.SettingsMoreActivity;
import de.zenrotec.dreamepg.settings.SettingsPiconsActivity;
import de.zenrotec.dreamepg.settings.SettingsRecordActivity;
import de.zenrotec.dreamepg.settings.SettingsTimelineActivity;
import de.zenrotec.dreamepg.settings.SettingsViewActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * One listener serves every row of the fragment; each branch reaches the activity, rows adapter
 * and extra state through the fragment it holds.
 */
public final class ItemClickListener implements OnItemViewClickedListener {
	public final MainFragmentTV fragment;

	public ItemClickListener(MainFragmentTV fragment) {
		super();
		this.fragment = fragment;
	}

	/**
	 * Item types are tested in the order EventInfo, StorageInfo, ProgramEvent, IconItem, and any
	 * other type is ignored; the clicked row is used only for the refresh branch and for the
	 * header name passed to the player.
	 */
	@Override
	public final void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
		Row r = row;

		if (item instanceof EventInfo) {
			EventInfo eventInfo = (EventInfo) item;
			// Without premium, only entries named exactly "ARD Portal" or containing "EPG" open;
			// all others send a BUY intent to the main activity. When not premium, name must be
			// non-null, because contains is called on it.
			if (StringUtils.isPremium() || "ARD Portal".equals(eventInfo.name) || eventInfo.name.contains("EPG")) {
				Activity activity = fragment.getActivity();
				Intent intent = new Intent(activity, HbbTVActivity.class);
				intent.putExtra("hbbtv_url", eventInfo.reference);
				// The two flags travel as the strings "TRUE" and "FALSE", not booleans, so the
				// receiving activity has to compare strings.
				intent.putExtra("hbbtv_html", eventInfo.recurring ? "TRUE" : "FALSE");
				intent.putExtra("hbbtv_exp", eventInfo.active ? "TRUE" : "FALSE");
				fragment.startActivity(intent);
			} else {
				Activity activity = fragment.getActivity();
				Intent intent = new Intent(activity, MainActivityTV.class);
				intent.setAction("BUY");
				fragment.startActivity(intent);
			}
		} else if (item instanceof StorageInfo) {
			StorageInfo storageInfo = (StorageInfo) item;

			// The storage entry is wrapped in a synthetic ProgramEvent (vendor as title, path as
			// folder path, model as primary name when present), and the StorageInfo itself is also
			// passed to the overlay.
			ProgramEvent event = new ProgramEvent();
			event.setTitle(storageInfo.vendor);
			event.folderPath = storageInfo.path;

			if (storageInfo.model != null)
				event.setPrimaryName(storageInfo.model);

			FragmentNavigator.getInstance().showDetailsOverlayFull(fragment.getActivity(), R.id.main_frame, event, true,
					false, false, false, false, storageInfo, false, true);
		} else if (item instanceof ProgramEvent) {
			final ProgramEvent event = (ProgramEvent) item;
			// Titles ending in '#' are control entries, not programs. Any new marker must be
			// tested before the final else, or it is treated as a playable entry.
			if ("TIMELINE#".equals(event.getTitle())) {
				// The bouquet name arrives in shortDescription with "#quote#" in place of an
				// apostrophe, e.g. "Kid#quote#s" becomes "Kid's". The lookup may yield null when
				// no bouquet matches.
				DreamTimelineTVView.selectedBouquet = AppUtils.getInstance(fragment.getActivity())
						.getBouquetByName(event.shortDescription.replace("#quote#", "'"));

				AppUtils.log("Selected bouqet " + DreamTimelineTVView.selectedBouquet, false, false, false);
				// The reload flag and the weak activity reference are set before the timeline
				// starts. The timeline can then reload for the new bouquet and reach this activity
				// without keeping it alive.
				DreamTimelineTVView.reloadPending = true;
				AppUtils.getInstance(fragment.getActivity()).activityRef = new WeakReference<>(fragment.getActivity());
				Activity activity = fragment.getActivity();
				Intent intent = new Intent(activity, TimelineActivity.class);
				fragment.getActivity().startActivity(intent);
			} else if ("CHANNELLIST#".equals(event.getTitle())) {
				DreamTimelineTVView.selectedBouquet = AppUtils.getInstance(fragment.getActivity())
						.getBouquetByName(event.shortDescription.replace("#quote#", "'"));
				// These two resets make the channel list rebuild and start from the top instead of
				// restoring the old scroll position; the bouquet name passed is null when no
				// bouquet was found.
				ChannelListFragment.needsUpdate = true;
				ChannelListFragment.savedPosition = null;
				FragmentNavigator.getInstance().showChannelListByName(fragment.getActivity(),
						fragment.getActivity().findViewById(R.id.main_frame).getId(),
						DreamTimelineTVView.selectedBouquet == null ? null : DreamTimelineTVView.selectedBouquet.bouquetName, false,
						false, false, true);
			} else if ("REFRESH#".equals(event.getTitle())) {
				// Names carry the current epoch milliseconds so that each notification task gets a
				// distinct name.
				TaskManager.getInstance(fragment.getActivity()).addTask(
						new TextAction("Start Notification " + new Date().getTime(), 4,
								fragment.getActivity().getString(R.string.update_recordings)));
				String folderPath = event.folderPath;
				String displayPath = event.getFolderPathSlashed();
				// An empty folder path means "refresh everything". Both values become null, so
				// null is recorded as refreshing and the all-recordings update is queued instead
				// of a single-folder one.
				if (folderPath != null && folderPath.length() == 0) {
					folderPath = null;
					displayPath = null;
				}
				// The clicked row must be a ListRow backed by a ChannelIdSet; any other row throws
				// ClassCastException here.
				ChannelIdSet ats = (ChannelIdSet) ((ListRow) r).getAdapter();
				ChannelIdSet.refreshingFolders.add(displayPath);
				// After the folder is marked as refreshing, only positions 0 and 1 of the row are
				// rebound.
				ats.notifyItemRangeChanged(0, 2);

				if (folderPath == null)
					TaskManager.getInstance(fragment.getActivity()).addTask(
							new RecordingsUpdateAction("Movie Update All", 4, null, true));
				else
					TaskManager.getInstance(fragment.getActivity()).addTask(
							new RecordingsUpdateAction(4, "Movie Update", folderPath, false, true));

				TaskManager.getInstance(fragment.getActivity())
						.addTask(new NoopAction("Stop Notification " + new Date().getTime(), 4));
			} else if ("LIST#".equals(event.getTitle())) {
				// The saved list position is dropped only when the filter changes, so reopening
				// the same list keeps its place; folderPath must be non-null here.
				if (!event.folderPath.equals(ChannelListFragment2.searchFilter)) {
					ChannelListFragment2.lastPosition = null;
				}
				ChannelListFragment2.searchFilter = event.folderPath;
				FragmentNavigator.getInstance().showMovieList(fragment.getActivity(),
						fragment.getActivity().findViewById(R.id.main_frame).getId());
			} else if ("FOLDER_SUBDIR#".equals(event.getTitle())) {
				// A directory, identified by the event's service ref, needs a PIN when it is in
				// the protected set and in neither read of the unlocked set.
				Set<String> protectedDirs = androidx.mediarouter.media.c_2.copyStringSet(AppPreferences.getInstance(), "protected_dirs");
				Set<String> unlockedDirs = androidx.mediarouter.media.c_2.copyStringSet(AppPreferences.getInstance(), "unlocked_dirs");

				// Check if needs pin
				boolean needsPin = protectedDirs.contains(event.getServiceRef()) && !unlockedDirs.contains(event.getServiceRef())
						&& !androidx.mediarouter.media.c_2.copyStringSet(AppPreferences.getInstance(), "unlocked_dirs").contains(event.getServiceRef());

				if (needsPin) {
					// The path is remembered on the fragment, because the dialog itself receives
					// only the activity and the PIN mode.
					fragment.pendingPath = event.getServiceRef();

					PasswordDialog alert = new PasswordDialog();
					alert.mode = 2;
					// pinPosition tells the dialog which unlock it serves; this listener uses 1
					// for settings, 2 for BQT_, 3 for BQR_, 4 for LOCATION_ and 5 for folders.
					alert.pinPosition = 5;
					alert.activity = fragment.getActivity();
					try {
						// Any exception while showing the dialog is swallowed, and the click then
						// has no visible effect.
						alert.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
					} catch (Exception e) {
					}
				} else {
					ChannelListFragment2.searchFilter = event.getServiceRef();
					fragment.displayedLocations.add(event.getServiceRef());
					// The selected row is replaced in place: a new adapter for the subdirectory
					// reuses the old presenter, the old row is removed, and the new row is
					// inserted at the same index, so row order is kept. This assumes the selected
					// position is the clicked row.
					int itemPosition = fragment.getSelectedPosition();
					ListRow currentRow = (ListRow) fragment.rowsAdapter.get(itemPosition);
					ChannelIdSet adapter = (ChannelIdSet) currentRow.getAdapter();
					ChannelIdSet newAdapter = new ChannelIdSet(adapter.presenter, event.getServiceRef(), fragment.getActivity(), true);
					fragment.rowsAdapter.remove(currentRow);
					// The header object is reused, and its description is switched to the folder
					// path of the new directory before the row is re-added.
					currentRow.getHeaderItem().setDescription(ListingHelper.getInstance().getFolderPath(fragment.getActivity(), event.getServiceRef()));
					fragment.rowsAdapter.add(itemPosition, new ListRow(currentRow.getHeaderItem(), newAdapter));
				}
			} else if ("FOLDER_MENU#".equals(event.getTitle())) {
				// Unlike the subdirectory and back entries, this one filters by folderPath and
				// leaves the header description unchanged.
				ChannelListFragment2.searchFilter = event.folderPath;
				int itemPosition = fragment.getSelectedPosition();
				ListRow currentRow = (ListRow) fragment.rowsAdapter.get(itemPosition);
				ChannelIdSet adapter = (ChannelIdSet) currentRow.getAdapter();
				ChannelIdSet newAdapter = new ChannelIdSet(adapter.presenter, event.folderPath, fragment.getActivity(), true);
				fragment.rowsAdapter.remove(currentRow);
				fragment.rowsAdapter.add(itemPosition, new ListRow(currentRow.getHeaderItem(), newAdapter));
			} else if ("FOLDER_BACK#".equals(event.getTitle())) {
				ChannelListFragment2.searchFilter = event.getServiceRef();
				int itemPosition = fragment.getSelectedPosition();
				ListRow currentRow = (ListRow) fragment.rowsAdapter.get(itemPosition);
				ChannelIdSet adapter = (ChannelIdSet) currentRow.getAdapter();
				ChannelIdSet newAdapter = new ChannelIdSet(adapter.presenter, event.getServiceRef(), fragment.getActivity(), true);
				fragment.rowsAdapter.remove(currentRow);
				currentRow.getHeaderItem().setDescription(ListingHelper.getInstance().getFolderPath(fragment.getActivity(), event.getServiceRef()));
				fragment.rowsAdapter.add(itemPosition, new ListRow(currentRow.getHeaderItem(), newAdapter));
			} else if ("FOLDER_CLOSE#".equals(event.getTitle())) {
				// Same in-place swap as FOLDER_MENU#, driven by folderPath and keeping the old
				// header description.
				ChannelListFragment2.searchFilter = event.folderPath;
				int itemPosition = fragment.getSelectedPosition();
				ListRow currentRow = (ListRow) fragment.rowsAdapter.get(itemPosition);
				ChannelIdSet adapter = (ChannelIdSet) currentRow.getAdapter();
				ChannelIdSet newAdapter = new ChannelIdSet(adapter.presenter, event.folderPath, fragment.getActivity(), true);
				fragment.rowsAdapter.remove(currentRow);
				fragment.rowsAdapter.add(itemPosition, new ListRow(currentRow.getHeaderItem(), newAdapter));
			} else {
				// Without premium only entries from the free lists may be played
				boolean isPurchased = StringUtils.isPremium();
				// A recording counts as free when its subtitle is in ChannelIdSet.ids; a channel
				// counts as free when its service ref is in BouquetRowAdapter.rowAdapters.
				if (!isPurchased) {
					if (event.hasFolderPath()) {
						isPurchased = ChannelIdSet.ids.contains(event.subtitle);
					} else {
						isPurchased = BouquetRowAdapter.rowAdapters.contains(event.getServiceRef());
					}
				}

				if (!isPurchased) {
					Activity activity = fragment.getActivity();
					Intent intent = new Intent(activity, MainActivityTV.class);
					intent.setAction("BUY");
					fragment.startActivity(intent);
				} else {

					// The filter is the subtitle cut after its last slash, e.g.
					// "/media/hdd/movie/a.ts" gives "/media/hdd/movie/". A folderPath containing a
					// slash overrides it without the trailing slash, e.g. "/media/hdd/movie/x"
					// gives "/media/hdd/movie".
					String searchQuery2 = event.subtitle;
					if (searchQuery2 != null && searchQuery2.contains("/")) {
						searchQuery2 = searchQuery2.substring(0, searchQuery2.lastIndexOf("/") + 1);
					}
					if (event.folderPath != null && event.folderPath.contains("/")) {
						searchQuery2 = event.folderPath.substring(0, event.folderPath.lastIndexOf("/"));
					}

					ChannelListFragment2.searchFilter = searchQuery2;

					// Recordings go to the details overlay (without the play flag) and stop here
					// when the "movie_direct" check returns true.
					if (event.hasFolderPath() && androidx.mediarouter.media.c_2.r(fragment, "movie_direct", true)) {
						FragmentNavigator.getInstance().showDetailsOverlay(fragment.getActivity(), R.id.main_frame, event, true,
								false, false, false);

						return;
					}

					// Choose between the internal player overlay and an external player
					String decoder = TVVideoActivity.resolvePlayer(fragment.getActivity(), event);
					String globalPlayer = AppPreferences.init(fragment.getActivity()).getStringWithDefault("global_player", null);
					// The direct player path is taken when no decoder was resolved, the decoder is
					// SOFTWARE or EXO, or a non-empty global player other than Internal or EXO is
					// set. With any other decoder and no global player, the overlay path below is
					// taken.
					if (decoder == null || decoder.equals("SOFTWARE") || decoder.equals("EXO")
							|| (globalPlayer != null && globalPlayer.length() > 0 && !"Internal".equals(globalPlayer) && !"EXO".equals(globalPlayer))) {
						// The clicked row must have a header item, since its name is passed as the
						// list name.
						TVVideoActivity.playWithDecoder(fragment.getActivity(), event, r.getHeaderItem().getName(), decoder);
					} else {
						TVVideoActivity.currentChannel = event;
						// Unlike the marker branches, this lookup uses shortDescription without
						// the "#quote#" replacement. The current service ref becomes null when no
						// bouquet matches, otherwise the bouquet's string form.
						DreamTimelineTVView.selectedBouquet = AppUtils.getInstance(fragment.getActivity())
								.getBouquetByName(event.shortDescription);
						TVVideoActivity.currentServiceRef = DreamTimelineTVView.selectedBouquet == null ? null
								: DreamTimelineTVView.selectedBouquet.toString();

						FragmentNavigator.getInstance().showDetailsOverlay(fragment.getActivity(), R.id.main_frame, event, true,
								true, false, false);
					}
				}
			}
		} else if (item instanceof IconItem) {
			IconItem iconItem = (IconItem) item;
			// Most labels are matched exactly. The prefix labels at the end are matched on the
			// upper-cased label and guard against a null label.
			if ("ABOUT".equals(iconItem.label)) {
				Activity activity = fragment.getActivity();
				Intent intent = new Intent(activity, AboutActivity.class);
				fragment.startActivity(intent);
			} else if ("NEWPROFILE".equals(iconItem.label)) {
				// Without premium, the buy dialog is shown and the method returns before any
				// profile is created.
				if (!StringUtils.isPremium()) {
					PremiumDialog alert = new PremiumDialog();
					alert.activity = fragment.getActivity();
					try {
						alert.show(fragment.getFragmentManager(), "fragment_buy_dialog");
					} catch (Exception e) {
					}
					return;
				}

				// The guidedstep_workaround flag is set before the wizard opens here, as in the
				// data policy and setup wizard branches.
				AppPreferences.init(fragment.getActivity()).setBoolean("guidedstep_workaround", true);
				Activity activity = fragment.getActivity();
				Intent intent = new Intent(activity, GuidedStepWizardActivity.class);
				intent.putExtra("profilemode", true);
				intent.putExtra("new", true);
				// createProfile runs while the intent is built, so the new profile exists before
				// the wizard starts and its id is passed in.
				intent.putExtra("profileid", AppPreferences.init(fragment.getActivity()).createProfile());
				fragment.startActivity(intent);

			} else if ("PROFILE".equals(iconItem.label)) {
				// Pending tasks are cancelled before the profile switches, and the recordings
				// update is added after the cancel so that it survives. The activity restart comes
				// last, once state is reset.
				TaskManager.getInstance(fragment.getActivity()).cancelAll();
				AppPreferences.init(fragment.getActivity()).setActiveProfileByName(iconItem.key);
				AppUtils.getInstance(fragment.getActivity()).showToast(fragment.getActivity(), Toast.LENGTH_LONG, R.color.tv_brand_blue_darker, fragment.getString(R.string.profile_selected) + " " + iconItem.key);
				AppUtils.getInstance(fragment.getActivity()).setDataChanged(true);
				TaskManager.getInstance(fragment.getActivity()).addTask(
						new RecordingsUpdateAction(4, "Movie Update", "", true, true));
				AppUtils.getInstance(fragment.getActivity()).resetState();
				MainFragmentTV.lastRefreshTime = null;
				AppUtils.restartActivity(fragment.getActivity(), MainActivityTV.class);
			} else if ("EDITPROFILE".equals(iconItem.label)) {
				MainFragmentTV.showEditProfileDialog(fragment);
			} else if ("DELETEPROFILE".equals(iconItem.label)) {
				MainFragmentTV.showDeleteProfileDialog(fragment);
			} else if ("PIP_OFF".equals(iconItem.label)) {
				// The flag is cleared before updatePipRow, so the rebuilt row already shows
				// picture-in-picture as off.
				PlayerActivity.inPictureInPicture = false;
				fragment.updatePipRow();
				AppUtils.getInstance(fragment.getActivity()).sendPipBroadcast(null, "STOP_PIP");
			} else if ("PIP_FULL".equals(iconItem.label)) {
				// The FULL stop broadcast is sent first. This thread then waits 1000 ms before the
				// video activity starts, and an interrupt only cuts the wait short.
				AppUtils.getInstance(fragment.getActivity()).sendPipBroadcast("FULL", "STOP_PIP");
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				Activity activity = fragment.getActivity();
				Intent intent = new Intent(activity, TVVideoActivity.class);
				fragment.getActivity().startActivity(intent);
			} else if ("POWERON".equals(iconItem.label)) {
				// Start power on task
				TaskManager.getInstance(fragment.getActivity()).addTask(new PowerChangeTask(0));
			} else if ("POWEROFF".equals(iconItem.label)) {
				// Standby needs confirmation; DialogActionListener receives this listener and
				// handles the yes and no buttons.
				String message = fragment.getResources().getString(R.string.power_really_msg) + " "
						+ fragment.getString(R.string.powerstate_standby_values_4);
				DialogHelper.showWithTexts(fragment.getActivity(), fragment.getResources().getString(R.string.power_really_title),
						message, fragment.getResources().getString(R.string.yes), null, fragment.getResources().getString(R.string.no),
						new DialogActionListener(this));
			} else if ("TIMERLIST_ACTIVE".equals(iconItem.label)) {
				// The timer refresh is queued only when the "refresh_timer" check returns true.
				// The list mode is 0 for active, 1 for finished and 2 for disabled timers.
				if (androidx.mediarouter.media.c_2.r(fragment, "refresh_timer", true)) {
					TaskManager.getInstance(fragment.getActivity())
							.addTask(new TimerUpdateTask(3, false, true));
				}

				FragmentNavigator.getInstance().showTimerList(R.id.main_frame, fragment.getActivity(), 0);
			} else if ("TIMERLIST_FINISHED".equals(iconItem.label)) {
				FragmentNavigator.getInstance().showTimerList(R.id.main_frame, fragment.getActivity(), 1);
			} else if ("TIMERLIST_DISABLED".equals(iconItem.label)) {
				FragmentNavigator.getInstance().showTimerList(R.id.main_frame, fragment.getActivity(), 2);
			} else if ("STANDBY".equals(iconItem.label)) {
				// Start standby task
				TaskManager.getInstance(fragment.getActivity())
						.addTask(new PowerChangeTask(1));
			} else if ("WOL".equals(iconItem.label)) {
				// Names and keys are parallel lists, and ListSelectListener maps the chosen index
				// to a key. With one profile, its key is parsed directly: an empty list throws
				// IndexOutOfBoundsException, and a non-numeric key throws NumberFormatException.
				ArrayList<String> s = AppPreferences.init(fragment.getActivity()).getProfileNames();
				final ArrayList<String> ids = AppPreferences.init(fragment.getActivity()).getProfileKeys();
				if (s.size() > 1) {
					String title = fragment.getResources().getString(R.string.wol_title);
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(fragment.getActivity(),
							R.style.Theme_ZenroTec_Leanback_AlertDialog_Player);
					alertDialog.setTitle(title)
							.setItems(s.toArray(new CharSequence[s.size()]), new ListSelectListener(this, ids));
					try {
						alertDialog.create().show();
					} catch (Exception e) {

					}
				} else {
					fragment.wakeOnLan(Integer.parseInt(ids.get(0)));
				}
			} else if ("SETTINGS_MORE".equals(iconItem.label)) {
				Activity activity = fragment.getActivity();
				Intent intent = new Intent(activity, SettingsMoreActivity.class);

				fragment.getActivity().startActivity(intent);
			} else if ("SETTINGS_VIEW".equals(iconItem.label)) {
				Activity activity = fragment.getActivity();
				Intent intent = new Intent(activity, SettingsViewActivity.class);

				fragment.getActivity().startActivity(intent);
			} else if ("TIMELINE_SETTINGS".equals(iconItem.label)) {
				Activity activity = fragment.getActivity();
				Intent intent = new Intent(activity, SettingsTimelineActivity.class);

				fragment.getActivity().startActivity(intent);
			} else if ("SETTINGS_LICENSE".equals(iconItem.label)) {
				MainFragmentTV.showLicenses(fragment.getActivity());
			} else if ("SETTINGS_CHANGELOG".equals(iconItem.label)) {
				MainFragmentTV.showChangelog(fragment);
			} else if ("DATAPOLICY".equals(iconItem.label)) {
				AppPreferences.init(fragment.getActivity()).setBoolean("guidedstep_workaround", true);
				Activity activity = fragment.getActivity();
				Intent intent = new Intent(activity, GuidedStepWizardActivity.class);
				intent.putExtra("datapolicy", true);
				AppUtils.getInstance(fragment.getActivity());
				// avoidback is true until consent is recorded. Which preference key is checked
				// depends on AppUtils.isArdRelease.
				intent.putExtra("avoidback",
						!AppPreferences.init(fragment.getActivity())
								.getBoolean2(AppUtils.isArdRelease
										? "data_policy_consent" : "data_policy_checked", false));

				fragment.startActivity(intent);
			} else if ("REFRESH_DATA".equals(iconItem.label)) {
				// Queue order for a full reload: cancel everything, bouquet update, recordings
				// update, optional cover update, one EPG task per bouquet, then the stop
				// notification. Each group is preceded by its own start notification.
				MainFragmentTV.lastRefreshTime = null;
				TaskManager.getInstance(fragment.getActivity()).cancelAll();
				TaskManager.getInstance(fragment.getActivity()).addTask(
						new TextAction("Start Notification " + new Date().getTime(), 5,
								fragment.getActivity().getString(R.string.update_bq)));
				TaskManager.getInstance(fragment.getActivity())
						.addTask(new BouquetUpdateEvent2("Bouquets Update", 4, false));
				TaskManager.getInstance(fragment.getActivity()).addTask(
						new TextAction("Start Notification " + new Date().getTime(), 5,
								fragment.getActivity().getString(R.string.update_recordings)));

				TaskManager.getInstance(fragment.getActivity()).addTask(
						new RecordingsUpdateAction(4, "Movie Update", "", true, true));

				if (AppPreferences.init(fragment.getActivity()).getBoolean2("show_cover_tv", false)) {
					TaskManager.getInstance(fragment.getActivity()).addTask(new CoverUpdateTask(4));
				}

				List<Bouquet> bqs = AppUtils.getInstance(fragment.getActivity()).getBouquets();

				TaskManager.getInstance(fragment.getActivity()).addTask(
						new TextAction("Start Notification " + new Date().getTime(), 5,
								fragment.getActivity().getString(R.string.update_channels)));

				for (Bouquet b : bqs) {
					// The bouquet whose id is "ALL", compared case-insensitively, gets no EPG
					// task.
					if (!"ALL".equalsIgnoreCase(b.bouquetId))
						TaskManager.getInstance(fragment.getActivity()).addTask(
								new EpgUpdateTask("Event update bq " + b.getTitle(), 8, b));
				}

				TaskManager.getInstance(fragment.getActivity())
						.addTask(new NoopAction("Stop Notification " + new Date().getTime(), 5));
				AppUtils.getInstance(fragment.getActivity()).showToast(fragment.getActivity(), Toast.LENGTH_LONG, R.color.tv_brand_blue_darker,
						fragment.getString(R.string.autoupdate_start_msg));


			} else if ("SETTINGS_WIZARD".equals(iconItem.label)) {
				AppPreferences.init(fragment.getActivity()).setBoolean("guidedstep_workaround", true);
				Activity activity = fragment.getActivity();
				Intent intent = new Intent(activity, GuidedStepWizardActivity.class);
				fragment.startActivity(intent);
			} else if ("SETTINGS_DECODER".equals(iconItem.label)) {
				Activity activity = fragment.getActivity();
				Intent intent = new Intent(activity, SettingsDecoderActivity.class);

				fragment.getActivity().startActivity(intent);
			} else if ("SETTINGS_RECORD".equals(iconItem.label)) {
				Activity activity = fragment.getActivity();
				Intent intent = new Intent(activity, SettingsRecordActivity.class);

				fragment.getActivity().startActivity(intent);
			} else if ("UNLOCK_SETTINGS".equals(iconItem.label)) {
				PasswordDialog alert = new PasswordDialog();
				// The dialog's PIN buffer is cleared before use, as in the other unlock branches.
				alert.enteredPins.clear();
				alert.mode = 2;
				alert.pinPosition = 1;
				alert.setActivity(fragment.getActivity());

				try {
					alert.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
				} catch (Exception e) {

				}
			} else if ("SETTINGS_AUDIO".equals(iconItem.getLabel())) {
				Activity activity = fragment.getActivity();
				Intent intent = new Intent(activity, SettingsAudioActivity.class);

				fragment.getActivity().startActivity(intent);
			} else if ("SETTINGS_BQ".equals(iconItem.getLabel())) {
				MainFragmentTV.openBouquetSettings(fragment);
			} else if ("SETTINGS_BQ_LIVE".equals(iconItem.getLabel())) {
				MainFragmentTV.openLiveChannelSettings(fragment);
			} else if ("SETTINGS_SLEEPTIMER".equals(iconItem.getLabel())) {
				MainFragmentTV.openSleepTimerSettings(fragment);
			} else if ("SETTINGS_LOGIN".equals(iconItem.getLabel())) {
				MainFragmentTV.openPasswordSettings(fragment);
			} else if ("RESTORE_PURCHASES".equals(iconItem.getLabel())) {
				// If the progress dialog cannot be created or shown, pdialog may stay null or
				// unshown, and it is still handed to the delayed task below.
				PiconProgressDialog pdialog = null;
				try {
					pdialog = new PiconProgressDialog(fragment.getActivity(),
							R.style.Theme_ZenroTec_Leanback_AlertDialog);
					pdialog.setTitle(fragment.getActivity().getString(R.string.please_wait));
					pdialog.setMessage(fragment.getActivity().getString(R.string.menu_restore_purchases));
					pdialog.setIndeterminate(true);
					pdialog.setProgressStyle(1);
					pdialog.setCancelable(false);
					pdialog.show();
				} catch (Exception e) {

				}
				try {
					BillingManager.getInstance(fragment.getActivity()).connect();
					// "mm" formats the minute of the hour, e.g. 14:07 gives "07". The restore runs
					// only when that differs from the stored value, so a second tap at 14:07 or at
					// 15:07 only reconnects and schedules the dialog close.
					SimpleDateFormat df = new SimpleDateFormat("mm");

					if (!AppPreferences.init(fragment.getActivity()).getStringWithDefault("last_restore_purchase", "")
							.equals(df.format(new Date()))) {
						AppPreferences.init(fragment.getActivity()).setString("last_restore_purchase", df.format(new Date()));
						// The same preference flag is read twice and passed as the last two
						// arguments; the purchase state comes from ListingHelper.
						TaskManager.getInstance(fragment.getActivity()).addTask(new LicenseAction("LC",
								3, "R_" + MainActivityTV.DEFAULT_TIMEOUT_COPY, AppUtils.getInstance(fragment.getActivity()).getDeviceInfo(), ListingHelper.getInstance().isPurchased(),
								AppPreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false),
								AppPreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false)));
						BillingManager.getInstance(fragment.getActivity()).restorePurchases();
					}
					final PiconProgressDialog d = pdialog;
					// The Handler uses the calling thread's looper. After 10000 ms UiActivityTask
					// runs with this listener and the dialog, which may be null.
					new Handler().postDelayed(new UiActivityTask(this, d), 10000);
				} catch (Exception e1) {
				}
			} else if ("BUY_PREMIUM".equals(iconItem.getLabel())) {
				// Billing connects before the buy dialog appears, so it can start while the dialog
				// is shown.
				BillingManager.getInstance(fragment.getActivity()).connect();

				PremiumDialog alert = new PremiumDialog();
				alert.setActivity(fragment.getActivity());
				try {
					alert.show(fragment.getFragmentManager(), "fragment_buy_dialog");
				} catch (Exception e) {
				}
			} else if ("SETTINGS_PICON".equals(iconItem.getLabel())) {
				Activity activity = fragment.getActivity();
				Intent intent = new Intent(activity, SettingsPiconsActivity.class);

				fragment.getActivity().startActivity(intent);
			} else if (iconItem.getLabel() != null && iconItem.getLabel().toUpperCase().startsWith("UNLOCK_BQT_")) {

				// The item is stored on the fragment before the PIN dialog opens, so it can be
				// acted on once the PIN is entered.
				MainFragmentTV.setPendingItem(fragment, iconItem);

				PasswordDialog alert = new PasswordDialog();
				alert.enteredPins.clear();
				alert.mode = 2;
				alert.pinPosition = 2;
				alert.setActivity(fragment.getActivity());

				try {
					alert.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
				} catch (Exception e) {

				}
			} else if (iconItem.getLabel() != null && iconItem.getLabel().toUpperCase().startsWith("UNLOCK_BQR_")) {

				MainFragmentTV.setPendingItem(fragment, iconItem);

				PasswordDialog alert = new PasswordDialog();
				alert.enteredPins.clear();
				alert.mode = 2;
				alert.pinPosition = 3;
				alert.setActivity(fragment.getActivity());

				try {
					alert.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
				} catch (Exception e) {

				}
			} else if (iconItem.getLabel() != null && iconItem.getLabel().toUpperCase().startsWith("UNLOCK_LOCATION_")) {

				MainFragmentTV.setPendingItem(fragment, iconItem);

				PasswordDialog alert = new PasswordDialog();
				alert.enteredPins.clear();
				alert.mode = 2;
				alert.pinPosition = 4;
				alert.setActivity(fragment.getActivity());

				try {
					alert.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
				} catch (Exception e) {

				}
			} else if (iconItem.getLabel() != null && iconItem.getLabel().toUpperCase().startsWith("BQT_")) {

				// Labels without the UNLOCK_ prefix go straight to the fragment with false,
				// skipping the PIN dialog.
				fragment.addBouquetRowIfPresent(iconItem, false);
			} else if (iconItem.getLabel() != null && iconItem.getLabel().toUpperCase().startsWith("BQR_")) {

				fragment.addBouquetRow(iconItem, false);
			} else if (iconItem.getLabel() != null && iconItem.getLabel().toUpperCase().startsWith("LOCATION_")) {

				// LOCATION_ labels unlock the location row directly, without the PIN step used for
				// UNLOCK_LOCATION_.
				fragment.unlockLocationRow(iconItem, false);

			}
		}
	}
}
