/*
 * Keeps one shared navigator that adds and removes the app's list, guide and details fragments on
 * an Activity's fragment manager, each under its own fixed tag. Every show method reuses a
 * fragment instance held in a static field of that fragment's class, copies its options into it
 * and adds it to the given container. Each remove method takes out the fragment and its rows
 * fragment together and nulls the matching field. Static flags record which screens are up, and
 * removeDetailsOverlay reads them to return to the screen that was open. Show methods for screens
 * that replace each other remove the others first.
 */
package app.connection;

import android.app.Activity;
import android.app.FragmentTransaction;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.leanback.AlphabetFragment;
import de.zenrotec.dreamepg.leanback.AlphabetFragmentTV;
import de.zenrotec.dreamepg.leanback.ChannelEpgFragment;
import de.zenrotec.dreamepg.leanback.ChannelListFragment;
import de.zenrotec.dreamepg.leanback.ChannelListFragment2;
import de.zenrotec.dreamepg.leanback.LocationListFragment;
import de.zenrotec.dreamepg.leanback.MainBouquetsFragment;
import de.zenrotec.dreamepg.leanback.TimerListFragment;
import de.zenrotec.dreamepg.leanback.VideoDetailsFragment;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import app.epg.Bouquet;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.epg.StorageInfo;
import app.tasks.ChannelData;
import app.AppUtils;
import app.StringUtils;

import java.lang.ref.WeakReference;

public final class FragmentNavigator {

	/**
	 * Bouquet reference that cachedSource was built from, compared with equals to decide whether
	 * to rebuild.
	 */
	public String cachedSourceKey;

	public ChannelData cachedSource;

	public static FragmentNavigator instance;

	/**
	 * Creates the navigator on first call and returns the same object after that; creation is not
	 * synchronized.
	 */
	public static FragmentNavigator getInstance() {
		if (instance == null)
			instance = new FragmentNavigator();

		return instance;
	}

	/**
	 * Each remove method below clears its flag, and show methods set the flags of the screens they
	 * add; isAnyListShown ORs all ten, and removeDetailsOverlay reads three of them.
	 */
	public static boolean letterListActive;
	public static boolean movieListActive;
	public static boolean locationListActive;
	public static boolean bouquetListActive;
	public static boolean timerListActive;
	public static boolean channelListActive;
	public static boolean detailsOverlayActive;
	public static boolean channelEpgActive;
	public static boolean channelLetterListActive;
	public static boolean mainScreenActive;

	/**
	 * Fragment currently added for each screen, or null once its remove method has run; remove
	 * methods test this before touching the fragment manager.
	 */
	public VideoDetailsFragment detailsOverlay;
	public ChannelListFragment channelList;
	public ChannelEpgFragment channelEpg;
	public MainBouquetsFragment bouquetList;
	public ChannelListFragment2 movieList;
	public LocationListFragment locationList;
	public AlphabetFragment letterList;
	public TimerListFragment timerList;
	public AlphabetFragmentTV channelLetterList;

	/**
	 * Rebuilds only when sref is non-null and there is no cache yet or the key differs. Example:
	 * "A" builds, "A" again returns the same object, "B" rebuilds, then null returns B's data
	 * unchanged; null with no cache returns null.
	 */
	public ChannelData getCachedSource(Activity act, String sref) {
		if (cachedSource == null && sref != null
				|| (sref != null && !sref.equals(cachedSourceKey))) {
			cachedSource = new ChannelData(act, AppUtils.getInstance(act).getBouquet(sref));
			cachedSourceKey = sref;
		}

		return cachedSource;
	}

	/**
	 * True when any screen flag is set, including mainScreenActive, which no method here changes.
	 */
	public static boolean isAnyListShown() {
		return mainScreenActive || detailsOverlayActive || channelListActive || movieListActive || locationListActive
				|| bouquetListActive || timerListActive || letterListActive || channelLetterListActive
				|| channelEpgActive;
	}

