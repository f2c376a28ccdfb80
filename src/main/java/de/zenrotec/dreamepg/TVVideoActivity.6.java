package de.zenrotec.dreamepg;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import de.zenrotec.dreamepg.settings.SettingsAllActivity;
import de.zenrotec.dreamepg.settings.SettingsTimelineActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import app.AppUtils;
import app.connection.AppPreferences;
import app.connection.DelayedTask;
import app.connection.FragmentNavigator;
import app.connection.PlaybackEventTask;
import app.connection.PlayerUpdateTask;
import app.connection.Refreshable;
import app.connection.TimeshiftManager;
import app.epg.Bookmark;
import app.epg.ParamSet;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.epg.ServiceCache;
import app.player.DialogHelper;
import player.PipState;
import app.player.PlayerOverlayActivity;
import app.player.SubtitleUpdater;
import de.zenrotec.dreamepg.leanback.VideoDetailsFragment;

public class TVVideoActivity extends PlayerOverlayActivity implements PropertyChangeListener, Refreshable {

	public static ProgramEvent currentChannel;
	public static String currentServiceRef;
	public static MainActivityTV mainActivity;
	public static boolean externalPlayerLaunched;
	public static boolean settingsOpened;
	public static boolean channelChanging;
	public static boolean pipStopRequested;
	public static final String LOG_TAG;
	public DelayedTask primaryPlayerHelper;
	public DelayedTask blackZapTask;
	public boolean pipDisabled;
	public boolean changeChannelsUp;
	public ServiceCache cuts;
	public boolean timelineVisible;
	public boolean activityDestroyed;
	public boolean pendingZap;
	public boolean bouquetChanging;
	public boolean livePlayback;
	public boolean isTimeshift;
	public DreamTimelineTVView timelineView;
	public Timer clockTimer = null;
	public Integer lastKeyDown = null;
	public Date lastInteraction = new Date();
	public boolean timeshiftDownloadStarted = false;
	public boolean pauseRequested = false;
	public final ArrayList<Integer> menuButtonIds = new ArrayList<Integer>();
	public long keyDownTime = 0L;
	public int delayIndex = 0;
	public boolean keyHeld2 = false;

