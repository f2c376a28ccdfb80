/*
 * Builds and keeps up the leanback home screen: rows for bouquets, recording locations, HbbTV,
 * downloads, timers, profiles and settings. onActivityCreated registers the fragment with AppUtils
 * as a property change listener, reads the row limits and calls loadRows, which rebuilds
 * rowsAdapter from scratch. Bouquets and locations beyond a limit become cards in one overflow
 * row; the row-insertion methods later turn such a card into a full row at the selected position.
 * propertyChange reacts to app-wide events by name, and PIN_SUCCESS uses an integer code together
 * with pendingItem or pendingPath, which must be set before the PIN prompt. displayedBouquets and
 * displayedLocations record which full rows exist, and onResume uses them to choose what to
 * refresh.
 */
package de.zenrotec.dreamepg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;

import app.AppUtils;
import app.StringUtils;
import app.action.DataUpdateAction;
import app.action.DeviceInfoTask;
import app.action.EpgUpdateTask;
import app.action.PowerChangeTask;
import app.action.RecordingsUpdateAction;
import app.action.TaskManager;
import app.action.TimerUpdateTask;
import app.action.TunerInfoAction;
import app.callback.ActionCallback;
import app.connection.AppPreferences;
import app.connection.DelayedTask;
import app.connection.FragmentNavigator;
import app.connection.MainFragmentTask;
import app.connection.ItemClickListener;
import app.connection.ItemSelectedListener;
import app.connection.ListingHelper;
import app.connection.ProfileDeleteClickListener;
import app.connection.TilePresenterSelector;
import app.download.DownloadUrlHandler;
import app.epg.Bouquet;
import app.epg.IconItem;
import app.epg.PathHelper;
import app.epg.ProgramEvent;
import app.epg.ResultList;
import app.epg.Service2;
import app.epg.rows.BouquetRowAdapter;
import app.epg.rows.ChannelIdSet;
import app.epg.rows.DownloadRowAdapter;
import app.epg.rows.HbbtvRowAdapter;
import app.player.DialogHelper;
import app.player.PlayerActivity;
import app.time.DateFormatter;
import app.tvstore.BillingManager;
import app.webserver.WebServiceHandler;
import de.zenrotec.dreamepg.leanback.CardPresenter;
import de.zenrotec.dreamepg.leanback.ChannelListFragment2;
import de.zenrotec.dreamepg.leanback.EpgCardPresenter;
import de.zenrotec.dreamepg.leanback.TimerListFragment;
import de.zenrotec.dreamepg.leanback.TitlePresenter;
import de.zenrotec.dreamepg.leanback.VideoDetailsFragment;
import de.zenrotec.dreamepg.settings.SettingsMultiActivity;
import de.zenrotec.dreamepg.settings.SettingsPasswordActivity;
import de.zenrotec.dreamepg.settings.SettingsSleeptimerActivity;
import de.zenrotec.dreamepg.settings.SettingsTimelineActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import de.psdev.licensesdialog.NoticesHtmlBuilder;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Registered as a listener in onActivityCreated and removed in onDestroy; the two calls must stay
 * paired so AppUtils does not keep calling a destroyed fragment.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MainFragmentTV extends BrowseFragment implements PropertyChangeListener
{
	/**
	 * Formats and parses lastRefreshTime with minute precision, so the refresh interval in
	 * onResume is counted in whole minutes; formatting and parsing must use the same pattern.
	 */
	public static final DateFormatter dateFormat = DateFormatter.create("dd.MM.yyyy HH:mm", new Locale("de"));

	/**
	 * Static, so it survives re-creation of the fragment; null means no refresh has run yet, which
	 * leaves diffMinutes at 0 and makes onResume refresh.
	 */
	public static String lastRefreshTime = null;
	/**
	 * Filled from the profile_active resource each time the activity is created.
	 */
	public static String activeProfileLabel = null;
	public static String searchText = null;

	/**
	 * Replaced by a new adapter on every loadRows; the insertion methods index into it with
	 * getSelectedPosition, so its order must match the rows on screen.
	 */
	public ArrayObjectAdapter rowsAdapter;
	/**
	 * Attached to the activity window in onActivityCreated; its colour is set from the
	 * main_background theme attribute.
	 */
	public BackgroundManager backgroundManager;
	public DisplayMetrics displayMetrics;

	/**
	 * Card that waits for a successful PIN; PIN_SUCCESS codes 2, 3 and 4 pass it to
	 * addBouquetRowIfPresent, addBouquetRow or unlockLocationRow.
	 */
	public IconItem pendingItem;
	/**
	 * Location path that PIN_SUCCESS code 5 stores as unlocked and opens in the selected row.
	 */
	public String pendingPath;

	/**
	 * Cancelled with cancel(true) and cleared in onDestroy.
	 */
	public DelayedTask delayedTask;

	/**
	 * Set by loadRows to whether a downloads row was added; DOWNLOAD_ADDED restarts the activity
	 * while it is false so the row gets built.
	 */
	public boolean hasDownloads;
	/**
	 * The picture-in-picture control row at index 0, or null; updatePipRow removes it before
	 * deciding again, so at most one such row exists.
	 */
	public ListRow pipRow;

	/**
	 * The no-argument Handler constructor binds to the current thread's Looper and throws without
	 * one, so the fragment must be created on a thread that has a Looper.
	 */
	public MainFragmentTV()
	{
		new Handler();
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		// Must run first so the activity and window exist for the calls below.
		super.onActivityCreated(savedInstanceState);

		// Register as listener
		AppUtils.getInstance(getActivity()).addListener(this);

		// Stored statically for reuse outside this fragment instance.
		activeProfileLabel = getString(R.string.profile_active);

		// Both limits fall back to 3 when the preference is unset; a value of 0 gives every
		// bouquet or location its own row, because loadRows only builds overflow rows for a
		// positive limit.
		bouquetLoadLimit = AppPreferences.init(getActivity()).getIntValue(3, "load_bq");
		locationLoadLimit = AppPreferences.init(getActivity()).getIntValue(3, "load_locations");

		// A failure here only leaves the rows without click or selection handling; the exception
		// is ignored.
		try
		{
			setOnItemViewClickedListener(new ItemClickListener(this));
			setOnItemViewSelectedListener(new ItemSelectedListener());
		}
		catch (Exception e)
		{
		}

		// If any step throws, backgroundManager or displayMetrics stay as they were and the method
		// carries on.
		try
		{
			backgroundManager = BackgroundManager.getInstance(getActivity());
			backgroundManager.attach(getActivity().getWindow());
			displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		}
		catch (Exception e)
		{
		}

		// Title
		if (StringUtils.isPremium())
			setTitle(getString(R.string.app_name).replace("for TVheadend", "") + "Premium");
		else
		{
			// Only the non-premium title gets the 38 sp text size.
			setTitle(getString(R.string.app_name));
			TextView apptitle = (TextView) getActivity().findViewById(androidx.leanback.preference.R.id.title_text);
			apptitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 38f);
		}

		// The header column is shown only when c_2.r returns true for setup_complete; before that
		// the screen has no header list.
		if (androidx.mediarouter.media.c_2.r(this, "setup_complete", false))
			setHeadersState(BrowseFragment.HEADERS_ENABLED);
		else
			setHeadersState(BrowseFragment.HEADERS_DISABLED);

		// Lets the back key move focus from the rows back to the headers.
		setHeadersTransitionOnBackEnabled(true);

		// set fastLane (or headers) background color
		backgroundManager.setColor(AppUtils.getInstance(getActivity()).getThemeColor(R.attr.main_background));

		// set brand and search icon color
		setBrandColor(AppUtils.getInstance(getActivity()).getThemeColor(androidx.leanback.preference.R.attr.defaultBrandColor));
		// Brand and search colours come from theme attributes, so they follow the active theme.
		setSearchAffordanceColor(AppUtils.getInstance(getActivity()).getThemeColor(R.attr.searchIconColor));

		// The search icon's click is routed to ActionCallback with code 4.
		setOnSearchClickedListener(new ActionCallback(this, 4));

		// Runs last because loadRows reads bouquetLoadLimit and locationLoadLimit, which are set
		// above.
		loadRows();
	}

	/**
	 * Resets a stored selection that points past the end of the current adapter before the base
	 * class builds its views; any exception makes the method return no view.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		try
		{
			if (getAdapter() != null && getSelectedPosition() >= getAdapter().size())
			{
				AppUtils.logInfo("PREVENT CRASH onCreateView", false, false, false);
				setSelectedPosition(0);
			}

			return super.onCreateView(inflater, container, savedInstanceState);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Appends the timer row at the end of rowsAdapter and returns the next free header id: called
	 * with 5 it returns 6 when the row is added and 5 when c_2.r returns false for timer_list.
	 */
	public final int addTimerRow(int position)
	{
		if (androidx.mediarouter.media.c_2.r(this, "timer_list", true))
		{
			HeaderItem headerTimer = new HeaderItem(position, getString(R.string.timer));
			headerTimer.setContentDescription("Timer");
			Presenter cardPresenterTimer = new CardPresenter(getActivity());
			ArrayObjectAdapter rowAdapterTimer = new ArrayObjectAdapter(cardPresenterTimer);

			// The only card in the row; the last argument, TIMERLIST_ACTIVE, is the action string
			// of the card.
			rowAdapterTimer.add(new IconItem(getString(R.string.timer_active1), "", getString(R.string.timer_active2), androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.timer_active_large), "TIMERLIST_ACTIVE"));

			rowsAdapter.add(new ListRow(headerTimer, rowAdapterTimer));
			position++;
		}

		return position;
	}

	/**
	 * Appends a row with one card per profile plus new, edit and delete cards, and returns the
	 * next header id like addTimerRow.
	 */
	public final int addProfileRow(int position)
	{
		if (androidx.mediarouter.media.c_2.r(this, "show_profile_row", true))
		{
			HeaderItem headerProfile = new HeaderItem(position, getString(R.string.menu_profiles));
			headerProfile.setContentDescription("Profile");
			Presenter cardPresenterProfile = new CardPresenter(getActivity());
			ArrayObjectAdapter rowAdapterProfile = new ArrayObjectAdapter(cardPresenterProfile);
			ArrayList<String> profiles = AppPreferences.init(getActivity()).getProfileNames();
			String activeProfile = AppPreferences.init(getActivity()).getActiveProfileName();

			for (String profile : profiles)
			{
				// Only the active profile gets the check-circle icon and the active label; the
				// others get a plain check icon and an empty label.
				if (profile.equals(activeProfile))
				{
					rowAdapterProfile.add(new IconItem(profile, getString(R.string.profile_tv), getString(R.string.profile_active), androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.ic_check_circle_large), "PROFILE"));
				}
				else
				{
					rowAdapterProfile.add(new IconItem(profile, getString(R.string.profile_tv), "", androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.ic_check_large), "PROFILE"));
				}
			}
			// The three action cards always follow the profile cards, so their order in the row is
			// fixed.
			rowAdapterProfile.add(new IconItem(getString(R.string.new_profile), getString(R.string.profile_tv), "", androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.ic_playlist_add_large), "NEWPROFILE"));
			rowAdapterProfile.add(new IconItem(getString(R.string.edit_profile), getString(R.string.profile_tv), "", androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.ic_edit_large), "EDITPROFILE"));
			rowAdapterProfile.add(new IconItem(getString(R.string.delete_profile_title), getString(R.string.profile_tv), "", androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.ic_delete_profile_large), "DELETEPROFILE"));

			rowsAdapter.add(new ListRow(headerProfile, rowAdapterProfile));
			position++;
		}

		return position;
	}

	/**
	 * Always appends the settings row; it returns nothing because loadRows and PIN_SUCCESS code 1
	 * add it as the last row.
	 */
	public final void addSettingsRow(int position)
	{
		HeaderItem headerPrefs = new HeaderItem(position, getString(R.string.menu_settings));
		headerPrefs.setContentDescription("Settings");
		Presenter cardPresenterPrefs = new CardPresenter(getActivity());
		ArrayObjectAdapter rowAdapterPrefs = new ArrayObjectAdapter(cardPresenterPrefs);

		// With password protection and settings protection on and no successful PIN yet, the row
		// holds only the unlock card and none of the settings entries.
		if (androidx.mediarouter.media.c_2.r(this, "check_password_protection", false) && androidx.mediarouter.media.c_2.r(this, "check_password_protect_settings", false) && !androidx.mediarouter.media.c_2.r(this, "pin_success", false))
			rowAdapterPrefs.add(new IconItem(getString(R.string.menu_unlock), "", "", androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.ic_verified_user_large), "UNLOCK_SETTINGS"));
		else
		{
			rowAdapterPrefs.add(new IconItem(getString(R.string.menu_about), "", "", androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.ic_info_large), "ABOUT"));

			// The buy and restore cards appear only while ListingHelper reports no purchase.
			if (!ListingHelper.getInstance().isPurchased())
			{
				rowAdapterPrefs.add(new IconItem(getString(R.string.menu_buy_1), "", getString(R.string.menu_buy_2), androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.buy_large), "BUY_PREMIUM"));
				rowAdapterPrefs.add(new IconItem(getString(R.string.menu_restore_purchases1), "", getString(R.string.menu_restore_purchases2), androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.buy_large), "RESTORE_PURCHASES"));
			}

			rowAdapterPrefs.add(new IconItem(getString(R.string.menu_decoder_tv_1), "", getString(R.string.menu_decoder_tv_2), androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.ic_decoder_large), "SETTINGS_DECODER"));
			rowAdapterPrefs.add(new IconItem(getString(R.string.menu_audio_1), "", getString(R.string.menu_audio_2), androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.ic_audio_large), "SETTINGS_AUDIO"));
			rowAdapterPrefs.add(new IconItem(getString(R.string.menu_record_1), "", getString(R.string.menu_record_2), androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.baseline_fiber_dvr_white_48), "SETTINGS_RECORD"));
			rowAdapterPrefs.add(new IconItem(getString(R.string.menu_view_1), "", getString(R.string.menu_view_2), androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.view_large), "SETTINGS_VIEW"));
			rowAdapterPrefs.add(new IconItem(getString(R.string.menu_bq_1), "", getString(R.string.menu_bq_2), androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.stars_large_48dp), "SETTINGS_BQ"));
			rowAdapterPrefs.add(new IconItem(getString(R.string.menu_timeline_1), "", getString(R.string.menu_timeline_2), androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.ic_view_list_white_48dp), "TIMELINE_SETTINGS"));

			if (AppUtils.getInstance(getActivity()).isAndroidTvDevice())
			{
				// The TV type is probed once and stored in google_tv_type; -1 means not yet
				// probed, later calls read the stored 0 or 1.
				if (AppPreferences.init(getActivity()).getIntValue(-1, "google_tv_type") == -1)
				{
					// Google TV devices report the AMATI_EXPERIENCE system feature
					int googleTvType = 0;
					Context context = getActivity();
					try
					{
						if (context.getPackageManager().hasSystemFeature("com.google.android.feature.AMATI_EXPERIENCE"))
							googleTvType = 1;
					}
					catch (Exception e)
					{
					}
					// Stores 0 when the feature check fails or throws, so the probe is not
					// repeated.
					AppPreferences.init(getActivity()).setInt(googleTvType, "google_tv_type");
				}

				// A stored 0 picks the menu_android_tv label and 1 the menu_google_tv label; both
				// cards use the SETTINGS_BQ_LIVE action.
				if (AppPreferences.init(getActivity()).getIntValue(-1, "google_tv_type") == 0)
					rowAdapterPrefs.add(new IconItem(getString(R.string.menu_android_tv), "", getString(R.string.menu_bq_live_2), androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.live_channels_large), "SETTINGS_BQ_LIVE"));
				else
					rowAdapterPrefs.add(new IconItem(getString(R.string.menu_google_tv), "", getString(R.string.menu_bq_live_2), androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.live_channels_large), "SETTINGS_BQ_LIVE"));
			}

			rowAdapterPrefs.add(new IconItem(getString(R.string.menu_sleep_timer_1), "", getString(R.string.menu_sleep_timer_2), androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.alarm_large), "SETTINGS_SLEEPTIMER"));
			rowAdapterPrefs.add(new IconItem(getString(R.string.menu_pin_1), "", getString(R.string.menu_pin_2), androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.ic_verified_user_large), "SETTINGS_LOGIN"));

			rowAdapterPrefs.add(new IconItem(getString(R.string.menu_more_1), "", getString(R.string.menu_more_2), androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.ic_more_horiz_large), "SETTINGS_MORE"));
			rowAdapterPrefs.add(new IconItem(getString(R.string.menu_picons_1), "", getString(R.string.menu_picons_2), androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.ic_picon_large), "SETTINGS_PICON"));
			rowAdapterPrefs.add(new IconItem(getString(R.string.menu_setup_1), "", getString(R.string.menu_setup_2), androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.ic_wizard_large), "SETTINGS_WIZARD"));
			rowAdapterPrefs.add(new IconItem(getString(R.string.menu_refresh_data_1), "", getString(R.string.menu_refresh_data_2), androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.refresh_large), "REFRESH_DATA"));

			rowAdapterPrefs.add(new IconItem(getActivity().getString(R.string.datapolicy_menu_title1), "", getActivity().getString(R.string.datapolicy_menu_title2), androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.ic_license_larg), "DATAPOLICY"));
			rowAdapterPrefs.add(new IconItem(getString(R.string.menu_licenses_1), "", getString(R.string.menu_licenses_2), androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.ic_license_larg), "SETTINGS_LICENSE"));
			rowAdapterPrefs.add(new IconItem(getString(R.string.menu_changelog_1), "", getString(R.string.menu_changelog_2), androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.ic_license_larg), "SETTINGS_CHANGELOG"));
		}

		rowsAdapter.add(new ListRow(headerPrefs, rowAdapterPrefs));
	}

	/**
	 * Rebuilds every row. Before setup is complete nothing is added and an empty adapter is set;
	 * afterwards rows are appended in order: bouquets, locations, HbbTV, downloads, timers,
	 * profiles and settings, with header ids taken from the running position counter.
	 */
	private void loadRows()
	{
		AppUtils.logInfo("loadRows()", false, false, false);

		// Cleared so both lists describe only the rows built in this pass.
		displayedLocations.clear();
		displayedBouquets.clear();

		// A new adapter, so rows left over from an earlier pass are not kept.
		rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
		// Shared by every full bouquet and location row built in this pass.
		EpgCardPresenter cardPresenter = new EpgCardPresenter(getActivity());

		AppPreferences.init(getActivity()).getBoolean2("show_current_last", true);
		AppPreferences.init(getActivity()).getBoolean2("show_subdirs", false);

		if (AppPreferences.init(getActivity()).getBoolean2("setup_complete", false))
		{
			// Remove all bouquet rows
			for (int i = rowListeners.size() - 1; i >= 0; i--)
			{
				// Walks backwards so that remove(i) does not shift entries that are still to be
				// visited; only BouquetRowAdapter and ChannelIdSet listeners are unregistered,
				// others stay in rowListeners.
				PropertyChangeListener listener = rowListeners.get(i);
				if (listener instanceof BouquetRowAdapter || listener instanceof ChannelIdSet)
				{
					AppUtils.logInfo("Removing row adapter", false, false, false);
					AppUtils.getInstance(getActivity()).removeListener(listener);
					rowListeners.remove(i);
				}
			}

			AppUtils.logInfo("loadRows() current and last", false, false, false);

			// Bouquets
			AppUtils.logInfo("loadRows() getBouquets", false, false, false);
			List<Bouquet> bouquets = AppUtils.getInstance(getActivity()).getBouquets();
			AppUtils.logInfo("loadRows() getBouquets finished", false, false, false);

			int position = 0;
			if (bouquets != null && bouquets.size() > 0)
			{
				// Empties the static BouquetRowAdapter.rowAdapters collection before new bouquet
				// adapters are created.
				BouquetRowAdapter.rowAdapters.clear();

				// Protected bouquets
				Set<String> protectedBqReferences = new HashSet<>();
				// Protected references are read only while password protection is on; otherwise
				// the set stays empty and no bouquet is locked.
				if (AppPreferences.init(getActivity()).getBoolean2("check_password_protection", false))
					protectedBqReferences = androidx.mediarouter.media.c_2.copyStringSet(AppPreferences.getInstance(), "protected_bqs");
				Set<String> unlockedBqReferences = androidx.mediarouter.media.c_2.copyStringSet(AppPreferences.init(getActivity()), "unlocked_bqs");

				// TV and radio bouquets are counted apart, so the load limit applies to each kind
				// on its own; rowAdapterBqs holds the overflow row that later bouquets are
				// appended to.
				int tvCount = 0;
				int radioCount = 0;
				ArrayObjectAdapter rowAdapterBqs = null;
				for (Bouquet b : bouquets)
				{
					String reference = b.bouquetId;
					// Read again for every bouquet; a null or empty set excludes nothing.
					Set<String> excludedBqs = AppPreferences.init(getActivity()).getStringSet2("excluded_bouquets", null);
					if (excludedBqs == null || excludedBqs.size() <= 0 || !excludedBqs.contains(reference))
					{
						HeaderItem header = null;
						ObjectAdapter rowAdapter = null;

						// Example with limit 3 and TV bouquets A to E: A, B and C get their own
						// rows (tvCount becomes 1, 2, 3); D meets tvCount == 3 and starts the
						// overflow row; E matches the next branch and is appended to it.
						if ((bouquetLoadLimit > 0) && ((!b.radio && tvCount == bouquetLoadLimit) || (b.radio && radioCount == bouquetLoadLimit)))
						{
							// First bouquet above the limit: create a row collecting the remaining bouquets
							header = new HeaderItem(position, getString(R.string.drawer_support_settings));
							if (b.radio)
								header.setContentDescription("Radio");

							Presenter presenter = new CardPresenter(getActivity());
							rowAdapterBqs = new ArrayObjectAdapter(presenter);

							int drawable = b.radio ? R.drawable.ic_radio_white_48dp : R.drawable.stars_large_48dp;
							String tag = b.getCleanName();
							String prefix = "";
							// A locked bouquet gets the shield icon and the UNLOCK_ prefix, giving
							// a label such as UNLOCK_BQT_News, which addBouquetRow later strips.
							if (protectedBqReferences.contains(b.bouquetId) && !unlockedBqReferences.contains(b.bouquetId))
							{
								drawable = R.drawable.ic_verified_user_large;
								prefix = "UNLOCK_";
							}
							if (b.radio)
							{
								rowAdapterBqs.add(new IconItem(tag, androidx.mediarouter.media.c_2.getDrawable(this, drawable), new StringBuilder(prefix).append("BQR_").append(b.getCleanName()).toString(), b.bouquetId));
								radioCount++;
							}
							else
							{
								rowAdapterBqs.add(new IconItem(tag, androidx.mediarouter.media.c_2.getDrawable(this, drawable), new StringBuilder(prefix).append("BQT_").append(b.getCleanName()).toString(), b.bouquetId));
								tvCount++;
							}

							// Only this branch and the own-row branch set both header and
							// rowAdapter, so only they add a row at the end of the loop; appended
							// bouquets add none.
							rowAdapter = rowAdapterBqs;
						}
						else if ((bouquetLoadLimit != 0) && (b.radio || tvCount >= bouquetLoadLimit) && (!b.radio || radioCount >= bouquetLoadLimit))
						{
							int drawable = b.radio ? R.drawable.ic_radio_white_48dp : R.drawable.stars_large_48dp;
							String tag = b.getCleanName();
							String prefix = "";
							if (protectedBqReferences.contains(b.bouquetId) && !unlockedBqReferences.contains(b.bouquetId))
							{
								drawable = R.drawable.ic_verified_user_large;
								prefix = "UNLOCK_";
							}
							if (b.radio)
							{
								rowAdapterBqs.add(new IconItem(tag, androidx.mediarouter.media.c_2.getDrawable(this, drawable), new StringBuilder(prefix).append("BQR_").append(b.getCleanName()).toString(), b.bouquetId));
								radioCount++;
							}
							else
							{
								rowAdapterBqs.add(new IconItem(tag, androidx.mediarouter.media.c_2.getDrawable(this, drawable), new StringBuilder(prefix).append("BQT_").append(b.getCleanName()).toString(), b.bouquetId));
								tvCount++;
							}
						}
						else
						{
							// Create the row title
							header = new HeaderItem(position, b.getCleanName());

							if (b.radio)
							{
								header.setContentDescription("Radio");
								radioCount++;
							}
							else
								tvCount++;

							// Only own-row bouquets advance position and enter displayedBouquets,
							// so refreshes later cover just these.
							position++;
							displayedBouquets.add(b);

							// Create the row details
							if (!protectedBqReferences.contains(b.bouquetId) || unlockedBqReferences.contains(b.bouquetId))
							{
								rowAdapter = new BouquetRowAdapter(cardPresenter, b, getActivity(), androidx.mediarouter.media.c_2.r(this, "timeline_button", true), androidx.mediarouter.media.c_2.r(this, "channel_list_button", true));
							}
							else
							{
								Presenter presenter = new CardPresenter(getActivity());
								ArrayObjectAdapter adapter = new ArrayObjectAdapter(presenter);
								if (b.radio)
									adapter.add(new IconItem(getString(R.string.menu_unlock), androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.ic_verified_user_large), "UNLOCK_BQR_" + b.getCleanName(), b.bouquetId));
								else
									adapter.add(new IconItem(getString(R.string.menu_unlock), androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.ic_verified_user_large), "UNLOCK_BQT_" + b.getCleanName(), b.bouquetId));

								rowAdapter = adapter;
							}
						}

						if (header != null && rowAdapter != null)
							rowsAdapter.add(new ListRow(header, rowAdapter));
					}
				}
			}

			// Movies
			AppUtils.logInfo("loadRows() movies", false, false, false);
			// When no locations come back, no location rows are built.
			PathHelper paths = AppUtils.getInstance(getActivity()).getLocations(null, true, false, false);
			AppUtils.logInfo("loadRows() getLocations finished", false, false, false);
			if (paths != null)
			{
				// Reset cache of cardPresenter
				ChannelIdSet.cache.clear();

				// Protected paths
				ArrayList<String> pathHierarchy = new ArrayList<>();
				String defaultPath = PathHelper.withSlash(AppUtils.getInstance(getActivity()).getDefaultPath(true), true);
				pathHierarchy.add(defaultPath);

				int movieCount = 0;
				Set<String> protectedPaths = new HashSet<>();
				if (AppPreferences.init(getActivity()).getBoolean2("check_password_protection", false))
					protectedPaths = androidx.mediarouter.media.c_2.copyStringSet(AppPreferences.getInstance(), "protected_dirs");
				// The unlocked set is read even without protection, but is only consulted for
				// paths in protectedPaths.
				Set<String> unlockedPaths = androidx.mediarouter.media.c_2.copyStringSet(AppPreferences.getInstance(), "unlocked_dirs");
				// The All row needs c_2.r to return true for show_all_movies and no protected
				// paths; it counts towards movieCount, so it uses up one place of the location
				// limit.
				if (androidx.mediarouter.media.c_2.r(this, "show_all_movies", true) && protectedPaths.size() == 0)
				{
					movieCount++;
					HeaderItem header = new HeaderItem(position, getString(R.string.all));
					header.setContentDescription("Movie");
					position++;

					// A null entry stands for the All row.
					displayedLocations.add(null);

					ObjectAdapter adapter = null;
					if (protectedPaths.contains("ALL") && !unlockedPaths.contains("ALL"))
					{
						Presenter presenter = new CardPresenter(getActivity());
						adapter = new ArrayObjectAdapter(presenter);
						((ArrayObjectAdapter) adapter).add(new IconItem(getString(R.string.menu_unlock), androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.ic_verified_user_large), "UNLOCK_LOCATION_ALL", "ALL"));
					}
					else
						adapter = new ChannelIdSet(cardPresenter, "ALL", getActivity(), true);

					rowsAdapter.add(new ListRow(header, adapter));
				}

				ObjectAdapter rowAdapterMovie = null;

				for (String path : paths.paths)
				{
					String parentFolder = "";
					String nameWithSlash = null;

					// Protection lookups use the name with a trailing slash, so entries in
					// protected_dirs and unlocked_dirs are matched in that form.
					if (!path.endsWith("/"))
						nameWithSlash = path + "/";
					else
						nameWithSlash = path;

					// An empty path or the default folder is labelled with the location_default
					// string.
					if (path.length() == 0 || PathHelper.isSameFolder(AppUtils.getInstance(getActivity()).getDefaultPath(false), path))
					{
						String tag = getString(R.string.location_default);
						parentFolder = tag;
					}
					else
					{
						pathHierarchy.add(PathHelper.withSlash(path, true));

						// Find out if this is a sub folder
						String p = PathHelper.withSlash(path, false);
						String parent = null;

						if (p != null && p.contains("/"))
							parent = p.substring(0, p.lastIndexOf("/") + 1);

						if (parent != null && pathHierarchy.contains(parent))
						{
							// This is a sub folder
							// Calculate level relative to defaultPath
							String folder = PathHelper.withSlash(path, false);
							String tag = PathHelper.withSlash(folder, true);
							String defPath = PathHelper.withSlash(AppUtils.getInstance(getActivity()).getDefaultPath(true), true);
							// The part left after stripPrefix is split on slashes and its segment
							// count sets the depth: a result of kids/cartoons gives level 2, so
							// two bullet characters are appended before the last folder name.
							String test = PathHelper.stripPrefix(tag, defPath, parent);
							String[] split = test.split("/");
							int level = split.length;

							String indent = "";
							for (int i = 0; i < level; i++)
							{
								indent = StringUtils.appendText(indent, "\u2022");
							}

							String nameShort = folder.substring(folder.lastIndexOf("/") + 1);

							parentFolder = new StringBuilder(indent).append(" ").append(nameShort).toString();
						}
						else
						{
							parentFolder = PathHelper.withSlash(path, false);
						}
					}

					// Remove prefix for all locations
					String tag = parentFolder.replace("/media/hdd/movie/", "");
					tag = tag.replace("/hdd/movie/", "");
					tag = tag.replace("/storage/", "");
					tag = tag.trim();

					// For external recordings, use full folder name
					if (tag.length() == 0)
						tag = parentFolder;

					// Same pattern as the bouquets, with limit 3: the first three locations (All
					// included) get their own rows, the fourth starts the overflow row, and the
					// rest are appended to it; unlike bouquets, the overflow row is added here
					// straight away.
					if ((locationLoadLimit > 0) && (movieCount == locationLoadLimit))
					{
						movieCount++;
						HeaderItem header = new HeaderItem(position, getString(R.string.drawer_support_settings));
						header.setContentDescription("Movie");

						Presenter presenter = new CardPresenter(getActivity());
						rowAdapterMovie = new ArrayObjectAdapter(presenter);

						int drawable = R.drawable.movie_large2;
						String prefix = "";
						if (protectedPaths.contains(nameWithSlash) && !unlockedPaths.contains(nameWithSlash))
						{
							drawable = R.drawable.ic_verified_user_large;
							prefix = "UNLOCK_";
						}

						((ArrayObjectAdapter) rowAdapterMovie).add(new IconItem(tag, androidx.mediarouter.media.c_2.getDrawable(this, drawable), new StringBuilder(prefix).append("LOCATION_").append(parentFolder).toString(), path));

						rowsAdapter.add(new ListRow(header, rowAdapterMovie));
					}
					else if ((locationLoadLimit == 0) || (movieCount < locationLoadLimit))
					{
						movieCount++;

						final HeaderItem header = new HeaderItem(position, tag);
						header.setContentDescription("Movie");
						position++;
						// Only own-row locations enter displayedLocations, which onResume uses to
						// choose which movie lists to refresh.
						displayedLocations.add(path);

						ObjectAdapter adapter = null;
						if (protectedPaths.contains(nameWithSlash) && !unlockedPaths.contains(nameWithSlash))
						{
							Presenter presenter = new CardPresenter(getActivity());
							adapter = new ArrayObjectAdapter(presenter);
							((ArrayObjectAdapter) adapter).add(new IconItem(getString(R.string.menu_unlock), androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.ic_verified_user_large), "UNLOCK_LOCATION_" + path, path));
						}
						else
							adapter = new ChannelIdSet(cardPresenter, path, getActivity(), true);

						rowsAdapter.add(new ListRow(header, adapter));
					}
					else
					{
						int drawable = R.drawable.movie_large2;
						String prefix = "";
						if (protectedPaths.contains(nameWithSlash) && !unlockedPaths.contains(nameWithSlash))
						{
							drawable = R.drawable.ic_verified_user_large;
							prefix = "UNLOCK_";
						}

						((ArrayObjectAdapter) rowAdapterMovie).add(new IconItem(tag, androidx.mediarouter.media.c_2.getDrawable(this, drawable), new StringBuilder(prefix).append("LOCATION_").append(parentFolder).toString(), path));
					}
				}
			}

			// App plugin row
			AppUtils.logInfo("loadRows() create rows", false, false, false);
			// These rows are skipped while settings are locked by a PIN; PIN_SUCCESS code 1 then
			// appends the timer and profile rows before the settings row.
			if (!AppPreferences.init(getActivity()).getBoolean2("check_password_protection", false) || !androidx.mediarouter.media.c_2.r(this, "check_password_protect_settings", false) || androidx.mediarouter.media.c_2.r(this, "pin_success", false))
			{
				// HbbTV
				if (AppPreferences.init(getActivity()).getBoolean2("hbbtv_row", AppPreferences.init(getActivity()).getStringWithDefault("language_id", "de").equals("de")) && androidx.mediarouter.media.c_2.r(this, "hbbtv", true))
				{
					HeaderItem header = new HeaderItem(position, "HbbTV");
					header.setContentDescription("HbbTV");
					position++;

					final EpgCardPresenter cp = new EpgCardPresenter(getActivity(), 320, 320, false);
					HbbtvRowAdapter hbbtvAdapter = new HbbtvRowAdapter(cp, getActivity());
					rowsAdapter.add(new ListRow(header, hbbtvAdapter));
				}

				// Downloads
				if (androidx.mediarouter.media.c_2.r(this, "show_downloads", true))
				{
					List<String> nameList = new ArrayList<>();
					// loadDownloads fills nameList; a non-empty result adds the downloads row and
					// sets hasDownloads, every other path clears it.
					if (AppUtils.getInstance(getActivity()).database.loadDownloads((ArrayList) nameList).size() > 0)
					{
						hasDownloads = true;
						HeaderItem header = new HeaderItem(position, getString(R.string.downloads));
						header.setContentDescription("Download");
						position++;

						final EpgCardPresenter cp = new EpgCardPresenter(getActivity(), 320, 320, false);
						DownloadRowAdapter downloadAdapter = new DownloadRowAdapter(cp, getActivity());
						rowsAdapter.add(new ListRow(header, downloadAdapter));
					}
					else
						hasDownloads = false;
				}
				else
					hasDownloads = false;

				// Timer list
				position = addTimerRow(position);

				// Profiles
				position = addProfileRow(position);
			}

			//Settings
			AppUtils.logInfo("loadRows() setting rows", false, false, false);
			// The settings row must stay last: PIN_SUCCESS code 1 removes the last row of
			// rowsAdapter assuming it is this one.
			addSettingsRow(position);
		}

		// Goes through the overridden setAdapter, which resets a selection that would be out of
		// range for the new adapter.
		setAdapter(rowsAdapter);

		setHeaderPresenterSelector(new TilePresenterSelector(2));

		AppUtils.logInfo("loadRows() finished", false, false, false);

		// Billing is set up only while no purchase is known.
		if (!ListingHelper.getInstance().isPurchased())
			BillingManager.getInstanceWithOptions(getActivity(), false, false);

		if (!StartReceiver.isServiceRunning(getActivity(), WebService.class.getName()) && androidx.mediarouter.media.c_2.r(this, "webservice_enabled", true))
		{
			// From Android O on, a service started from here has to be a foreground service; older
			// versions use a plain startService.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
			{
				AppUtils.logInfo("Starting foreground service", false, false, false);
				getActivity().startForegroundService(new Intent(getActivity(), WebService.class));
			}
			else
				getActivity().startService(new Intent(getActivity(), WebService.class));
		}


		// The title size and the status text position follow the screen height: at 1080 px a
		// tablet title becomes 54 px and the status text's top margin 1020 px.
		try
		{
			// Scale title and status bar position to the screen height
			int screenHeight = 0;
			try
			{
				WindowManager windowManager = getActivity().getWindowManager();
				Point size = new Point();
				windowManager.getDefaultDisplay().getSize(size);
				screenHeight = size.y;
			}
			catch (Exception e)
			{
			}

			if (AppUtils.isTablet(getActivity()))
				((TextView) getActivity().findViewById(androidx.leanback.preference.R.id.title_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight / 20f);

			// A height of 0 means the display size lookup failed, so the margin is left as it was.
			if (screenHeight != 0)
			{
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ((FrameLayout) getActivity().findViewById(R.id.bottomLayoutStatusText)).getLayoutParams();
				layoutParams.topMargin = screenHeight - 60;
			}
		}
		catch (Exception e)
		{
			AppUtils.logError("Error in adaptUiChangesIfNeeded", e);
		}
	}

	/**
	 * Defaults until onActivityCreated loads the stored limits.
	 */
	public int bouquetLoadLimit = 3;
	public int locationLoadLimit = 3;

	/**
	 * Listeners held by this fragment; loadRows unregisters its BouquetRowAdapter and ChannelIdSet
	 * entries from AppUtils before rebuilding.
	 */
	public final ArrayList<PropertyChangeListener> rowListeners = new ArrayList<>();
	/**
	 * Bouquets that have a full row; onResume and REFRESH_EPG_ROWS notify and refresh only these,
	 * matched with contains.
	 */
	public final ArrayList<Bouquet> displayedBouquets = new ArrayList<>();
	/**
	 * Paths that have a full row, with null for the All row.
	 */
	public final ArrayList<String> displayedLocations = new ArrayList<>();

	/**
	 * Replaces a location card in the selected row with a full ChannelIdSet row inserted at the
	 * selected position, pushing the old row down one place. The selected row must be backed by an
	 * ArrayObjectAdapter of IconItem cards, such as an overflow row or a locked placeholder.
	 */
	public final void unlockLocationRow(IconItem item, boolean removeCurrent)
	{
		int position = getSelectedPosition();
		ListRow listRow = (ListRow) rowsAdapter.get(position);
		EpgCardPresenter cardPresenterMovie = new EpgCardPresenter(getActivity());
		String location = item.tag;
		// Cuts the action prefix off the label: LOCATION_Kids gives Kids (9 characters),
		// UNLOCK_LOCATION_Kids gives Kids (16 characters).
		String title = item.label.substring(item.label.startsWith("UNLOCK_") ? 16 : 9);
		ArrayObjectAdapter adapter = (ArrayObjectAdapter) listRow.getAdapter();

		for (int i = 0; i < adapter.size(); i++)
		{
			// Only the first card whose tag equals the location is removed.
			if (location.equals(((IconItem) adapter.get(i)).tag))
			{
				adapter.removeItems(i, 1);
				break;
			}
		}
		HeaderItem header = new HeaderItem(position, title);
		header.setContentDescription("Movie");
		ChannelIdSet movieAdapter = new ChannelIdSet(cardPresenterMovie, location, getActivity(), true);

		// Inserting at the selected index moves the previous row to position + 1, which the
		// removal below relies on.
		rowsAdapter.add(position, new ListRow(header, movieAdapter));

		setSelectedPosition(position);

		if (item.label.startsWith("UNLOCK_"))
		{
			// An unlock through the PIN is stored in unlocked_dirs, so loadRows builds the full
			// row for it on later passes.
			Set<String> unlockedLocations = AppPreferences.init(getActivity()).getStringSet2("unlocked_dirs", new HashSet<String>());
			unlockedLocations.add(location);
			AppPreferences.init(getActivity()).setStringSet("unlocked_dirs", unlockedLocations);
		}

		// When the location already had a row, that row now sits at position + 1 and is dropped;
		// otherwise the location is recorded as displayed.
		if (removeCurrent && displayedLocations.contains(location))
		{
			Object oldRow = rowsAdapter.get(position + 1);

			rowsAdapter.remove(oldRow);
		}
		else
		{
			displayedLocations.add(location);
		}

		if (androidx.mediarouter.media.c_2.r(this, "refresh_movies", false))
			TaskManager.getInstance(getActivity()).addTask(new RecordingsUpdateAction(4, "Movie Update", location, false, true));
	}

	/**
	 * Picture-in-picture needs Android N, so nothing changes on older versions. The row is removed
	 * first and added again at index 0 only while PlayerActivity reports picture-in-picture;
	 * adding it shifts every other row down by one.
	 */
	public final void updatePipRow()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			if (pipRow != null)
			{
				rowsAdapter.remove(pipRow);
				pipRow = null;
			}

			if (PlayerActivity.inPictureInPicture)
			{
				HeaderItem headerIntern = new HeaderItem(getString(R.string.pip_menu));
				headerIntern.setContentDescription("PiP");
				Presenter cardPresenterIntern = new TitlePresenter(getActivity());
				ArrayObjectAdapter rowAdapterIntern = new ArrayObjectAdapter(cardPresenterIntern);

				rowAdapterIntern.add(new IconItem(getString(R.string.pip_off), "", "", null, "PIP_OFF"));
				rowAdapterIntern.add(new IconItem(getString(R.string.pip_fullscreen), "", "", null, "PIP_FULL"));
				pipRow = new ListRow(headerIntern, rowAdapterIntern);
				rowsAdapter.add(0, pipRow);
			}
		}
	}

	/**
	 * Replaces a bouquet card in the selected row with a full BouquetRowAdapter row at the
	 * selected position and then starts its EPG loading. Returns without changes when no bouquet
	 * matches the card's tag.
	 */
	public final void addBouquetRowIfPresent(IconItem item, boolean removeCurrent)
	{
		int position = getSelectedPosition();
		ListRow listRow = (ListRow) rowsAdapter.get(position);
		ArrayObjectAdapter adapter = (ArrayObjectAdapter) listRow.getAdapter();
		// Cuts the prefix: BQT_News gives News (4 characters), UNLOCK_BQT_News gives News (11
		// characters); the card with this key is then removed.
		String title = item.label.substring(item.label.startsWith("UNLOCK_") ? 11 : 4);

		Bouquet bouquet = AppUtils.getInstance(getActivity()).findBouquetByRef(item.tag);
		if (bouquet == null)
			return;

		for (int i = 0; i < adapter.size(); i++)
		{
			if (title.equals(((IconItem) adapter.get(i)).key))
			{
				adapter.removeItems(i, 1);
				break;
			}
		}

		EpgCardPresenter cardPresenterBouquet = new EpgCardPresenter(getActivity());

		HeaderItem header = new HeaderItem(position, title);
		BouquetRowAdapter bouquetAdapter = new BouquetRowAdapter(cardPresenterBouquet, bouquet, getActivity(), androidx.mediarouter.media.c_2.r(this, "timeline_button", true), androidx.mediarouter.media.c_2.r(this, "channel_list_button", true));

		// The previous row moves to position + 1, where the removeCurrent branch below finds it.
		rowsAdapter.add(position, new ListRow(header, bouquetAdapter));

		if (item.label.startsWith("UNLOCK_"))
		{
			// Adds the bouquet to unlocked_bqs so that loadRows builds it as a full row from then
			// on.
			Set<String> unlockedBqs = androidx.mediarouter.media.c_2.copyStringSet(AppPreferences.init(getActivity()), "unlocked_bqs");
			unlockedBqs.add(bouquet.bouquetId);
			AppPreferences.init(getActivity()).setStringSet("unlocked_bqs", unlockedBqs);
		}

		setSelectedPosition(position);

		if (removeCurrent && displayedBouquets.contains(bouquet))
		{
			Object oldRow = rowsAdapter.get(position + 1);

			rowsAdapter.remove(oldRow);
		}
		else
		{
			displayedBouquets.add(bouquet);
		}

		// With refresh_epg on, one EPG task for the bouquet is queued, followed by a data update
		// task for each of its services; otherwise listeners are only told to redraw now/next from
		// the data they already hold.
		if (androidx.mediarouter.media.c_2.r(this, "refresh_epg", true))
		{
			TaskManager.getInstance(getActivity()).addTask(new EpgUpdateTask("Event update bq " + bouquet.bouquetName, 4, bouquet));
			for (Service2 s : bouquet.getServices())
			{
				TaskManager.getInstance(getActivity()).addTask(new DataUpdateAction("EPG Update " + s.name, 5, s, false, false, false, false, false));
			}
		}
		else
		{
			AppUtils.getInstance(getActivity()).notifyBouquet(bouquet, "EVENTLIST_NOW_NEXT");
		}
	}

	/**
	 * Same steps as addBouquetRowIfPresent, but the header is marked Radio and only the
	 * bouquet-wide EPG task is queued, with no per-service updates.
	 */
	public final void addBouquetRow(IconItem item, boolean removeCurrent)
	{
		int position = getSelectedPosition();
		ListRow listRow = (ListRow) rowsAdapter.get(position);
		ArrayObjectAdapter adapter = (ArrayObjectAdapter) listRow.getAdapter();
		String title = item.label.substring(item.label.startsWith("UNLOCK_") ? 11 : 4);

		Bouquet bouquet = AppUtils.getInstance(getActivity()).findBouquetByRef(item.tag);
		if (bouquet == null)
			return;

		for (int i = 0; i < adapter.size(); i++)
		{
			if (title.equals(((IconItem) adapter.get(i)).key))
			{
				adapter.removeItems(i, 1);
				break;
			}
		}

		EpgCardPresenter cardPresenterBouquet = new EpgCardPresenter(getActivity());
		BouquetRowAdapter bouquetAdapter = new BouquetRowAdapter(cardPresenterBouquet, bouquet, getActivity(), androidx.mediarouter.media.c_2.r(this, "timeline_button", true), androidx.mediarouter.media.c_2.r(this, "channel_list_button", true));
		HeaderItem header = new HeaderItem(position, title);
		header.setContentDescription("Radio");

		// The previous row moves to position + 1, which the removeCurrent branch below removes
		// when the bouquet was already displayed.
		rowsAdapter.add(position, new ListRow(header, bouquetAdapter));

		if (item.label.startsWith("UNLOCK_"))
		{
			Set<String> unlockedBqs = androidx.mediarouter.media.c_2.copyStringSet(AppPreferences.init(getActivity()), "unlocked_bqs");
			unlockedBqs.add(bouquet.bouquetId);
			AppPreferences.init(getActivity()).setStringSet("unlocked_bqs", unlockedBqs);
		}

		setSelectedPosition(position);

		if (removeCurrent && displayedBouquets.contains(bouquet))
		{
			Object oldRow = rowsAdapter.get(position + 1);

			rowsAdapter.remove(oldRow);
		}
		else
		{
			displayedBouquets.add(bouquet);
		}

		if (androidx.mediarouter.media.c_2.r(this, "refresh_epg", true))
		{
			TaskManager.getInstance(getActivity()).addTask(new EpgUpdateTask("Event update bq " + bouquet.bouquetName, 4, bouquet));
		}
		else
		{
			AppUtils.getInstance(getActivity()).notifyBouquet(bouquet, "EVENTLIST_NOW_NEXT");
		}
	}

	/**
	 * Resets a selection beyond the new adapter's size to 0 before handing the adapter to the base
	 * class; any exception is swallowed, leaving the old adapter in place.
	 */
	@Override
	public final void setAdapter(ObjectAdapter adapter)
	{
		try
		{
			if (adapter != null && getSelectedPosition() >= adapter.size())
			{
				AppUtils.logInfo("PREVENT CRASH setAdapter", false, false, false);
				setSelectedPosition(0);
			}

			super.setAdapter(adapter);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Swallows exceptions, so callers can pass positions that might not exist without the call
	 * throwing.
	 */
	@Override
	public final void setSelectedPosition(int position)
	{
		try
		{
			super.setSelectedPosition(position);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public final void onDestroy()
	{
		// Unregisters before the base class tears down, so no more events reach this fragment.
		AppUtils.getInstance(getActivity()).removeListener(this);

		if (delayedTask != null)
		{
			delayedTask.cancel(true);
			delayedTask = null;
		}

		super.onDestroy();
	}

	/**
	 * Queues tuner info and redraws now/next for displayed bouquets on every resume, and runs the
	 * fuller refresh only when the last one is at least five minutes old or unknown.
	 */
	@Override
	public final void onResume()
	{
		super.onResume();

		int diffMinutes = 0;

		AppUtils.logInfo("onResume()", false, false, false);

		// Both values are reset to -1 whenever the home screen comes back.
		WebServiceHandler.callMode = -1;
		WebServiceHandler.callIndex = -1;

		if (lastRefreshTime != null)
		{
			try
			{
				// Minutes since the last refresh: stored 10:00 and now 10:07 gives 7. Because the
				// stored time has minute precision, a resume in the same minute gives 0, which
				// also counts as a refresh; a parse failure leaves 0 as well.
				diffMinutes = (int) (((new Date()).getTime() - dateFormat.parse(lastRefreshTime).getTime()) / 1000 / 60);
			}
			catch (ParseException e)
			{
			}
		}

		// Tuner info is requested only after setup is complete.
		if (androidx.mediarouter.media.c_2.r(this, "setup_complete", false))
			TaskManager.getInstance(getActivity()).addTask(new TunerInfoAction(3));

		List<Bouquet> bouquets = AppUtils.getInstance(getActivity()).getBouquets();
		for (Bouquet bq : bouquets)
		{
			if (displayedBouquets.contains(bq))
				AppUtils.getInstance(getActivity()).notifyBouquet(bq, "EVENTLIST_NOW_NEXT");
		}

		// 0 or 5 and more triggers a refresh; 1 to 4 minutes skips it.
		final boolean refresh = (diffMinutes == 0 || diffMinutes >= 5) ? true : false;
		AppUtils.logInfo("diffMinutes: " + diffMinutes, false, false, false);

		if (refresh)
		{
			// Stored before the tasks are queued, so a quick second resume sees the new time.
			lastRefreshTime = dateFormat.format(new Date());

			AppUtils.logInfo("refreshView()", false, false, false);

			// Timer update and event refresh
			bouquets = AppUtils.getInstance(getActivity()).getBouquets();

			// A timer update runs at once, and a second one is queued three seconds later, after
			// the EPG tasks.
			if (androidx.mediarouter.media.c_2.r(this, "refresh_timer", true))
				TaskManager.getInstance(getActivity()).addTask(new TimerUpdateTask(3, false, true));

			// Event refresh
			if (androidx.mediarouter.media.c_2.r(this, "refresh_epg", true))
			{
				for (Bouquet b : bouquets)
				{
					if (displayedBouquets.contains(b))
						TaskManager.getInstance(getActivity()).addTaskDelayed(new EpgUpdateTask("Event update bq " + b.bouquetName, 8, b), 1000);
				}

				// At 0 or 60 and more minutes, MainFragmentTask with code 2 is also posted to run
				// 15 seconds later.
				if (diffMinutes == 0 || diffMinutes >= 60)
					new Handler().postDelayed(new MainFragmentTask(this, 2), 15000);
			}

			// Movie update
			if (androidx.mediarouter.media.c_2.r(this, "refresh_movies", false))
			{
				PathHelper movieLocations = AppUtils.getInstance(getActivity()).getMovieLocations(null, true, false);
				for (String p : movieLocations.paths)
				{
					if (displayedLocations.contains(p))
						TaskManager.getInstance(getActivity()).addTaskDelayed(new RecordingsUpdateAction(4, "Movie Update", p, false, true), 2000);
				}
			}

			// Timer update after EPG update
			if (androidx.mediarouter.media.c_2.r(this, "refresh_timer", true))
			{
				TaskManager.getInstance(getActivity()).addTaskDelayed(new TimerUpdateTask(5, false, true), 3000);
			}
		}

		// Rebuilt on every resume, since picture-in-picture may have started or ended while the
		// fragment was hidden.
		updatePipRow();

		// Posts the same task that UPDATE_CLOCK posts.
		getActivity().runOnUiThread(new MainFragmentTask(this, 1));
	}

	/**
	 * Handles each app-wide event by its property name; branches that touch views post their work
	 * through runOnUiThread.
	 */
	@Override
	public final void propertyChange(PropertyChangeEvent event)
	{
		// Skipped while TVVideoActivity reports that it has been created.
		if ("REFRESH_EPG_ROWS".equals(event.getPropertyName()) && !TVVideoActivity.activityCreated)
		{
			List<Bouquet> bouquets = AppUtils.getInstance(getActivity()).getBouquets();
			for (Bouquet bq : bouquets)
			{
				if (displayedBouquets.contains(bq))
					AppUtils.getInstance(getActivity()).notifyBouquet(bq, "EVENTLIST_NOW_NEXT");
			}
		}
		else if ("PLAY_SERVICE".equals(event.getPropertyName()))
		{
			ProgramEvent event1 = (ProgramEvent) event.getNewValue();
			// The channel to play is handed over through a static field before the activity
			// starts.
			TVVideoActivity.currentChannel = event1;
			Intent intent = new Intent(getActivity(), TVVideoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			getActivity().startActivity(intent);
		}
		else if ("UPDATE_CLOCK".equals(event.getPropertyName()))
		{
			getActivity().runOnUiThread(new MainFragmentTask(this, 1));
		}
		else if ("CARD_VIEW_LONG_CLICK".equals(event.getPropertyName()))
		{
			ProgramEvent event1 = (ProgramEvent) event.getNewValue();
			// A CHANNELLIST# title marks a bouquet card; its name, with #quote# turned back into
			// an apostrophe (Kids#quote# TV becomes Kids' TV), opens the channel EPG at the
			// bouquet's first service, and only when the bouquet has services.
			if ("CHANNELLIST#".equals(event1.getTitle()))
			{
				// The bouquet name is carried in shortDescription
				String bouquetName = event1.shortDescription;
				String newTitle = bouquetName.replace("#quote#", "'");
				Bouquet bq = AppUtils.getInstance(getActivity()).findBouquetByName(newTitle);
				DreamTimelineTVView.selectedBouquet = bq;
				if (bq != null && bq.getServices().size() > 0)
				{
					FragmentNavigator.getInstance().showChannelEpg(getActivity(), R.id.main_frame, false, DreamTimelineTVView.selectedBouquet, DreamTimelineTVView.selectedBouquet.getServices().get(0), false);
				}
			}
			else
			{
				if (event1.hasFolderPath())
					FragmentNavigator.getInstance().showDetailsOverlay(getActivity(), R.id.main_frame, event1, true, false, false, false);
				else
					FragmentNavigator.getInstance().showDetailsOverlay(getActivity(), R.id.main_frame, event1, true, false, false, false);
			}
		}
		else if ("RESTART_ACTIVITY".equals(event.getPropertyName()))
		{
			restartActivity();
		}
		else if ("PIN_SUCCESS".equals(event.getPropertyName()))
		{
			// Stored in preferences first, so addSettingsRow and later loadRows passes see the
			// unlocked state.
			AppPreferences.init(getActivity()).setBoolean("pin_success", true);

			// The new value is an integer code choosing the action that waited for the PIN; codes
			// 0, 12 and 13 only store pin_success.
			if ((int) event.getNewValue() == 0)
			{

			}
			else if ((int) event.getNewValue() == 1)
			{
				// Code 1 removes the last row, which loadRows built as the locked settings row,
				// then appends timer, profile, power and full settings rows with ids counting on
				// from that index.
				int position = rowsAdapter.size() - 1;

				// Remove old settings row
				Object oldRow = rowsAdapter.get(position);
				rowsAdapter.remove(oldRow);

				// Timer
				position = addTimerRow(position);

				// Profiles
				position = addProfileRow(position);

				// Power state
				if (androidx.mediarouter.media.c_2.r(this, "show_power_row", true))
				{
					HeaderItem headerPower = new HeaderItem(position, getString(R.string.menus_control));
					headerPower.setContentDescription("Power");
					Presenter cardPresenterPower = new CardPresenter(getActivity());
					ArrayObjectAdapter rowAdapterPower = new ArrayObjectAdapter(cardPresenterPower);

					rowAdapterPower.add(new IconItem(getString(R.string.menu_power_on), "", "", androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.ic_power_settings_new_large), "POWERON"));
					rowAdapterPower.add(new IconItem(getString(R.string.menu_power_stdby), "", "", androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.ic_power_settings_new_large), "STANDBY"));
					rowAdapterPower.add(new IconItem(getString(R.string.menu_power_wol), "", "", androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.ic_wifi_tethering_large), "WOL"));
					rowAdapterPower.add(new IconItem(getString(R.string.powerstate_standby_values_4), "", "", androidx.mediarouter.media.c_2.getDrawable(this, R.drawable.ic_power_settings_new_large), "POWEROFF"));

					rowsAdapter.add(new ListRow(headerPower, rowAdapterPower));
					position++;
				}

				// Settings
				addSettingsRow(position);
			}
			else if ((int) event.getNewValue() == 2)
				addBouquetRowIfPresent(pendingItem, true);
			else if ((int) event.getNewValue() == 3)
				addBouquetRow(pendingItem, true);
			else if ((int) event.getNewValue() == 4)
				unlockLocationRow(pendingItem, true);
			else if ((int) event.getNewValue() == 5)
			{
				// Code 5 stores pendingPath as unlocked, sets it as the channel list's search
				// filter, and swaps the selected row for a new ChannelIdSet with the same
				// presenter; the selected row must already be backed by a ChannelIdSet.
				Set<String> unlockedPaths = androidx.mediarouter.media.c_2.copyStringSet(AppPreferences.init(getActivity()), "unlocked_dirs");
				unlockedPaths.add(pendingPath);
				AppPreferences.init(getActivity()).setStringSet("unlocked_dirs", unlockedPaths);
				ChannelListFragment2.searchFilter = pendingPath;
				displayedLocations.add(pendingPath);
				int position = getSelectedPosition();
				ListRow listRow = (ListRow) rowsAdapter.get(position);
				ChannelIdSet adapter = (ChannelIdSet) listRow.getAdapter();
				ChannelIdSet movieAdapter = new ChannelIdSet(adapter.presenter, pendingPath, getActivity(), true);
				rowsAdapter.remove(listRow);
				// The header is reused, with its description set to the folder path.
				listRow.getHeaderItem().setDescription(ListingHelper.getInstance().getFolderPath(getActivity(), pendingPath));
				rowsAdapter.add(position, new ListRow(listRow.getHeaderItem(), movieAdapter));
			}
			else if ((int) event.getNewValue() == 9)
			{
				TVVideoActivity.settingsOpened = true;
				Intent intent = new Intent(getActivity(), SettingsTimelineActivity.class);
				startActivity(intent);
			}
			else if ((int) event.getNewValue() == 10)
			{
				// Add timer
				TVVideoActivity.addTimer(getActivity(), VideoDetailsFragment.currentVideo);
			}
			else if ((int) event.getNewValue() == 11)
			{
				// Delete timer
				TVVideoActivity.deleteTimer(getActivity(), VideoDetailsFragment.currentVideo);
			}
			else if ((int) event.getNewValue() == 12)
			{
			}
			else if ((int) event.getNewValue() == 13)
			{
			}
			else if ((int) event.getNewValue() == 14)
			{
				// Delete movie
				TVVideoActivity.deleteMovie(getActivity(), VideoDetailsFragment.currentVideo);
			}
			else if ((int) event.getNewValue() == 15)
			{
				// Download movie
				DownloadUrlHandler.getInstance(getActivity()).startDownload(TVVideoActivity.buildStreamUrl(getActivity(), false, false, VideoDetailsFragment.currentVideo));
			}
		}
		else if ("RESTART_APP".equals(event.getPropertyName()))
		{
			AppUtils.restartApp(getActivity(), MainActivityTV.class);
		}
		else if ("PLAY_MOVIE".equals(event.getPropertyName()))
		{

		}
		else if ("BUY_COMPLETE".equals(event.getPropertyName()))
		{
			getActivity().runOnUiThread(new MainFragmentTask(this, 3));
		}
		else if ("SETUP_COMPLETE".equals(event.getPropertyName()))
		{
			AppUtils.getInstance(getActivity()).showToast(getActivity(), Toast.LENGTH_LONG, R.color.tv_brand_blue_darker, getString(R.string.app_restart_title));
			// Sleeps for one second on the thread that delivered the event, giving the toast time
			// to appear before the restart.
			try
			{
				Thread.sleep(1000);
			}
			catch (Exception ex)
			{
			}

			AppUtils.restartApp(getActivity(), MainActivityTV.class);
		}
		else if ("POWER_TASK_FINISHED".equals(event.getPropertyName()))
		{
			TaskManager.getInstance(getActivity()).addTask(new TunerInfoAction(3));
		}
		else if ("LOCATIONS_ADDED".equals(event.getPropertyName()))
		{
			ListingHelper.getInstance().repository = null;
		}
		else if ("LOCATIONS_DATA_CHANGED".equals(event.getPropertyName()))
		{
			restartActivity();
		}
		else if ("TIMER_REMOVED".equals(event.getPropertyName()) || "TIMER_STATE_CHANGED".equals(event.getPropertyName()))
		{
			// Only acts while the timer list is open: it saves the selected row of the open
			// details view (null when it has no rows fragment), then removes the list and shows it
			// again with the same list type.
			if (FragmentNavigator.timerListActive)
			{
				// Reopen the timer list, keeping the selected row of an open details view
				FragmentNavigator navigator = FragmentNavigator.getInstance();
				Activity activity = getActivity();
				int frameId = getActivity().findViewById(R.id.main_frame).getId();
				DetailsFragment detailsFragment = navigator.timerList;
				if (detailsFragment != null)
					TimerListFragment.lastPosition = detailsFragment.getRowsFragment() != null ? Integer.valueOf(detailsFragment.getRowsFragment().getSelectedPosition()) : null;
				navigator.removeTimerList(activity);
				navigator.showTimerList(frameId, activity, TimerListFragment.listType);
			}
		}
		else if ("MOVIE_DELETED".equals(event.getPropertyName()))
		{
			// The open movie list is restored before a movie update task for the empty path is
			// queued.
			if (FragmentNavigator.movieListActive)
				FragmentNavigator.getInstance().restoreMovieList(getActivity(), getActivity().findViewById(R.id.main_frame).getId(), true);

			TaskManager.getInstance(getActivity()).addTask(new RecordingsUpdateAction(4, "Movie Update", "", true, true));
		}
		else if ("BOUQUET_DATA_CHANGED".equals(event.getPropertyName()))
		{
			// Clears recommendations_setup_new3 so the bouquet data change is handled where that
			// flag is read.
			AppPreferences.init(getActivity()).setBoolean("recommendations_setup_new3", false);
		}
		else if ("DOWNLOAD_DELETED".equals(event.getPropertyName()))
		{
			List<String> nameList = new ArrayList<>();
			// When the last download is gone the activity restarts, and the next loadRows leaves
			// out the downloads row.
			if (AppUtils.getInstance(getActivity()).database.loadDownloads((ArrayList) nameList).size() == 0)
				restartActivity();
		}
		else if ("DOWNLOAD_ADDED".equals(event.getPropertyName()))
		{
			getActivity().runOnUiThread(new MainFragmentTask(this, 4));

			// A restart is needed only when no downloads row exists yet and the video activity is
			// not created.
			if (!TVVideoActivity.activityCreated && !hasDownloads)
				restartActivity();
		}
		else if ("TUNER_INFO".equals(event.getPropertyName()))
		{
			ResultList result = (ResultList) event.getNewValue();
			// The result and the network image view are handed to the h_2 task posted on the UI
			// thread.
			final ImageView tuner = (ImageView) getActivity().findViewById(R.id.imageViewNetwork);

			// Update the network indicator on the UI thread
			getActivity().runOnUiThread(new android.support.v4.media.h_2(this, result, tuner, 1));
		}
	}

	/**
	 * Wakes the receiver of profile index by MAC address. The IP preference overrides
	 * edittext_host_internal when it is not empty; with MAC and address both non-empty a
	 * PowerChangeTask is queued, otherwise a DeviceInfoTask is queued and the wol_no_mac dialog is
	 * shown.
	 */
	public final void wakeOnLan(Integer index)
	{
		String mac = AppPreferences.init(getActivity()).getString2(index, "MAC");
		String ip = AppPreferences.init(getActivity()).getString2(index, "edittext_host_internal");
		if (AppPreferences.init(getActivity()).getString2(index, "IP").length() > 0)
			ip = AppPreferences.init(getActivity()).getString2(index, "IP");

		if (mac != null && mac.length() != 0 && ip != null && ip.length() != 0)
			TaskManager.getInstance(getActivity()).addTask(new PowerChangeTask(mac, ip));
		else
		{
			TaskManager.getInstance(getActivity()).addTask(new DeviceInfoTask());
			DialogHelper.showWithResIds(getActivity(), R.string.wol_no_mac, R.string.wol_no_mac, R.string.ok, null);
		}
	}

	/**
	 * finish comes before startActivity, but the fragment is still attached at that point, so the
	 * new activity can still be launched; any exception is only logged.
	 */
	public final void restartActivity()
	{
		try
		{
			Intent intent = new Intent(getActivity(), MainActivityTV.class);
			getActivity().finish();
			startActivity(intent);
		}
		catch (Exception e)
		{
			AppUtils.logInfo("Exception restartActivity", false, false, false);
		}
	}

	/**
	 * Renders the notice list to HTML with the full license texts and passes it as the licensetext
	 * extra to GuidedStepWizardActivity, together with licenses set to true.
	 */
	public static void showLicenses(final Activity activity)
	{
		Notices notices = new Notices();

		notices.addNotice(new Notice("Apache Commons Lang https://commons.apache.org/", "", "Copyright 2001-2021 The Apache Software Foundation", new de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20()));
		notices.addNotice(new Notice("Apache Commons Net https://commons.apache.org/", "", "Copyright 2001-2021 The Apache Software Foundation", new de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20()));
		notices.addNotice(new Notice("NanoHttpd https://github.com/NanoHttpd/nanohttpd", "", "", new de.psdev.licensesdialog.licenses.BSD3ClauseLicense()));
		notices.addNotice(new Notice("libVLC https://wiki.videolan.org/LibVLC/", "", "Copyright © 2021 VLC authors, VideoLAN and VideoLabs", new de.psdev.licensesdialog.licenses.GnuLesserGeneralPublicLicense21()));
		notices.addNotice(new Notice("SimpleStorage", "", "Copyright © 2020-2022 Sam Sample", new de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20()));
		notices.addNotice(new Notice("ExoPlayer", "", "Copyright 2001-2021 The Apache Software Foundation", new de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20()));

		notices.addNotice(new Notice("FFmpeg https://www.ffmpeg.org/", "", "", new de.psdev.licensesdialog.licenses.GnuLesserGeneralPublicLicense21()));
		notices.addNotice(new Notice("opus https://www.opus-codec.org/", "", "", new de.psdev.licensesdialog.licenses.BSD3ClauseLicense()));
		notices.addNotice(new Notice("mpeg123 http://www.mpg123.de/", "", "", new de.psdev.licensesdialog.licenses.GnuLesserGeneralPublicLicense21()));

		notices.addNotice(new Notice("HybridTvViewer https://hybridtvviewer.example/", "", "", new de.psdev.licensesdialog.licenses.MITLicense()));

		// The licenses dialog library's own notice is added last.
		notices.addNotice(de.psdev.licensesdialog.LicensesDialog.LICENSES_DIALOG_NOTICE);

		NoticesHtmlBuilder dialog = NoticesHtmlBuilder.create(activity);
		dialog.setShowFullLicenseText(true);
		dialog.setNotices(notices);
		dialog.setStyle(activity.getString(R.string.notices_default_style));

		String notice = dialog.build();
		// Sets guidedstep_workaround before the wizard starts, as showChangelog does too.
		AppPreferences.init(activity).setBoolean("guidedstep_workaround", true);
		Intent intent = new Intent(activity, GuidedStepWizardActivity.class);
		intent.putExtra("licenses", true);
		intent.putExtra("licensetext", notice);
		activity.startActivity(intent);
	}

	/**
	 * With a single profile only an information dialog is shown. Otherwise index 0 is taken off
	 * the list, so the first profile is never offered and dialog item i stands for profile i + 1
	 * of getProfileNames; the click listener gets mode 1.
	 */
	public static void showDeleteProfileDialog(MainFragmentTV fragment)
	{
		final ArrayList<String> profiles = AppPreferences.init(fragment.getActivity()).getProfileNames();

		if (profiles.size() == 1)
			DialogHelper.showWithResIds(fragment.getActivity(), R.string.cannot_delete_profile, R.string.cannot_delete_profile_msg, R.string.close, null);
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), R.style.Theme_ZenroTec_Leanback_AlertDialog_Player);
			builder.setTitle(R.string.choose_delete_profile);
			profiles.remove(0);
			builder.setItems(profiles.toArray(new CharSequence[profiles.size()]), new ProfileDeleteClickListener(fragment, 1));
			builder.setPositiveButton(R.string.cancel, null);
			// display it
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * Offers every profile with listener mode 0; any exception while the dialog is built or shown
	 * is swallowed.
	 */
	public static void showEditProfileDialog(MainFragmentTV fragment)
	{
		final ArrayList<String> profiles = AppPreferences.init(fragment.getActivity()).getProfileNames();
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), R.style.Theme_ZenroTec_Leanback_AlertDialog_Player);
		builder.setTitle(R.string.choose_profile_edit);
		try
		{
			builder.setItems(profiles.toArray(new CharSequence[profiles.size()]), new ProfileDeleteClickListener(fragment, 0));
			builder.setPositiveButton(R.string.cancel, null);
			// display it
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		catch (Exception ex)
		{
		}
	}

	public static void showChangelog(MainFragmentTV fragment)
	{
		// Both flags are set before the wizard opens in changelog mode.
		AppPreferences.init(fragment.getActivity()).setBoolean("db_cleanup_complete", true);
		AppPreferences.init(fragment.getActivity()).setBoolean("guidedstep_workaround", true);
		Intent intent = new Intent(fragment.getActivity(), GuidedStepWizardActivity.class);
		intent.putExtra("changelog", true);
		fragment.startActivity(intent);
	}


	/**
	 * Opens the multi settings screen in bouquet mode and sets settingsOpened first.
	 */
	public static void openBouquetSettings(MainFragmentTV fragment)
	{
		TVVideoActivity.settingsOpened = true;
		Intent intent = new Intent(fragment.getActivity(), SettingsMultiActivity.class);
		intent.putExtra("multi", "bouquet");
		fragment.getActivity().startActivity(intent);
	}

	/**
	 * Live channel settings open only for profile id 0; any other active profile gets the
	 * livechannels_firstprofile dialog.
	 */
	public static void openLiveChannelSettings(MainFragmentTV fragment)
	{
		final Activity activity = fragment.getActivity();
		if (AppPreferences.init(activity).activeProfileId != 0)
			DialogHelper.showWithResIds(activity, R.string.livechannels_firstprofile_title, R.string.livechannels_firstprofile_msg, R.string.ok, null);
		else
		{
			TVVideoActivity.settingsOpened = true;
			Intent intent = new Intent(activity, SettingsMultiActivity.class);
			intent.putExtra("multi", "livechannels");
			activity.startActivity(intent);
		}
	}

	public static void openSleepTimerSettings(MainFragmentTV fragment)
	{
		Intent intent = new Intent(fragment.getActivity(), SettingsSleeptimerActivity.class);
		fragment.getActivity().startActivity(intent);
	}

	public static void openPasswordSettings(MainFragmentTV fragment)
	{
		Intent intent = new Intent(fragment.getActivity(), SettingsPasswordActivity.class);
		fragment.getActivity().startActivity(intent);
	}

	/**
	 * Has to be called before the PIN prompt whose PIN_SUCCESS codes 2 to 4 read pendingItem.
	 */
	public static void setPendingItem(MainFragmentTV fragment, IconItem item)
	{
		fragment.pendingItem = item;
	}
}