	/**
	 * Stores the selected row position in the static lastPosition, or null when there is no rows
	 * fragment, then reloads the existing list in place or adds a new one when none is held.
	 */
	public void restoreMovieList(Activity act, int containerId, boolean saveSelection) {
		if (saveSelection && movieList != null)
			ChannelListFragment2.lastPosition = (movieList.getRowsFragment() != null) ? movieList.getRowsFragment()
					.getSelectedPosition() : null;
		if (movieList != null)
			movieList.reloadRows(true);
		else
			showMovieList(act, containerId);
	}

	public void removeBouquetList(Activity act) {
		try {
			// Acts only while a fragment is still registered under the tag, so a repeat call skips
			// the transaction. The rows fragment is removed in the same transaction as its parent.
			if (bouquetList != null && act.getFragmentManager().findFragmentByTag("BouquetList") != null) {
				FragmentTransaction ft = act.getFragmentManager().beginTransaction();
				ft.remove(bouquetList.getRowsFragment());
				ft.remove(bouquetList);
				ft.commit();
			}
		} catch (Exception e) { }
		// Runs even when the transaction threw, because the exception is ignored, so the field and
		// flag always end up cleared.
		bouquetList = null;
		bouquetListActive = false;
	}

	public void removeChannelEpg(Activity act) {
		try {
			if (channelEpg != null && act.getFragmentManager().findFragmentByTag("ChannelEPG") != null) {
				FragmentTransaction ft = act.getFragmentManager().beginTransaction();
				ft.remove(channelEpg.getRowsFragment());
				ft.remove(channelEpg);
				ft.commit();
			}
		} catch (Exception e) {
			AppUtils.logError("Exception in removeChannelEPG", e);
		}
		channelEpg = null;
		channelEpgActive = false;
	}

	public void removeChannelLetterList(Activity act) {
		try {
			// Same tag check and paired removal as the other remove methods; failures are ignored
			// here without logging.
			if (channelLetterList != null && act.getFragmentManager().findFragmentByTag("ChannelLetterList") != null) {
				FragmentTransaction ft = act.getFragmentManager().beginTransaction();
				ft.remove(channelLetterList.getRowsFragment());
				ft.remove(channelLetterList);
				ft.commit();
			}
		} catch (Exception e) { }
		channelLetterList = null;
		channelLetterListActive = false;
	}

	public void removeChannelList(Activity act) {
		try {
			// Unlike most remove methods, this one logs an exception before clearing the field and
			// flag.
			if (channelList != null && act.getFragmentManager().findFragmentByTag("ChannelList") != null) {
				FragmentTransaction ft = act.getFragmentManager().beginTransaction();
				ft.remove(channelList.getRowsFragment());
				ft.remove(channelList);
				ft.commit();
			}
		} catch (Exception e) {
			AppUtils.logError("Exception in removeChannelList", e);
		}
		channelList = null;
		channelListActive = false;
	}

	/**
	 * Takes out the details overlay, then returns focus to the list that was under it, checked in
	 * order: channel list, channel guide, timer list.
	 */
	public void removeDetailsOverlay(Activity act, int containerId) {
		try {
			if (detailsOverlay != null && act.getFragmentManager().findFragmentByTag("detailsOverlayTV") != null) {
				FragmentTransaction ft = act.getFragmentManager().beginTransaction();
				ft.remove(detailsOverlay.getRowsFragment());
				ft.remove(detailsOverlay);
				ft.commit();
				// commit only schedules the transaction, so onStop is called on the fragment
				// before the removal is carried out.
				detailsOverlay.onStop();
			}
			detailsOverlay = null;
			detailsOverlayActive = false;
			// channelListActive and channelEpgActive are still true here, so these calls take
			// their already-active branch and only request row focus or reset focus rather than
			// adding a fragment.
			if (channelListActive)
				this.showChannelList(act, containerId, true, TVVideoActivity.currentServiceRef, false, false, false,
						false, TVVideoActivity.currentChannel);
			else if (channelEpgActive)
				this.showChannelEpg(act, containerId, true, null, ChannelEpgFragment.currentChannel, false);
			else if (timerListActive) {
				// Flag is cleared, then showTimerList sets it again and adds the timer list using
				// the listType kept from before.
				timerListActive = false;
				this.showTimerList(containerId, act, TimerListFragment.listType);
			}

			// Restores the themed main background on the browse view when that view exists in the
			// layout.
			if (act.findViewById(R.id.main_browse_fragment) != null)
				act.findViewById(R.id.main_browse_fragment).setBackgroundColor(
						AppUtils.getInstance(act).getThemeColor(R.attr.main_background));
		} catch (Exception e) {
			AppUtils.logError("DetailsFragment: Error in remove", e);
		}
	}

