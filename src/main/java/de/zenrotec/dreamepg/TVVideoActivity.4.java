package de.zenrotec.dreamepg;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;
import com.google.android.material.navigation.a_2;
import app.connection.AppPreferences;
import app.connection.FragmentNavigator;
import connection.PlaybackController;
import app.connection.Refreshable;
import app.connection.TimelineClickListener;
import app.connection.TvVideoActionListener;
import app.connection.UiUpdateTask;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import app.dialog.PasswordDialog;
import display.DisplayHelper;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.format.Database;
import app.livesession.PermissionUtils;
import app.player.DialogHelper;
import app.player.PlayerActivity;
import app.player.PlayerOverlayActivity;
import app.player.ProgramInfo;
import app.player.UiPostTimerTask;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import app.AppUtils;
import app.StringUtils;
import app.TvheadendProvider;
import app.WebifConnection;

public class TVVideoActivity extends PlayerOverlayActivity implements PropertyChangeListener, Refreshable
{
	public static ProgramEvent currentChannel	= null;

	/* Used for sleep timer */
	public Timer sleepTimer			 = null;
	public boolean sleepTimerActive	 = false;
	public DreamTimelineTVView timelineView;
	public boolean remoteControlShown;

	public static boolean activityCreated;

	public static boolean channelChanging = false;
	public static boolean settingsOpened = false;

	public PlaybackController playbackController;

	public boolean inputBlocked;
	public static boolean channelSwitchPending = false;
	public boolean pendingZap = false;

	public static WeakReference activityRef = null;
	public static boolean pipRecordingChecked = false;

	public boolean hbbtvActive												= false;
	public boolean pipDisabled												= false;
	public int retryCount = 0;
	public boolean changeChannelsUp;
	public boolean bouquetChanging;
	public boolean controlsVisible;
	public static String pipSource;
	public static String currentServiceRef;

	public boolean isTimeshift;
	public boolean livePlayback;

	public final ArrayList buildMediaActions() {

		 ArrayList actions = new ArrayList<>();

		if (isSeekable()) {

			a_2.v();
			actions.add(a_2.c(PermissionUtils.getPrevIcon(this), getString(R.string.rc_prev), getString(R.string.rc_prev),
					createMediaPendingIntent(4)));
			a_2.v();
			actions.add(a_2.c(PermissionUtils.getPlayPauseIcon(this), getString(R.string.rc_play)+"/"+getString(R.string.rc_pause), getString(R.string.rc_play)+"/"+getString(R.string.rc_pause),
					createMediaPendingIntent(1)));
			a_2.v();
			actions.add(a_2.c(PermissionUtils.getForwardIcon(this), getString(R.string.rc_forward), getString(R.string.rc_forward),
					createMediaPendingIntent(5)));
		} else
		{
			a_2.v();
			actions.add(a_2.c(PermissionUtils.getPrevEventIcon(this), getString(R.string.prev_event), getString(R.string.prev_event),
					createMediaPendingIntent(2)));
			a_2.v();
			actions.add(a_2.c(PermissionUtils.getNextEventIcon(this), getString(R.string.next_event), getString(R.string.next_event),
					createMediaPendingIntent(3)));
		}

		return actions;

   	}

