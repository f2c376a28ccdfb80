package de.zenrotec.dreamepg;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import app.action.DownloadTimeshiftTask;
import app.action.TaskManager;
import app.AppUtils;
import app.Util;
import app.WebifConnection;
import app.connection.AppPreferences;
import app.connection.BackgroundTask;
import app.connection.DelayedTask;
import app.connection.DialogActionListener2;
import app.connection.FocusChangeHandler;
import app.connection.HbbtvController;
import app.connection.Refreshable;
import app.connection.TimeshiftManager;
import app.connection.TvVideoActionListener;
import app.connection.VideoKeyHandler;
import app.format.Database;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import app.epg.Bookmark;
import app.epg.EventInfo;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.epg.ServiceCache;
import format.DateFormatter;
import app.player.DialogHelper;
import app.player.DisplayModeInfo;
import app.player.MediaPlayerBase;
import app.player.PlayerOverlayActivity;
import app.player.ProgramInfo;
import app.epg.rows.BouquetRowAdapter;
import rows.FolderSet;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public class TVVideoActivity extends PlayerOverlayActivity implements PropertyChangeListener, Refreshable
{
	public static ProgramEvent currentChannel;
	public static ProgramEvent nextEvent;
	public static String currentServiceRef;
	public static String currentBouquet;
	public static boolean channelSwitchPending;
	public static WeakReference activityRef;
	public static MainActivityTV mainActivity;
	public static boolean channelChanging;
	public static boolean activityCreated;

	public DelayedTask blackZapTask;

	public boolean movieResumed;

	public boolean inputBlocked;

	public boolean longBuffering;

	public int retryCount;

	public ServiceCache cuts;

	public ProgramEvent pendingEvent;

	public HbbtvController activeOverlay;

	public WebView hbbtvWebView;

	public ProgramEvent previousEvent;

	public boolean timelineVisible;

	public boolean bouquetChanging;

	public boolean ignoreMoviePosition;

	public boolean isTimeshift;

	public boolean remoteControlShown;

	public DreamTimelineTVView timelineView;

	public long audioDelayMs = -1L;

	public boolean activityCreatedHook = false;

	public final ArrayList menuButtonIds = new ArrayList();

	public int channelIndex = -1;

	public boolean pendingZap = false;

	public boolean pipDisabled = false;

	@Override
	public final int getPlaybackPosition()
	{
		return AppPreferences.init(this).getValue(8000, "ui_delay_quick");
	}

	public final long getAudioDelay()
	{
		try
		{
			if (isShowEventInfoLeft())
			{
				Bookmark b = AppUtils.getAppState(this).getBookmark(currentChannel.getServiceRef());
				if (b != null && b.position != -1)
				{
					audioDelayMs = b.position * 1000;
					return audioDelayMs;
				}
			}

			audioDelayMs = AppPreferences.init(this).getValue(MainActivityTV.getModelOffset(), "audio_delay_global") * 1000;

			// check if AC3
			boolean ac3 = false;
			for (Object track: player.getAudioTracks())
			{
				DisplayModeInfo vm = (DisplayModeInfo)track;
				if (vm.modeId == player.getBufferPercent())
				{
					if (vm.label != null && vm.label.contains("AC3"))
					{
						ac3 = true;
						break;
					}
				}
			}

			if (ac3)
				audioDelayMs = AppPreferences.init(this).getValue(MainActivityTV.getModelOffset(), "audio_delay_ac3") * 1000;

			return audioDelayMs;
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	@Override
	public final void logInfo(String msg)
	{
		AppUtils.log(msg, false, false, false);
	}

	public final int getAspectRatio()
	{
		if (currentChannel != null)
		{
			Bookmark b = AppUtils.getAppState(this).getBookmark(currentChannel.getServiceRef());
			if (b != null && b.aspectRatio >= 0)
				return b.aspectRatio;
		}
		return AppPreferences.init(this).getValue(0, "aspect_ratio");
	}

	@Override
	public final void error(String msg)
	{
		AppUtils.log(msg, true, true, false);
	}



	@Override
	public final void refresh()
	{
		activeOverlay = null;

		try
		{
			if (AppUtils.isScaleEnabled())
				AppUtils.applyLanguage(this);

			hbbtvWebView.setVisibility(View.GONE);
			((RelativeLayout)findViewById(R.id.mainLayout)).removeView(hbbtvWebView);
			setMediaVolume(volumeLevel);

			if (AppPreferences.init(this).getBoolean2("hbbtv_hide_video", PlayerOverlayActivity.isAmazonOrXiaomi()) == true)
			{
				player.stop();
				player.play();
			}

			hbbtvWebView.destroy();
			hbbtvWebView = null;
		}
		catch (Exception e)
		{
		}
	}


	public final void showHbbtvPage(ProgramEvent event)
	{
		if (event == null)
			return;

		if (AppUtils.isScaleEnabled())
			AppUtils.applyScale(this, 1.2f);

		resetTeletext();

		ArrayList urls = AppUtils.getAppState(this).database.getHbbtvUrls(event.getServiceName());
		if (urls.size() > 0)
		{
			hbbtvWebView = new WebView(this);
			hbbtvWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			((RelativeLayout)findViewById(R.id.mainLayout)).addView(hbbtvWebView);
			hbbtvWebView.setVisibility(View.GONE);
			hbbtvWebView.setBackgroundColor(AppUtils.getAppState(this).getThemeColor(this, com.unnamed.b.atv.R.attr.colorPrimary));
			if (urls.size() == 1)
			{
				activeOverlay = new HbbtvController();
				hbbtvWebView.bringToFront();
				hbbtvWebView.requestFocus();

				activeOverlay.start(this, (EventInfo)urls.get(0), this, hbbtvWebView, findViewById(R.id.layoutMenu));
				hbbtvWebView.requestFocus();
				if (AppPreferences.init(this).getBoolean2("hbbtv_hide_video", PlayerOverlayActivity.isAmazonOrXiaomi()) == true)
				{
					player.release();
					player.stopMedia(false, false, false);
				}
			}
			else
			{
				ArrayList names = new ArrayList();
				Iterator it = urls.iterator();
				while (it.hasNext())
				{
					EventInfo ui = (EventInfo)it.next();
					names.add(ui.name);
				}

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.Theme_ZenroTec_Leanback_AlertDialog_Player);

				dialogBuilder.setTitle(R.string.hbbtv_choose_url);
				dialogBuilder.setItems((CharSequence[])names.toArray(new CharSequence[names.size()]), new DialogActionListener2(this, urls, 0));
				dialogBuilder.setPositiveButton(R.string.cancel, null);

				AlertDialog inputDialog = dialogBuilder.create();
				inputDialog.show();
			}
		}
	}

	@Override
	public final boolean isPipAvailable()
	{
		return AppUtils.getAppState(this).supportsPip(this);
	}


	public final void startStream()
	{
		AppUtils.log("Start startStream", false, false, false);
		movieResumed = false;
		longBuffering = false;
		retryCount = 0;
		selectedAudioTrack = -1;
		selectedSubtitleTrack = -1;

		String sref = null;

		if (currentChannel != null)
		{
			showProgramInfo(currentChannel);

			sref = currentChannel.getServiceName();

			if (sref == null || sref.length() == 0)
			{
				Service2 s = AppUtils.getAppState(this).findService(null, currentChannel.getServiceRef());
				if (s != null)
				{
					sref = s.name;
					currentChannel.setServiceName(sref);
					// Refresh event
					if (currentChannel.hasFolderPath() == false)
					{
						ProgramEvent pe = AppUtils.getAppState(this).database.loadEvent(currentChannel.getServiceRef(), currentChannel.getServiceName(), getString(R.string.no_details), AppUtils.defaultSource);
						if (pe != null)
						{
							setCurrentChannel(pe);
							currentChannel = pe;
							showProgramInfo(pe);
						}
					}
				}
			}
		}

		String url;
		url = getStreamUrl(this, isTimeshift, TimeshiftManager.getInstance(this).active);
		AppUtils.log("Start startStream URL: " + url, false, false, false);

		startPlayback(url, sref, false, currentChannel != null ? currentChannel.durationSeconds : 0, (currentChannel != null && currentChannel.hasFolderPath()));

		boolean check = AppPreferences.init(this).getBoolean2("check_always_zap", false);
		if (check == true)
			zapTo(this, currentChannel);

		AppUtils.log("Start playMedia", false, false, false);
		resetTeletext();

		setTeletextVisible(isSeekable());

		resetLayout();
	}

	public final void startTimeshift()
	{
		if (AppPreferences.init(this).getBoolean2("timeshift_dir_set", Build.VERSION.SDK_INT < Build.VERSION_CODES.Q))
		{
			remoteControlShown = false;

			if (player != null)
			{
				channelIndex = player.getSelectedAudioId();
				player.getSelectedSubtitleId().intValue();
			}

			TimeshiftManager timeshiftManager = TimeshiftManager.getInstance(this);
			String serviceRef = currentChannel.getServiceRef();
			AppUtils appState = AppUtils.getAppState(timeshiftManager.context);
			Boolean notStarted = Boolean.FALSE;
			appState.notifyChange(notStarted, "TIMESHIFT_STARTED");
			timeshiftManager.active = true;
			timeshiftManager.stopped = false;
			timeshiftManager.position = 0L;
			timeshiftManager.startTime = Util.now();
			AppUtils.timeshiftPaused = false;
			timeshiftManager.errorCount = 0;
			String path = timeshiftManager.getFilePath();
			timeshiftManager.cleanup();
			if (!TimeshiftManager.hasEnoughSpace(path))
				AppUtils.getAppState(timeshiftManager.context).notifyChange(notStarted, "TIMESHIFT_RECOMMENDED_SPACE");
			TaskManager.getInstance(timeshiftManager.context).addTask(new DownloadTimeshiftTask(path, serviceRef, timeshiftManager.session, timeshiftManager.callback));
		}
		else
		{
			DialogHelper.show(this, R.string.timeshift_dir_setup_title, R.string.timeshift_dir_setup_msg, R.string.ok, null, R.string.cancel, new TvVideoActionListener(this, 4));
		}
	}

	public final void activateMoviePosition(MediaPlayerBase player)
	{
		try
		{
			if (channelSwitchPending == true)
			{
				channelSwitchPending = false;
				return;
			}

			if (player != null)
			{
				if (this.cuts != null)
				{
					Long mp = null;
					if (cuts.cutMap.containsKey(3))
						mp = (Long)((List)cuts.cutMap.get(3)).get(0);
					if (mp != null)
						mp = mp / 90000;

					AppUtils.log("Setting movieposition based on cuts " + mp, false, false, false);

					if (mp != null)
					{
						prepareMovieSeek();
						player.setSubtitleTrack(mp.intValue());
					}
				}
				else
				{
					if (currentChannel != null && currentChannel.score != null && currentChannel.score > 0)
					{
						AppUtils.log("Setting movieposition based on progress", false, false, false);
						prepareMovieSeek();
						float perc = currentChannel.score / 100f;
						perc -= 0.001f;
						player.restorePosition(currentChannel.durationSeconds, perc);
					}
					else if (((currentChannel != null && currentChannel.prioritySet) ? currentChannel.priority : 0) != 0)
					{
						AppUtils.log("Setting movieposition based on progress from event", false, false, false);
						prepareMovieSeek();
						player.setSubtitleTrack(60 * ((currentChannel != null && currentChannel.prioritySet) ? currentChannel.priority : 0));
					}
				}
			}
		}
		catch (Exception e)
		{
			AppUtils.logError("ERROR in activateMoviePosition", e);
		}
	}

	public final void setMenuButtonColor(Button b, boolean highlight)
	{
		if (highlight == true)
			b.setTextColor(getResources().getColor(R.color.yellow));
		else
			b.setTextColor(getResources().getColor(R.color.white));

		if (b.getOnFocusChangeListener() == null)
			b.setOnFocusChangeListener(new FocusChangeHandler(this, 0));
	}

	@Override
	public final void setBookmarkIndex(int i)
	{
		ArrayList servicesList = AppUtils.getAppState(this).getServicesForBouquet(currentBouquet);

		if (servicesList.size() > i - 1 && i > 0)
		{
			ProgramEvent fevent = new ProgramEvent();
			fevent.setServiceRef(((Service2)servicesList.get(i - 1)).getServiceRef());
			fevent.setServiceName(((Service2)servicesList.get(i - 1)).name);
			fevent.setTitle("");

			ProgramEvent nextEvent = AppUtils.getAppState(this).database.loadEvent(fevent.getServiceRef(), fevent.serviceName, this.getString(R.string.no_details), AppUtils.defaultSource);
			if (nextEvent != null)
				zapToEvent(nextEvent, false);
			else
				zapToEvent(fevent, false);
		}
	}

	public final void updateMenuButtons(boolean initial)
	{
		try
		{
			if (initial == true)
			{
				Iterator it = this.menuButtonIds.iterator();
				while (it.hasNext())
					setMenuButtonColor((Button)findViewById(((Integer)it.next()).intValue()), false);
			}
			else
			{
				Iterator it = this.menuButtonIds.iterator();
				while (it.hasNext())
				{
					int nId = ((Integer)it.next()).intValue();
					Button b = (Button)findViewById(nId);
					setMenuButtonColor(b, b.isFocused());
				}
			}
		}
		catch (Exception e)
		{
			AppUtils.logError("Error in updateMenuButtonState", e);
		}
	}

	public final void showStopTimeshiftDialog(int keyCode, KeyEvent event, ProgramEvent pe, int action)
	{
		DialogHelper.show(this, R.string.stop_timeshift_title, R.string.stop_timeshift_title, R.string.yes, null, R.string.no, new VideoKeyHandler(this, event, keyCode, action, pe));
	}


	public final void attachNextEvent(ProgramEvent event, boolean showProgramInfo)
	{
		if (event == null)
			return;

		if (event.nextTitle != null)
			return;

		ProgramEvent nextEvent = findNextRecording(this);
		if (nextEvent != null)
		{
			androidx.mediarouter.media.c_2.o(new StringBuilder("Updated next event "), nextEvent.title, false, false, false);
			event.parent = nextEvent;
			event.nextTitle = nextEvent.title;
			if (showProgramInfo)
				showProgramInfo(event);
		}
	}

	public final boolean checkPurchased(ProgramEvent pe)
	{
		boolean purchased = Util.isPremium();
		// Check for folder path
		if (purchased == false)
		{
			if (pe != null && pe.hasFolderPath())
				purchased = FolderSet.purchasedFolders.contains(pe.subtitle);
			else if (pe != null && BouquetRowAdapter.allowedServices.contains(pe.getServiceRef()))
				purchased = true;
			else
				purchased = false;
		}

		if (purchased == false)
		{
			Intent intent = new Intent(this, MainActivityTV.class);
			intent.setAction("BUY");
			startActivity(intent);
			finish();
		}

		return purchased;
	}

	public final void zapToEvent(ProgramEvent pe, boolean forceSwitch)
	{
		if (forceSwitch == false && checkPurchased(pe) == false)
			return;

		if (TimeshiftManager.getInstance(this).active || inputBlocked == true)
		{
			showStopTimeshiftDialog(0, null, pe, 3);
			return;
		}

		setCurrentChannel(pe);
		currentChannel = pe;

		player.aspectMode = getAspectRatio();

		boolean check = AppPreferences.init(this).getBoolean2("check_always_zap", false);
		if (check == true)
			zapTo(this, currentChannel);

		if (currentChannel != null)
		{
			String url;

			url = getStreamUrl(this, isTimeshift, false);

			startPlayback(url, currentChannel.getServiceName(), currentChannel.linked, currentChannel.durationSeconds,
					(currentChannel != null && currentChannel.hasFolderPath()));
			showProgramInfo(currentChannel);
			showProgressBar(false, false, true);
		}

		zapToService(0);
	}

	public final void playEvent(ProgramEvent pe)
	{
		if (pe == null)
			return;

		resetPlaybackState();

		setCurrentChannel(pe);
		currentChannel = pe;

		if (pe.parent == null) // No parent?
		{
			ProgramEvent parent = getServiceEvent(false, false);
			if (parent != null)
			{
				setCurrentChannel(parent);
				currentChannel = parent;
			}
		}

		if (checkPurchased(currentChannel) == false)
			return;

		if (TimeshiftManager.getInstance(this).active || inputBlocked == true)
		{
			showStopTimeshiftDialog(0, null, pe, 4);
			return;
		}

		if (currentChannel != null)
		{
			boolean check = AppPreferences.init(this).getBoolean2("check_always_zap", false);
			if (check == true && WebifConnection.isStreamUrl(currentChannel.getServiceRef()) == false)
				zapTo(this, currentChannel);

			String url;

			url = getStreamUrl(this, isTimeshift, false);

			startPlayback(url, currentChannel.getServiceName(), currentChannel.linked, currentChannel.durationSeconds, (currentChannel != null && currentChannel.hasFolderPath()));
			showProgramInfo(currentChannel);
			showProgressBar(false, false, true);
		}
		zapToService(0);
	}

	@Override
	public final String formatTime(Date date)
	{
		if (Database.dateFormatter == null)
			Database.dateFormatter = DateFormatter.create(Database.getDateFormat(12), Database.getTimeFormat());
		return Database.dateFormatter.format(date);
	}

	@Override
	public final void onVideoEnded()
	{
	}
	public final void showTimeline()
	{
		if (timelineView != null)
			((RelativeLayout)findViewById(R.id.mainLayout)).removeView(timelineView);
		timelineView = new DreamTimelineTVView(this, null);
		timelineView.setBackgroundColor(AppUtils.getAppState(this).getAttrColor(R.attr.colorTimelineBackgroundTransparent));
		((RelativeLayout)findViewById(R.id.mainLayout)).addView(timelineView);
		timelineView.bringToFront();
		channelChanging = true;
		if (currentChannel != null && currentChannel.hasFolderPath())
		{
			DreamTimelineTVView.selectedBouquet = null;
			DreamTimelineTVView.needsReinit = true;
			timelineView.setSelectedEvent(null);
		}
		else
			timelineView.setSelectedEvent(currentChannel);
		findViewById(R.id.layoutTimelineHelp).setVisibility(View.VISIBLE);
		findViewById(R.id.layoutTimelineHelp).bringToFront();
		findViewById(R.id.layoutTimelineMenu).setVisibility(View.GONE);
		findViewById(R.id.layoutTimelineMenu).bringToFront();
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)findViewById(R.id.layoutTimelineHelp).getLayoutParams();
		p.topMargin = AppPreferences.getInstance().getValue(50, "timeline_border_tv") == 0 ? 3 : 15;
		findViewById(R.id.layoutTimelineHelp).setLayoutParams(p);
		findViewById(R.id.layoutTimelineHelp).setVisibility(View.VISIBLE);
		if (AppPreferences.getInstance().getValue(50, "timeline_border_tv") == 0)
			findViewById(R.id.layoutTimelineHelp).setBackground(AppUtils.getAppState(this).getThemeDrawable(R.attr.color_timeline_background_picon_default));
		else
			findViewById(R.id.layoutTimelineHelp).setBackground(null);
	}

	@Override
	public final ArrayList getBookmarks()
	{
		if (cuts != null && getVideoWidth() > 1800)
		{
			ArrayList list = new ArrayList();
			for (Map.Entry entry : (Set<Map.Entry>)cuts.cutMap.entrySet())
				list.addAll((Collection)entry.getValue());
			Collections.sort(list);
			return list;
		}
		else
			return null;
	}

	@Override
	public final boolean isAutoPlay()
	{
		return AppUtils.getAppState(this).enabled;
	}


	@Override
	public final void showTeletextUnavailable()
	{
		AppUtils.getAppState(this).showMessage(this, 1, R.color.tv_brand_blue_darker, getString(R.string.teletext_page_na));
	}

	public final void loadPicon(ProgramEvent currentEvent, ProgramInfo info)
	{
		if (AppPreferences.init(this).getBoolean2("check_usepicons", true) == true)
		{
			currentEvent.poster = BitmapFactory.decodeResource(getResources(), R.drawable.transparent_pixel);
			if (info.originalTitle != null && info.originalTitle.startsWith("http"))
			{
				BackgroundTask task = new BackgroundTask(this, info.originalTitle, currentEvent.getServiceName());
				Executor executor = AppUtils.getAppState(this).getExecutor(0);
				task.executeOnExecutor(executor, new Void[0]);
			}
		}
	}

	@Override
	public final void attachBaseContext(Context base)
	{
		try
		{
			super.attachBaseContext(AppUtils.applyLanguage(AppUtils.wrapLanguage(base)));
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event)
	{
		if (activeOverlay != null)
			if (activeOverlay.onKey(event))
				return true;

		return super.dispatchKeyEvent(event);
	}
}