	public void removeLetterList(Activity act) {
		try {
			if (letterList != null && act.getFragmentManager().findFragmentByTag("LetterList") != null) {
				FragmentTransaction ft = act.getFragmentManager().beginTransaction();
				ft.remove(letterList.getRowsFragment());
				ft.remove(letterList);
				ft.commit();
			}
		} catch (Exception e) { }
		letterList = null;
		letterListActive = false;
	}

	public void removeLocationList(Activity act) {
		try {
			if (locationList != null && act.getFragmentManager().findFragmentByTag("LocationList") != null) {
				FragmentTransaction ft = act.getFragmentManager().beginTransaction();
				ft.remove(locationList.getRowsFragment());
				ft.remove(locationList);
				ft.commit();
			}
		} catch (Exception e) { }
		locationList = null;
		locationListActive = false;
	}

	public void removeMovieList(Activity act) {
		try {
			if (movieList != null && act.getFragmentManager().findFragmentByTag("MovieList") != null) {
				FragmentTransaction ft = act.getFragmentManager().beginTransaction();
				ft.remove(movieList.getRowsFragment());
				ft.remove(movieList);
				ft.commit();
			}
		} catch (Exception e) { }
		movieList = null;
		movieListActive = false;
	}

	public void removeTimerList(Activity act) {
		try {
			if (timerList != null && act.getFragmentManager().findFragmentByTag("TimerList") != null) {
				FragmentTransaction ft = act.getFragmentManager().beginTransaction();
				ft.remove(timerList.getRowsFragment());
				ft.remove(timerList);
				ft.commit();
			}
		} catch (Exception e) { }
		timerList = null;
		timerListActive = false;
	}

	/**
	 * Swaps the channel list out for the bouquet list and copies the flags into it: containerId to
	 * listType, keepSelection to useFullList, showPicons to altSort, showProgress to showEmpty,
	 * showNumbers to showHidden, useFullscreen to selectBouquetOnly.
	 */
	public void showBouquetList(Activity act, int containerId, boolean keepSelection, boolean showPicons,
			boolean showNumbers, boolean showProgress, boolean useFullscreen) {
		if (channelList != null)
			removeChannelList(act);

		bouquetListActive = true;

		if (MainBouquetsFragment.instance == null)
			MainBouquetsFragment.instance = new MainBouquetsFragment();

		MainBouquetsFragment.instance.setActivityRef(act);

		bouquetList = MainBouquetsFragment.instance;
		bouquetList.mediaPresenter = new TvFadeHandler(0);
		bouquetList.listType = containerId;
		bouquetList.useFullList = keepSelection;
		bouquetList.altSort = showPicons;
		bouquetList.showEmpty = showProgress;
		bouquetList.showHidden = showNumbers;
		bouquetList.selectBouquetOnly = useFullscreen;

		FragmentTransaction ft = act.getFragmentManager().beginTransaction();
		// The fragment is added under the "BouquetList" tag that removeBouquetList looks for.
		ft.add(containerId, bouquetList, "BouquetList").commit();
		ft.show(bouquetList);
	}