	public final PendingIntent createMediaPendingIntent(int nr) {
		Intent i = new Intent("media_control").putExtra("control_type", nr);

		return PendingIntent.getBroadcast(this, nr, i, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		TvheadendProvider.initInstance(this);
		super.onCreate(savedInstanceState);

		AppUtils.getInstance(this);
		DisplayHelper.getInstance();
		AppUtils.log("TVVideoActivity start",false, false, false);
		settingsOpened = false;
		AppUtils.getInstance(this).setupActivity(this);
		activityCreated = true;
		remoteControlShown = false;
		AppUtils.getInstance(this).addListener(this);
		DisplayHelper.getInstance().attach(this);
		changeChannelsUp = AppPreferences.init(this).getStringWithDefault("change_channels", "right").equals("up");

		try
		{
			int displayMode = Integer.parseInt(AppPreferences.init(this).getStringWithDefault("defaultDisplayMode", "-1"));
			setDisplayMode(displayMode);
		}
		catch (Exception e)
		{
		}

		if (getIntent() != null && getIntent().getData() != null) {
			List par = getIntent().getData().getPathSegments();

			String s;
			if (par.size() >= 2 && TextUtils.equals((CharSequence) par.get(0), "play")) {
				s = ((String) par.get(1)).replace(";", "/");
				boolean recording = false;
				if (par.size() >= 5 && "1".equals(par.get(2))) {
					recording = true;
				}

				ProgramEvent newChannel = new ProgramEvent();
				setCurrentChannel(newChannel);
				currentChannel = newChannel;

				Service2 svc = AppUtils.getInstance(this).getServiceByRef(null, s);
				if (svc != null) {
					AppUtils.log("Svc to play: " + svc.name, false, false, false);

					currentChannel.setTitle("");
					currentChannel.setServiceRef(s);
					currentChannel.setServiceName(svc.name);
				}

				currentServiceRef = AppUtils.getInstance(this).resolveService(s, true).rawRef;

				if (recording) {
					String file = ((String) par.get(3)).replace(";", "/");
					String genre = (String) par.get(4);
					AppUtils.log("WatchNext/Recommendations: Movie to play: " + s + "/" + file + "/" + genre, false, false, false);

					currentChannel.subtitle = file;
					currentChannel.recording = true;
					Cursor cursor = AppUtils.getInstance(this).database.db.query("movies", (String[]) null, "file = \"" + Database.escapeString(file) + "\"", (String[]) null, (String) null, (String) null, (String) null, (String) null);

					try {
						cursor.moveToFirst();
						if (!cursor.isAfterLast()) {

							ProgramEvent event = new ProgramEvent();
							event.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
							event.setServiceRef(cursor.getString(cursor.getColumnIndexOrThrow("serviceref")));
							event.setServiceName(cursor.getString(cursor.getColumnIndexOrThrow("servicename")));
							event.setPrimaryName(cursor.getString(cursor.getColumnIndexOrThrow("description")));
							event.setSecondaryName(cursor.getString(cursor.getColumnIndexOrThrow("descriptionext")));
							event.subtitle = (cursor.getString(cursor.getColumnIndexOrThrow("file")));
							event.eventId = (cursor.getLong(cursor.getColumnIndexOrThrow("size")));
							event.folderPath = (cursor.getString(cursor.getColumnIndexOrThrow("servicereffile")));
							event.durationSeconds = (cursor.getInt(cursor.getColumnIndexOrThrow("length")));
							event.updateEndTime();
							event.setFolder(cursor.getString(cursor.getColumnIndexOrThrow("location")));

							try {
								event.setStart(Database.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("time"))));
							} catch (ParseException e) {
							}

							Integer prio = cursor.getInt(cursor.getColumnIndexOrThrow("seen"));
							if (prio != null) {
								event.setPriority(prio);
							}

							Float score = cursor.getFloat(cursor.getColumnIndexOrThrow("seenpercent"));
							if (score != null) {
								event.setScore(score);
							}

							currentChannel = event;
						} else {
							currentChannel = null;
						}
					} finally {
						cursor.close();
					}

					if (currentChannel == null) {
						return;
					}
				} else {
					AppUtils.log("WatchNext/Recommendations: Svc to play: " + s, false, false, false);
					String tag = "";
					Set whitelist = androidx.mediarouter.media.c_2.j(AppPreferences.getInstance(), "protected_bqs");
					Set unlocked = androidx.mediarouter.media.c_2.j(AppPreferences.getInstance(), "unlocked_bqs");
					if (AppUtils.getInstance(this).getBouquetForService(currentServiceRef) != null) {
						tag = AppUtils.getInstance(this).getBouquetForService(currentServiceRef).tag;
					}

					if (whitelist.contains(tag)) {
						if (!unlocked.contains(tag)) {
							PasswordDialog tmpDialog = new PasswordDialog();
							tmpDialog.mode = 2;
							tmpDialog.pinPosition = 5;
							tmpDialog.activity = this;

							try {
								tmpDialog.show(getFragmentManager(), "fragment_change_pin_dialog");
							} catch (Exception e) {
							}

							return;
						}
					}
				}

				String extPlayer = resolvePlayer(this, currentChannel);
				if (extPlayer == null || "EXO".equals(extPlayer) || "SOFTWARE".equals(extPlayer)) {
				} else {
					playExternal(this, currentChannel, extPlayer);
					return;
				}
			}
		}
		isTimeshift = AppPreferences.init(this).getBoolean("transcoding_enabled", false);
		int transcodingBehaviour = AppPreferences.init(this).getIntValue(0, "transcoding_behaviour");
		if (isTimeshift && transcodingBehaviour == 1)
		{
			DialogHelper.showChoiceDialog(this, R.string.stream_or_transcode, R.string.stream_or_transcode_msg, R.string.stream_or_transcode_stream,
					null, R.string.stream_or_transcode_transcode, new TvVideoActionListener(this, 5));
		} else
		{
			startStream();
		}