	@Override public final void propertyChange(final PropertyChangeEvent event) {
		if ("STOP_PIP".equals(event.getPropertyName())) {
			PipState.inPictureInPicture = false;
			if (event.getNewValue() != null) {
				pipStopRequested = true;
			}
			finish();
			return;
		}
		if ("SUBTITLE_AVAILABLE".equals(event.getPropertyName())) {
			String s = (String) event.getNewValue();
			int subtitleSize = AppPreferences.init(this).getIntValue(16, "subtitle_size");
			boolean background = AppPreferences.init(this).getBoolean2("subtitle_background", true);
			boolean bold = AppPreferences.init(this).getBoolean2("subtitle_bold", false);
			boolean oneLine = AppPreferences.init(this).getBoolean2("subtitle_oneline", false);
			this.runOnUiThread(new SubtitleUpdater(this, s, oneLine, subtitleSize, background, bold));
		}

		else if ("TELETEXT_SETTINGS_CHANGED".equals(event.getPropertyName())) {
			if (!isTeletextEnabled()) {
				hideTeletext();
			} else {
				hideTeletext();
				showTeletext();
			}
		}
		else if ("PLAY_MOVIE_PAUSE".equals(event.getPropertyName())) {
			if (player!= null)
			{
				if ((Boolean) event.getNewValue())
				{
					player.pause();
				}
				else
				{
					player.play();
				}
			}
		}
		else if ("PLAY_MOVIE_ACTION".equals(event.getPropertyName())) {
			if (isMoviePlayback()) {
				if (((String) event.getNewValue()).equals("SKIP_FWD_SHORT")) {
					seekRelative(getSkipSeconds(0) * 1);
				}
				else if (((String) event.getNewValue()).equals("SKIP_FWD_LONG")) {
					seekRelative(getSkipSeconds(2) * 1);
				}
				else if (((String) event.getNewValue()).equals("SKIP_PREV_SHORT")) {
					seekRelative(getSkipSeconds(0) * -1);
				}
				else if (((String) event.getNewValue()).equals("SKIP_PREV_LONG")) {
					seekRelative(getSkipSeconds(2) * -1);
				}
			}
		}
		else if ("PLAY_MOVIE_POSITION".equals(event.getPropertyName())) {
			if (isMoviePlayback() && this.player != null && currentChannel != null) {
				int pos = (Integer) event.getNewValue();
				this.player.setSubtitleTrack(pos);
			}
		}
		else if ("HBBTV_MUTE".equals(event.getPropertyName())) {
			setMediaVolume(0);
		}
		else if ("EPG_SINGLE_DATA_AVAILABLE".equals(event.getPropertyName())) {
			if (timelineView != null && channelChanging) {
				this.runOnUiThread(new PlaybackEventTask(this, event, 4));
			}

			if (currentChannel != null && event.getNewValue() != null && ((Service2) event.getNewValue()).getServiceRef().equals(currentChannel.getServiceRef())) {
				AppUtils.log("Property change received: EPG_SINGLE_DATA_AVAILABLE for this service", false, false, false);
				this.runOnUiThread(new PlayerUpdateTask(this, 0));
			}

		}
		else if ("PLAY_SERVICE_DIRECT".equals(event.getPropertyName())) {
			this.runOnUiThread(new PlaybackEventTask(this, event, 0));
		}
		else if ("MOVIE_INFO_AVAILABLE".equals(event.getPropertyName())) {
			cuts = (ServiceCache) event.getNewValue();
		}
		else if ("PLAY_MOVIE_DIRECT".equals(event.getPropertyName())) {
			this.runOnUiThread(new PlaybackEventTask(this, event, 1));
		}
		else if ("EVENTLIST_NOW_NEXT".equals(event.getPropertyName())) {
			this.runOnUiThread(new PlayerUpdateTask(this, 1));
		}
		else if (timelineView != null && channelChanging && ("TIMER_DATA_AVAILABLE".equals(event.getPropertyName()) || "TIMER_REMOVED".equals(event.getPropertyName()) || "TIMER_STATE_CHANGED"
																																																							 .equals(event.getPropertyName()) || "TIMER_CONTENT_CHANGED".equals(event.getPropertyName()))) {
			this.runOnUiThread(new PlayerUpdateTask(this, 2));
		}
		else if (timelineView != null && channelChanging && "EPG_SINGLE_DATA_AVAILABLE".equals(event.getPropertyName())) {
			this.runOnUiThread(new PlaybackEventTask(this, event, 2));
		}
		else if (timelineView != null && channelChanging && "TIMELINE_SETTINGS_CHANGED".equals(event.getPropertyName())) {
			this.runOnUiThread(new PlayerUpdateTask(this, 3));
		}
		else if ("DECODER_SETTINGS_CHANGED".equals(event.getPropertyName())) {
			if (currentChannel != null) {
				String url = getStreamUrl(this, isTimeshift, false);
				playStream(url, currentChannel.getServiceName(), currentChannel.linked, currentChannel.durationSeconds, currentChannel.hasFolderPath());
				updateServiceInfo(currentChannel);
				refreshPlayerUi(false, true, false);
			}
			restartInfoTimer(0);
		}
		else if ("HIDE_UI".equals(event.getPropertyName())) {
            try {
                findViewById(R.id.layoutTime).setVisibility(View.GONE);
            } catch (Exception e) {
            }
        } else if ("TIMESHIFT_RECOMMENDED_SPACE".equals(event.getPropertyName())) {
			if (!AppPreferences.init(this).getBoolean2("timeshift_recommended_space_shown", false)) {
				AppPreferences.init(this).setBoolean("timeshift_recommended_space_shown", true);
				this.runOnUiThread(new PlayerUpdateTask(this, 4));
			}
		}
		else if ("TIMESHIFT_FILE_SWITCHED".equals(event.getPropertyName())) {
			TimeshiftManager timeshiftManager = TimeshiftManager.getInstance(this);
			Integer newFileIndex = (Integer) event.getNewValue();
			int fileIndex = timeshiftManager.currentFileIndex = newFileIndex;
			int playbackIndex = timeshiftManager.playbackFileIndex;
			int lastCompleteIndex = fileIndex - 1;
			// Playback lags behind the download: jump to the last completed file
			if (playbackIndex < lastCompleteIndex) {
				timeshiftManager.playbackFileIndex = lastCompleteIndex;
				AppUtils.getInstance(timeshiftManager.context).notifyPropertyChange(Boolean.FALSE, "TIMESHIFT_FORCE_NEXT_FILE");
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
				}
				timeshiftManager.removeFile(timeshiftManager.playbackFileIndex - 1);
			}
		}
		else if ("TIMESHIFT_FAILED".equals(event.getPropertyName())) {
			TimeshiftManager.getInstance(this).stop();
			this.runOnUiThread(new PlaybackEventTask(this, event, 3));
		}
		else if ("TIMESHIFT_FILE_CANCELLED".equals(event.getPropertyName())) {
			this.runOnUiThread(new PlayerUpdateTask(this, 5));
		}
		else if ("PERMISSION_WRITE_RESULT".equals(event.getPropertyName())) {
			settingsOpened = false;
			if ((Boolean) event.getNewValue()) {
				if (currentChannel != null) {
					onWritePermissionGranted();
				}
			}
		}
		else if ("TIMESHIFT_STARTED".equals(event.getPropertyName())) {
			this.runOnUiThread(new PlayerUpdateTask(this, 6));
		}
		else if ("TIMESHIFT_STOPPED".equals(event.getPropertyName())) {
			livePlayback = true;
		}
		else if ("TIMESHIFT_DOWNLOAD_STARTED".equals(event.getPropertyName())) {
			TimeshiftManager.getInstance(this).paused = true;
			timeshiftDownloadStarted = true;
			AppUtils.log("Timeshift started event", false, false, false);
			this.runOnUiThread(new PlayerUpdateTask(this, 7));
		}
		else if ("TIMESHIFT_FORCE_NEXT_FILE".equals(event.getPropertyName())) {
			pauseRequested = !(player != null && player.isPlaying());
			String url = getStreamUrl(this, isTimeshift, TimeshiftManager.getInstance(this).active);
			playStream(url, currentChannel.getServiceName(), currentChannel.linked, currentChannel.durationSeconds, currentChannel.hasFolderPath());
			restartInfoTimer(0);
			this.runOnUiThread(new PlayerUpdateTask(this, 8));
		}
		else if ("PIN_SUCCESS".equals(event.getPropertyName())) {
			if (((int) (Integer) event.getNewValue()) == 5) {
				onBouquetUnlocked();
				Set<String> existing = androidx.mediarouter.media.c_2.j(AppPreferences.init(this), "unlocked_bqs");
				existing.add(AppUtils.getInstance(this).getBouquet(currentServiceRef).name);
				AppPreferences.init(this).setStringSet("unlocked_bqs", existing);
			}
			else if (((int) (Integer) event.getNewValue()) == 6) {
				settingsOpened = true;
				startActivity(new Intent(this, SettingsAllActivity.class));
			}
			else if (((int) (Integer) event.getNewValue()) == 7) {
				showMovieList();
				updateInfoBar();
			}
			else if (((int) (Integer) event.getNewValue()) == 8) {
				showTimerList();
				updateInfoBar();
			}
			else if (((int) (Integer) event.getNewValue()) == 9) {
				settingsOpened = true;
				startActivity(new Intent(this, SettingsTimelineActivity.class));
			}
			else if (((int) (Integer) event.getNewValue()) == 10) {
				zapToService(this, VideoDetailsFragment.selectedService);
			}
			else if (((int) (Integer) event.getNewValue()) == 11) {
				showServiceInfo(this, VideoDetailsFragment.selectedService);
			}
			else if (((int) (Integer) event.getNewValue()) == 12 || ((int) (Integer) event.getNewValue()) == 13) {
				// nothing to do for these codes
			}
			else if (((int) (Integer) event.getNewValue()) == 14) {
				addServiceTimer(this, VideoDetailsFragment.selectedService);
			}
			else if (((int) (Integer) event.getNewValue()) == 15) {
				zapToService(this, currentChannel);
			}
			else if (((int) (Integer) event.getNewValue()) == 16) {
				showServiceInfo(this, currentChannel);

			}
		}
		else if ("MULTISELECT_SELECTED".equals(event.getPropertyName())) {
			ParamSet paramSet = (ParamSet) event.getNewValue();
			if (paramSet.mode == 0) {
				List<String> pairAspect = Arrays.asList(getResources().getStringArray(R.array.aspect_values));
				List<String> pairAspectIds = Arrays.asList(getResources().getStringArray(R.array.aspect_values_id));
				int ratio = Integer.valueOf(pairAspectIds.get(paramSet.flags));
				if (paramSet.enabled) {
					saveAspectRatio(ratio);
				} else {
					saveAspectRatio(-1);
				}
				AppUtils.log("ASPECT: Setting aspect ratio: " + ratio + " (" + pairAspect.get(paramSet.flags) + ")", false, false, false);
				this.player.aspectRatio = ratio;
				this.player.applyAspectRatio();
				closeMenus();
			} else if (paramSet.mode == 1) {
				if (paramSet.enabled) {
					saveAudioTrack(paramSet.flags);
				} else {
					saveAudioTrack(-1);
				}
				selectedAudioTrack = paramSet.values[paramSet.flags];
				boolean success = this.player.selectAudioTrack(selectedAudioTrack);
				Log.i(LOG_TAG, "Setting audio track: " + this.player.getAudioTrackInfo() + " Result: " + success);
				closeMenus();
			} else if (paramSet.mode == 2) {
				if (paramSet.enabled) {
					saveSubtitleTrack(paramSet.flags);
				} else {
					saveSubtitleTrack(-1);
				}
				selectedSubtitleTrack = paramSet.values[paramSet.flags];
				applySubtitleTrack(selectedSubtitleTrack);
				updateInfoBar();
				closeMenus();
			} else if (paramSet.mode == 3) {
				int playerMode = paramSet.flags;
				int workingMode = -1;

				String packageName = null;
				if (playerMode == 6) {
					packageName = "EXO";
				} else if (playerMode == 3) {
					packageName = "SOFTWARE";
				} else if (playerMode == 7) {
					packageName = "com.mxtech.videoplayer.ad";
				} else if (playerMode == 8) {
					packageName = "com.mxtech.videoplayer.pro";
				} else if (playerMode == 9) {
					packageName = "org.videolan.vlc";
				} else if (playerMode == 10) {
					packageName = "org.videolan.vlc.debug";
				} else if (playerMode == 11) {
					packageName = "com.archos.mediacenter.videofree";
				} else if (playerMode == 12) {
					packageName = "com.archos.mediacenter.video";
				} else if (playerMode == 13) {
					packageName = "com.bsplayer.bspandroid.free";
				} else if (playerMode == 14) {
					packageName = "com.bsplayer.bspandroid.full";
				}

				if (playerMode < 6) {

					workingMode = playerMode;
				}
				if (paramSet.enabled && (playerMode < 7 || AppUtils.getInstance(this).isPackageInstalled(packageName))) {
					savePlayerChoice(workingMode, packageName, false);
				} else if (!paramSet.enabled) {
					savePlayerChoice(-1, null, false);
				}
				if (paramSet.visible && (playerMode < 7 || AppUtils.getInstance(this).isPackageInstalled(packageName))) {
					savePlayerChoice(workingMode, packageName, true);
				}

				Log.i(LOG_TAG, "Setting player to: " + packageName + " / " + workingMode);
				workaroundApplied = false;
				if (playerMode < 7) {
					if (playerMode == 6) {
						views.useExoPlayer = true;
					} else {
						views.useExoPlayer = false;
						views.decoderType = workingMode;
					}
					workaroundActive = true;
					player.restart(true, false, false);
				} else {
					if (AppUtils.getInstance(this).isPackageInstalled(packageName)) {
						this.player.stopPlayback(true);

						startExternalPlayer(this, currentChannel, null, packageName);
					} else {
						DialogHelper.showMessage(this,
										getString(R.string.app_notinstalled_title),
										MessageFormat.format(getString(R.string.app_not_installed_msg), paramSet.labels[playerMode]),
										getString(R.string.close),
										null, null, null);
					}
				}
				closeMenus();
			}
		}
		else if (timelineView != null && "TIMELINE_MENU_HELP".equals(event.getPropertyName())) {
			findViewById(R.id.layoutTimelineHelp).setVisibility(View.VISIBLE);
		}
		else if (timelineView != null && "TIMELINE_MENU_HELP_HIDE".equals(event.getPropertyName())) {
			findViewById(R.id.layoutTimelineHelp).setVisibility(View.GONE);
		}
		else if (timelineView != null && "TIMELINE_ACTIVATE_MENU".equals((String) event.getPropertyName())) {
			pendingZap = true;
			findViewById(R.id.layoutTimelineMenu).setVisibility(View.VISIBLE);
			for (Integer buttonId : menuButtonIds) {
				findViewById(buttonId).setFocusable(true);
			}
			findViewById(R.id.buttonBq).requestFocus();
			setTimelineFocusable(false);
			findViewById(R.id.layoutTimelineMenu).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutTimelineMenu).bringToFront();
		}
		else if (timelineView != null && "BOUQUET_SELECTED".equals((String) event.getPropertyName())) {
			FragmentNavigator.detailsOverlayActive = false;
			pendingZap = false;
			if (event.getNewValue() != null) {
				String sRef = (String) event.getNewValue();
				DreamTimelineTVView.selectedBouquet = AppUtils.getInstance(this).getBouquet(sRef);
				if (DreamTimelineTVView.selectedBouquet != null) {
					((Button) findViewById(R.id.buttonBq)).setText(DreamTimelineTVView.selectedBouquet.displayName);
				}
				reloadTimelineServices();
				timelineView.setInitWithNowDate(true);
				timelineView.selectFirstEvent();
			}
			bouquetChanging = false;
		}
	}

	@Override public final boolean hasBookmark() {
		if (currentChannel != null) {
			Bookmark b = AppUtils.getInstance(this).getBookmark(currentChannel.getServiceRef());
			if (b != null && b.position >= 0)
				return true;
		}
		return false;
	}

    @Override public final boolean isHbbTvAvailable() {
        return !isMoviePlayback() &&
               AppPreferences.init(this).getBoolean2("hbbtv", true) &&
               AppUtils.getInstance(this).hasHbbTv(currentChannel != null ? currentChannel.getServiceName() : null);
    }

	public final void onDirectionKeyDown(boolean longPress)
	{
		delayIndex = 0;
		keyDownTime = 0L;
		keyHeld2 = true;

		if (longPress)
		{
			handleDirectionKey(AppPreferences.init(this).getIntValue(2, changeChannelsUp ? "button_long_right" : "button_long_up"));
		}
		else
		{
			handleDirectionKey(AppPreferences.init(this).getIntValue(0, changeChannelsUp ? "button_right" : "button_up"));
		}
	}
}