	/**
	 * When the guide is already active this only resets focus; otherwise it drops any held guide,
	 * stores the channel and bouquet in static fields, and adds the shared fragment.
	 */
	public void showChannelEpg(Activity act, int containerId, boolean keepSelection, Bouquet bou,
			Service2 channelSelected, boolean pendingKeyUp) {

		if (!channelEpgActive) {
			try {
				if (channelEpg != null)
					removeChannelEpg(act);

				channelEpgActive = true;

				// Clearing mRow drops the remembered row, so without keepSelection the guide opens
				// with no row kept from before.
				if (!keepSelection)
					ChannelEpgFragment.mRow = null;

				ChannelEpgFragment.currentChannel = channelSelected;
				ChannelEpgFragment.currentBouquet = bou;

				// A reused fragment reloads its rows so it shows the newly stored channel and
				// bouquet.
				if (ChannelEpgFragment.mFragment == null)
					ChannelEpgFragment.mFragment = new ChannelEpgFragment();
				else
					ChannelEpgFragment.mFragment.loadRows(true);

				ChannelEpgFragment.mFragment.setActivityRef(act);

				channelEpg = ChannelEpgFragment.mFragment;
				channelEpg.activeIndex = containerId;
				channelEpg.pendingKeyUp = pendingKeyUp;

				channelEpg.mediaPresenter = new TvFadeHandler(1);

				FragmentTransaction ft = act.getFragmentManager().beginTransaction();
				ft.add(containerId, channelEpg, "ChannelEPG").commit();
				ft.show(channelEpg);
			} catch (Exception e) {
				StringUtils.logException(e, new StringBuilder("Exception in showChannelEPG "), false, false, false);
			}
		} else
			channelEpg.resetFocus();
	}

	/**
	 * Opens the channel list without keeping the selection, using the activity's current channel.
	 */
	public void showChannelListByName(Activity act, int containerId, String sref, boolean showHeaders,
			boolean useFullscreen, boolean hideMenuActions, boolean epgMode) {
		showChannelList(act, containerId, false, sref, showHeaders, useFullscreen, hideMenuActions, epgMode,
				TVVideoActivity.currentChannel);
	}

	/**
	 * When the channel list is already active this only requests row focus. Otherwise it removes
	 * the bouquet list, channel letter list and any old channel list, then configures and adds the
	 * shared channel list fragment.
	 */
	public void showChannelList(Activity act, int containerId, boolean keepSelection, String sref,
			boolean showHeaders, boolean useFullscreen, boolean hideMenuActions, boolean epgMode,
			ProgramEvent currentChannel) {
		if (!channelListActive) {

			try {
				// Leaving the bouquet list flags the channel list for an update and discards its
				// saved position, whatever keepSelection says.
				if (bouquetList != null) {
					removeBouquetList(act);
					ChannelListFragment.needsUpdate = true;
					ChannelListFragment.savedPosition = null;
				}

				if (channelLetterList != null) {
					removeChannelLetterList(act);
				}

				if (channelList != null)
					removeChannelList(act);

				channelListActive = true;

				if (!keepSelection)
					ChannelListFragment.savedPosition = null;

				// The location is stored statically before prepareRows runs on a reused instance,
				// so the rows are built for the new sref.
				ChannelListFragment.currentLocation = sref;

				if (ChannelListFragment.instance == null)
					ChannelListFragment.instance = new ChannelListFragment();
				else
					ChannelListFragment.instance.prepareRows(true);

				ChannelListFragment.instance.setActivityRef(act);

				channelList = ChannelListFragment.instance;
				channelList.selectedIndex = containerId;
				channelList.startChannelSelected = showHeaders;
				channelList.useFullscreen = useFullscreen;
				ChannelListFragment.epgOnly = epgMode;
				channelList.hideMenuActions = hideMenuActions;
				channelList.currentChannel = currentChannel;

				channelList.mediaPresenter = new TvFadeHandler(1);

				FragmentTransaction ft = act.getFragmentManager().beginTransaction();
				ft.add(containerId, channelList, "ChannelList").commit();
				ft.show(channelList);
			} catch (Exception e) {
				StringUtils.logException(e, new StringBuilder("Exception in showChannelList "), false, false, false);
			}

		} else
			channelList.requestRowFocus();
	}