		String sleepDuration = AppPreferences.init(this).getStringWithDefault("sleeptimer", "");
		String sleepDurationManual = AppPreferences.init(this).getStringWithDefault("sleeptimer_manual", "");
		sleepTimerActive = (sleepDuration.length() > 0 && !("0".equals(sleepDuration))) || sleepDurationManual.length() > 0;

		// start timer
		try
		{
			if (sleepTimer != null)
			{
				sleepTimer.cancel();
			}
			sleepTimer = new Timer();
			TimerTask task = new UiUpdateTask(this, 0);

			Date currentTime = new Date();
			int initialDelay = (60 - currentTime.getSeconds() + 1) * 1000;
			if (initialDelay <= 0)
			{
				initialDelay = 60 * 1000;
			}
			sleepTimer.schedule(task, initialDelay, 60 * 1000);
		}
		catch (Exception e)
		{
			StringUtils.logException(e, new StringBuilder("Timer exception: "), false, false, false);
		}

		if (!AppPreferences.init(this).getBoolean("help_osd_v9", false))
		{
			AppPreferences.init(this).setBoolean("help_osd_v9", true);

			boolean changeChannelsUpPriv = changeChannelsUp;

			int helpString;
			int up = AppPreferences.init(this).getIntValue(0, "button_up");
			int longUp = AppPreferences.init(this).getIntValue(2, "button_long_up");
			int down = AppPreferences.init(this).getIntValue(1, "button_down");
			int longDown = AppPreferences.init(this).getIntValue(3, "button_long_down");
			int right = AppPreferences.init(this).getIntValue(0, "button_right");
			int longRight = AppPreferences.init(this).getIntValue(2, "button_long_right");
			int left = AppPreferences.init(this).getIntValue(1, "button_left");
			int longLeft = AppPreferences.init(this).getIntValue(3, "button_long_left");

			ImageView helpView = findViewById(R.id.imageViewHelp);
			View layoutHelp = findViewById(R.id.layoutHelp);

			helpView.setVisibility(View.VISIBLE);
			helpView.bringToFront();
			layoutHelp.setVisibility(View.VISIBLE);
			layoutHelp.bringToFront();

			helpView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.osd_help, this.getTheme()));

			if (changeChannelsUpPriv) {
				findViewById(R.id.textViewHelpTopLong).setVisibility(View.GONE);
				findViewById(R.id.textViewHelpBottomLong).setVisibility(View.GONE);
				findViewById(R.id.textViewHelpLeftLong).setVisibility(View.VISIBLE);
				findViewById(R.id.textViewHelpRightLong).setVisibility(View.VISIBLE);

				helpString = R.string.help_channel_prev;
				((TextView)findViewById(R.id.textViewHelpBottom)).setText(helpString);

				helpString = R.string.help_channel_next;
				((TextView)findViewById(R.id.textViewHelpTop)).setText(helpString);

				helpString = helpStringResId(right);
				((TextView)findViewById(R.id.textViewHelpRight)).setText(helpString);
				((TextView)findViewById(R.id.textViewHelpRightLong)).setText(getResources().getString(R.string.help_long) + ": " + getResources().getString(helpStringResId(longRight)));

				helpString = helpStringResId(left);
				((TextView)findViewById(R.id.textViewHelpLeft)).setText(helpString);
				((TextView)findViewById(R.id.textViewHelpLeftLong)).setText(getResources().getString(R.string.help_long) + ": " + getResources().getString(helpStringResId(longLeft)));
			} else {
				findViewById(R.id.textViewHelpTopLong).setVisibility(View.VISIBLE);
				findViewById(R.id.textViewHelpBottomLong).setVisibility(View.VISIBLE);
				findViewById(R.id.textViewHelpLeftLong).setVisibility(View.GONE);
				findViewById(R.id.textViewHelpRightLong).setVisibility(View.GONE);

				helpString = R.string.help_channel_prev;
				((TextView)findViewById(R.id.textViewHelpLeft)).setText(helpString);

				helpString = R.string.help_channel_next;
				((TextView)findViewById(R.id.textViewHelpRight)).setText(helpString);

				helpString = helpStringResId(up);
				((TextView)findViewById(R.id.textViewHelpTop)).setText(helpString);
				((TextView)findViewById(R.id.textViewHelpTopLong)).setText(getResources().getString(R.string.help_long) + ": " + getResources().getString(helpStringResId(longUp)));

				helpString = helpStringResId(down);
				((TextView)findViewById(R.id.textViewHelpBottom)).setText(helpString);
				((TextView)findViewById(R.id.textViewHelpBottomLong)).setText(getResources().getString(R.string.help_long) + ": " + getResources().getString(helpStringResId(longDown)));
			}

			// start timer
			Timer helpTimer = new Timer();
			TimerTask helpTask = new UiPostTimerTask(this, helpView, layoutHelp, helpTimer);
			helpTimer.schedule(helpTask, 7000, 5000);
		}

		((ImageButton) findViewById(R.id.imageButtonServicePrev)).setOnClickListener(new TimelineClickListener(this, 0));
		((ImageButton) findViewById(R.id.imageButtonServiceNext)).setOnClickListener(new TimelineClickListener(this, 1));

		if (currentChannel != null && !currentChannel.hasFolderPath())
		{
			FragmentNavigator.getInstance().getCachedSource(this, currentServiceRef);
		}

		AppUtils.getInstance(this).refreshConnection(getApplicationContext(), false, true);

		if (AppPreferences.init(this).getBoolean("use_voice", true) || isPaused())
		{
			AppUtils.log("MediaSession TV: Create",false, false, false);
			mediaSession = new android.support.v4.media.session.i0_2(this, PlayerActivity.class.getSimpleName(), null, null);
			mediaSession.d(new android.support.v4.media.session.t_2(this, 2), null);
			mediaSession.a.m();
			updateMediaSessionState(true);
			mediaSession.c(true);
		}

		setCurrentChannel(currentChannel);

		if (pipRecordingChecked)
		{
			pipRecordingChecked = false;
			startPip();
		}
	}

	/**
	 * Find position of delay item
	 * The delay items are a ArrayList of Integers
	 */
	public final int findDelayPosition(int searchNumber, int offset)
	{
		ArrayList<Integer> delays = AppUtils.getInstance(this).getDelays();

		int tmpCount = 0;
		for (Integer tmp : delays)
		{
			if (tmp.equals(searchNumber))
			{
				return tmpCount + offset;
			}
			tmpCount++;
		}

		AppUtils.log("Delay not found: " + searchNumber + "/" + offset,false, false, false);
		return delays.size() / 2;
	}

	// prev selects the previous entry, next the following one, neither the current one
	public final ProgramEvent getServiceEvent(boolean prev, boolean next)
	{
		ProgramEvent resultEvent				= null;
		ProgramInfo resultMovie					= null;

		boolean playlist				 = false;
		try
		{
			if (mediaPlayer.buffer.active)
			{
				playlist						 = true;
				if (prev)
				{
					if (mediaPlayer.buffer.index > 0)
					{
						mediaPlayer.buffer.index--;
						resultMovie				 = mediaPlayer.buffer.getCurrentEntry();
						while (resultMovie == null)
						{
							if (mediaPlayer.buffer.index <= 0)
							{
								break;
							}

							mediaPlayer.buffer.index--;
							resultMovie = mediaPlayer.buffer.getCurrentEntry();
						}
					} else
					{
						mediaPlayer.buffer.active		  = false;
					}
					mediaPlayer.channelInfo    = resultMovie;
				} else
				{
					if (mediaPlayer.buffer.entries.size() > mediaPlayer.buffer.index + 1)
					{
						mediaPlayer.buffer.index++;
						resultMovie				 = mediaPlayer.buffer.getCurrentEntry();
						while (resultMovie == null)
						{
							if (mediaPlayer.buffer.entries.size() <= mediaPlayer.buffer.index + 1)
							{
								break;
							}

							mediaPlayer.buffer.index++;
							resultMovie = mediaPlayer.buffer.getCurrentEntry();
						}
					} else
					{
						mediaPlayer.buffer.active		  = false;
					}
					mediaPlayer.channelInfo    = resultMovie;
				}
				if (resultMovie != null)
				{
					AppUtils.log("getServiceEvent M3U: " + resultMovie.genre,false, false, false);
					ProgramEvent tmpEvent = createMovie(resultMovie.genre, resultMovie.getDisplayName(), resultMovie.getDisplayName() + " / M3U [" + (mediaPlayer.buffer.index + 1) + "/" + mediaPlayer.buffer.entries.size() + "]");
					tmpEvent.setPrimaryName(resultMovie.genre);
					tmpEvent.parent = new ProgramEvent();
					tmpEvent.parent.setTitle((resultMovie.summary == null ? "" : resultMovie.summary) + " " + resultMovie.getDescription());
					tmpEvent.linked = true;
					loadPlaylistPicon(tmpEvent, resultMovie);

					return tmpEvent;
				} else
				{
					/* No more entries, play the servicerefurl of the last position */
					if (mediaPlayer.playlistUrl != null)
					{
						ProgramEvent tmp						= currentChannel;
						if (tmp != null)
						{
							tmp.setServiceRef(mediaPlayer.playlistUrl);
						}
					}
					mediaPlayer.buffer.entries.clear();
					mediaPlayer.buffer.active = false;
				}
			}

			Cursor servicesCursor				   = AppUtils.getInstance(this).database.queryServices(currentServiceRef, false);
			try
			{
				servicesCursor.moveToFirst();
				while (!servicesCursor.isAfterLast())
				{
					int serviceRefIndex			 = servicesCursor.getColumnIndexOrThrow("serviceref");
					String serviceRef			   = servicesCursor.getString(serviceRefIndex);
					boolean matchesBuffer		   = false;
					if (playlist)
					{
						if (WebifConnection.isStreamUrl(serviceRef) && mediaPlayer.playlistUrl != null)
						{
							String cleanRef	 = WebifConnection.cleanIptvUrl(serviceRef, null);
							matchesBuffer	   = cleanRef.startsWith(mediaPlayer.playlistUrl);
						}
					}

					if (currentChannel.getServiceRef().equals(serviceRef) || matchesBuffer)
					{
						if (prev)
						{
							if (!servicesCursor.isFirst())
							{
								servicesCursor.moveToPrevious();
							} else
							{
								servicesCursor.moveToLast();
							}

							resultEvent		 = AppUtils.getInstance(this).database.eventFromCursor(servicesCursor);

							loadPicon(resultEvent, false);
							return resultEvent;
						} else if (next)
						{
							if (!servicesCursor.isAfterLast())
							{
								servicesCursor.moveToNext();

								if (servicesCursor.isAfterLast())
								{
									servicesCursor.moveToFirst();
								}
							} else
							{
								servicesCursor.moveToFirst();
							}

							resultEvent		 = AppUtils.getInstance(this).database.eventFromCursor(servicesCursor);
							loadPicon(resultEvent, false);
							return resultEvent;
						} else
						{
							resultEvent		 = AppUtils.getInstance(this).database.eventFromCursor(servicesCursor);
							loadPicon(resultEvent, false);
							return resultEvent;
						}
					}

					servicesCursor.moveToNext();
				}
			}
			finally
			{
				servicesCursor.close();
			}
		}
		catch (Exception e)
		{
			AppUtils.logError("Error in getServiceEvent",e);
		}

		return null;
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		Objects.toString(newConfig);

		if (PlayerActivity.isInPipMode)
		{
			if (mediaPlayer != null)
			{
				mediaPlayer.setVideoSize(AppUtils.dpToPx(newConfig.screenWidthDp), AppUtils.dpToPx(newConfig.screenHeightDp));
			}
		}
	}
}