	/**
	 * Shorthand for showDetailsOverlayFull with no settings, no storage info, no pending key-up
	 * and the single-option layout.
	 */
	public void showDetailsOverlay(Activity act, int containerId, ProgramEvent lastBackground, boolean canStream,
			boolean showInternalOption, boolean internalPlayback, boolean externalPlayback) {
		showDetailsOverlayFull(act, containerId, lastBackground, canStream, false, showInternalOption,
				internalPlayback, externalPlayback, null, false, true);
	}

	public void showDetailsOverlayFull(Activity act, int containerId, ProgramEvent lastBackground, boolean canStream,
			boolean showSettings, boolean showInternalOption, boolean internalPlayback, boolean externalPlayback,
			StorageInfo si, boolean keyUpPending, boolean showSingleOption) {
		// The movie and timer lists are removed before the overlay is added into the container.
		FragmentNavigator.getInstance().removeMovieList(act);
		FragmentNavigator.getInstance().removeTimerList(act);

		detailsOverlayActive = true;

		// Video and playback modes go into static fields of the fragment class, while the
		// per-display options below go on the instance.
		VideoDetailsFragment.currentVideo = lastBackground;
		VideoDetailsFragment.internalPlayback = internalPlayback;
		VideoDetailsFragment.externalPlayback = externalPlayback;

		if (VideoDetailsFragment.instance == null)
			VideoDetailsFragment.instance = new VideoDetailsFragment();

		// Both activity references are renewed on each call so a reused fragment points at the
		// current activity.
		VideoDetailsFragment.instance.fallbackActivityRef = new WeakReference<Activity>(act);

		detailsOverlay = VideoDetailsFragment.instance;
		detailsOverlay.requestCode = containerId;
		detailsOverlay.activityRef = new WeakReference<Activity>(act);
		detailsOverlay.canStream = canStream;
		detailsOverlay.showSettings = showSettings;
		detailsOverlay.showSingleOption = showSingleOption;
		detailsOverlay.showInternalOption = showInternalOption;
		detailsOverlay.downloadInfo = si;
		detailsOverlay.keyUpPending = keyUpPending;

		FragmentTransaction ft = act.getFragmentManager().beginTransaction();
		ft.add(containerId, detailsOverlay, "detailsOverlayTV").commit();
		ft.show(detailsOverlay);
	}

	/**
	 * Clears the movie, location and letter lists, then adds the shared movie list fragment in
	 * their place.
	 */
	public void showMovieList(Activity act, int containerId) {
		if (movieList != null)
			removeMovieList(act);

		if (locationList != null)
			removeLocationList(act);

		if (letterList != null)
			removeLetterList(act);

		movieListActive = true;

		if (ChannelListFragment2.instance == null)
			ChannelListFragment2.instance = new ChannelListFragment2();

		ChannelListFragment2.instance.setActivityRef(act);

		movieList = ChannelListFragment2.instance;
		movieList.containerId = containerId;
		movieList.mediaPresenter = new TvFadeHandler(0);

		FragmentTransaction ft = act.getFragmentManager().beginTransaction();
		ft.add(containerId, movieList, "MovieList").commit();
		ft.show(movieList);
	}

	/**
	 * Unlike the other show methods it removes nothing first. The mode goes into static listType,
	 * which removeDetailsOverlay reuses when it reopens the list.
	 */
	public void showTimerList(int containerId, Activity act, int timerMode) {
		timerListActive = true;

		TimerListFragment.listType = timerMode;

		if (TimerListFragment.instance == null)
			TimerListFragment.instance = new TimerListFragment();

		TimerListFragment.instance.setActivityRef(act);

		timerList = TimerListFragment.instance;
		timerList.containerId = containerId;
		timerList.mediaPresenter = new TvFadeHandler(0);

		FragmentTransaction ft = act.getFragmentManager().beginTransaction();
		ft.add(containerId, timerList, "TimerList").commit();
		ft.show(timerList);
	}

}
