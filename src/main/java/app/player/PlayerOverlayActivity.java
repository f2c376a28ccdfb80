/*
 * Abstract base for a full-screen TV player activity that draws and drives the overlay on top of
 * the video: the info bar with its progress or seek bar, an intermediate menu with a button row
 * and windowed audio and subtitle track lists, channel-number entry, a teletext viewer with a side
 * menu, volume, and picture-in-picture controls. Remote keys arrive in dispatchKeyEvent, which
 * either handles teletext itself or passes the key to handleIntermediateKey. handleIntermediateKey
 * changes the shared state (focusedButtonId, menuMode, menuSelection, the scroll offsets) and then
 * calls showIntermediateMenu and refreshButtonStates to redraw from that state. A
 * PlaybackMonitorTask held in progressTask keeps the display current, and updateProgressDisplay
 * computes the bar values. Many methods cast this to TVVideoActivity, so only such a subclass can
 * run them.
 */
package app.player;

import android.app.PictureInPictureUiState;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.format.Database;
import app.AppUtils;
import app.StringUtils;
import app.channel.ChannelNumberTask;
import app.connection.TimeshiftManager;
import app.connection.AppPreferences;
import app.dialog.PasswordDialog;
import app.epg.Bookmark;
import app.epg.ProgramEvent;
import app.norlefen.DayClickListener;
import app.exo.ExoMediaPlayer;
import app.time.DateFormatter;
import teletext.TeletextStore;
import teletext.TeletextView;
import teletext.Triplet;
import vlc.playback.DeviceInfo2;
import vlc.playback.VlcPlayer;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.settings.SettingsMultiActivity;
import de.zenrotec.dreamepg.settings.SettingsTeletextActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import de.zenrotec.dreamplayer.ImageButtonWithBubble;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public abstract class PlayerOverlayActivity extends PlayerActivity {

    /**
     * Set to true by showBottomBar and cleared when picture-in-picture mode ends. While it is
     * true, dispatchKeyEvent sends every key to handleIntermediateKey, and showInfoBar keeps the
     * bottom row visible.
     */
    public boolean seekBarActive;
    /**
     * Set by showDelaySettings and cleared by hideSettings. isSettingsVisible ignores this flag
     * and reads the visibility of the layout itself.
     */
    public boolean settingsVisible = false;
    /**
     * True while the teletext side menu (teletextMenuLayout) is open. Only setTeletextVisible2
     * changes it. When it is true, the D-pad keys move teletextPage around the menu grid; when it
     * is false, they move inside the teletext view.
     */
    public boolean teletextVisible2;
    public boolean settingsAlternate = false;
    /**
     * A new thread replaces this one on every volume change in showVolumeBar, and the running one
     * is interrupted first.
     */
    public VolumeButtonFadeThread volumeThread;
    /**
     * flashButton starts a SeekButtonFadeThread only while this is null, so at most one fade
     * thread is started here at a time.
     */
    public Thread fadeThread;
    /**
     * Resource id of the overlay button that has the highlight. The value -1 means a bookmark
     * button has focus, and bookmarkIndex says which one.
     */
    public int focusedButtonId = R.id.imageButtonIntermediateButton2;
    /**
     * Index into bookmarkButtons and bookmarkPositions; -1 when no bookmark is focused.
     */
    public int bookmarkIndex = -1;
    /**
     * Which part of the intermediate menu the keys act on: 0 is the audio track list, 1 is the
     * button row, 2 is the subtitle track list. Button highlights are drawn only in mode 1.
     */
    public int menuMode = 1;
    /**
     * Absolute index of the highlighted track in the full track list, not in the visible window.
     * The row on screen is menuSelection minus the matching scroll offset.
     */
    public int menuSelection = 0;
    public int selectedAudioTrack = -1;
    /**
     * Volume in percent. It moves in steps of 10 between 0 and 100 and counts as muted at 0.
     * toggleMute switches it between 0 and 100.
     */
    public int volumeLevel = 100;
    /**
     * Digits typed so far for a direct channel switch. handleChannelDigit allows at most four.
     */
    public String channelNumberText = "";
    /**
     * A subtitle id of -100000 or lower that was sent to the secondary exoBackend player; -1 when
     * there is none. It is reset each time that player is stopped.
     */
    public int pendingSubtitleTrack = -1;
    public boolean workaroundActive;
    /**
     * Sticky copy of workaroundActive. Once true it is not cleared here. showExternalPlayerDialog
     * reads it to preselect entry 3.
     */
    public boolean workaroundApplied;
    /**
     * Stops repeated ACTION_DOWN events of a held back key from being handled twice. It is cleared
     * by the matching ACTION_UP.
     */
    public boolean keyHeld;
    /**
     * startTime and endTime hold the bounds of the current event, set by updateEventInfo.
     * updateProgressDisplay uses them for the progress of a live event and for its time labels.
     */
    public Date startTime;
    public Date endTime;
    /**
     * Recomputed by showIntermediateMenu. The left event-info panel takes the place of the audio
     * list and the right one takes the place of the subtitle list, so a list is shown only when
     * its panel flag is false.
     */
    public boolean showEventInfoLeft = true;
    public boolean showEventInfoRight = true;
    public boolean isLiveEvent;
    /**
     * Wall-clock milliseconds of the last onPause; onResume puts it back to -1.
     */
    public long pausedAt = -1;
    /**
     * Holds the audio RadioButtons of the visible window only, so at most six. It is rebuilt on
     * every showIntermediateMenu call.
     */
    public final ArrayList audioTrackButtons = new ArrayList();
    public final ArrayList subtitleButtons = new ArrayList();
    /**
     * bookmarkButtons and bookmarkPositions are parallel lists: entry n of each belongs to the
     * same bookmark. Both are filled only once, by updateProgressDisplay.
     */
    public final ArrayList bookmarkButtons = new ArrayList();
    public final ArrayList bookmarkPositions = new ArrayList();
    /**
     * Refreshed from getPlaybackPosition whenever a progress task is already running, instead of
     * starting a second task.
     */
    public static int cachedPosition;
    public ChannelNumberTask channelNumberTask;
    public boolean channelNumberVisible;
    /**
     * The one monitor task for the overlay. A null value tells startProgressUpdates and
     * showInfoBar to create a new one.
     */
    public PlaybackMonitorTask progressTask;
    public boolean channelSwapped;
    public boolean pipStopping;
    /**
     * The focused cell of the teletext side menu: 0 to 9 are the digit cells, -200, -300, -400 and
     * -500 are the colour keys, and -1 is settings. It is reset to 5, the centre digit, each time
     * the menu opens.
     */
    public int teletextPage = 5;
    public int selectedSubtitleTrack = -1;
    public int menuCounter = 0;
    /**
     * audioScrollOffset and subtitleScrollOffset are the first absolute track index shown in each
     * six-row list. showIntermediateMenu clamps them.
     */
    public int audioScrollOffset = 0;
    public int subtitleScrollOffset = 0;
    /**
     * Filled on the first getVideoWidth call and reused after that.
     */
    public Integer cachedWidth;
    /**
     * Makes sure showIntermediateMenu attaches the button and seek bar listeners only on its first
     * call.
     */
    public boolean listenersAttached;

    /**
     * Reads the ro.product.brand system property through DeviceInfo2 and compares it,
     * ignoring case, with two fixed brand names. It returns true if either one matches. The
     * property may be read twice.
     */
    public static boolean isAmazonOrXiaomi() {
        if (!"Amazon".equalsIgnoreCase(DeviceInfo2.getSystemProperty("ro.product.brand")))
		{
			if (!"Xiaomi".equalsIgnoreCase(DeviceInfo2.getSystemProperty("ro.product.brand")))
			{
				return false;
			}
			
		}
		
        return true;
    }

    /**
     * Maps KEYCODE_0 through KEYCODE_9 to 0 through 9 and every other key to null. Callers must
     * check isDigitKey first, because handleChannelDigit appends the result to a string, and a
     * null result would append the text "null".
     */
    public static Integer toChannelDigit(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_0)
            return 0;
        if (keyCode == KeyEvent.KEYCODE_1)
            return 1;
        if (keyCode == KeyEvent.KEYCODE_2)
            return 2;
        if (keyCode == KeyEvent.KEYCODE_3)
            return 3;
        if (keyCode == KeyEvent.KEYCODE_4)
            return 4;
        if (keyCode == KeyEvent.KEYCODE_5)
            return 5;
        if (keyCode == KeyEvent.KEYCODE_6)
            return 6;
        if (keyCode == KeyEvent.KEYCODE_7)
            return 7;
        if (keyCode == KeyEvent.KEYCODE_8)
            return 8;
        if (keyCode == KeyEvent.KEYCODE_9)
            return 9;
        return null;
    }

    /**
     * Maps a help list position from 0 to 9 to its string resource. Any other position returns 0,
     * which is not a resource id, so callers must check for it.
     */
    public static int helpStringResId(final int position) {
        switch (position) {
            case 0: return R.string.help_channellist;
            case 1: return R.string.help_timeline;
            case 2: return R.string.help_channel_epg;
            case 3: return R.string.help_channel_switch;
            case 4: return R.string.help_channel_details;
            case 5: return R.string.help_teletext_short;
            case 6: return R.string.help_hbbtv_short;
            case 7: return R.string.help_audio_track;
            case 8: return R.string.subtitles;
            case 9: return R.string.toggle_mute;
            default: return 0;
        }
    }

    public static boolean isDigitKey(int keyCode) {
        return toChannelDigit(keyCode) != null;
    }

    /**
     * Answers only from the overlay: true exactly when progressBarLayout is VISIBLE. GONE and
     * INVISIBLE both give false.
     */
    @Override
    public final boolean isLiveStream() {
        return findViewById(R.id.progressBarLayout).getVisibility() == View.VISIBLE;
    }

    /**
     * Stores the event bounds, the live flag and the duration that updateProgressDisplay reads,
     * and fills the title, subtitle and channel logo. Null texts count as empty strings. Texts
     * longer than 50 characters are cut to 50 and get "..." added, so a 60-character title becomes
     * 53 characters.
     */
    public final void updateEventInfo(String title, String subtitle, Date start, Date end, Bitmap picon, boolean isLive,
                                   int duration) {
        if (title == null)
            title = "";
        if (subtitle == null)
            subtitle = "";
        startTime = start;
        endTime = end;
        isLiveEvent = isLive;
        this.duration = duration;
        TextView tvTitle = (TextView) findViewById(R.id.textViewTitle);
        // Only the title view is null-checked. The subtitle view, the bottom table and the logo
        // view must exist in the layout or this throws.
        if (tvTitle != null)
            tvTitle.setText(title.length() > 50 ? title.substring(0, 50) + "..." : title);
        TextView tvSub = (TextView) findViewById(R.id.textViewTitleNext);
        if (subtitle.length() > 50)
            subtitle = subtitle.substring(0, 50) + "...";
        TableLayout tblBottom = (TableLayout) findViewById(R.id.tableLayoutBottom2);
        // With no subtitle line, the bottom table gets 20 px of top padding to fill the space the
        // hidden line leaves; with a subtitle, the padding goes back to 0.
        if (subtitle.length() == 0) {
            tvSub.setVisibility(View.GONE);
            tblBottom.setPadding(0, 20, 0, 0);
        }
        else {
            tblBottom.setPadding(0, 0, 0, 0);
            tvSub.setVisibility(View.VISIBLE);
            tvSub.setText(subtitle);
        }
        ((ImageView) findViewById(R.id.imagePicon)).setImageBitmap(picon);
        // Redraws at once so that new start and end times show without waiting for the monitor
        // task.
        updateProgressDisplay();
    }

    /**
     * Rebuilds the intermediate menu from the current state. It fills the event-info panels,
     * attaches the listeners once, recreates the audio and subtitle RadioButtons for the visible
     * windows, and sets the count bubbles. handleIntermediateKey calls it after every list move,
     * so everything built here is thrown away and made again each time.
     */
    public final void showIntermediateMenu() {
        findViewById(R.id.intermediateMenu).setVisibility(View.VISIBLE);
        findViewById(R.id.intermediateMenu).bringToFront();
        findViewById(R.id.intermediateMenu).getVisibility();
        findViewById(getDefaultFocusId()).requestFocus();
        findViewById(getDefaultFocusId()).clearFocus();

        // This cast, and the ones like it further down, throw ClassCastException unless the
        // concrete activity is a TVVideoActivity.
        Context ctx = (TVVideoActivity) this;
        // With the show_event_info preference off, both panels are hidden, so the audio and
        // subtitle lists can appear whatever menuMode is.
        if (AppPreferences.getInstance(ctx).getBoolean("show_event_info", true)) {
            String leftInfo;
            if (TVVideoActivity.currentChannel != null)
                leftInfo = TVVideoActivity.currentChannel.getCombinedName(true);
            else
                leftInfo = "";
            String rightInfo;
            ProgramEvent nextEventt = TVVideoActivity.findNextRecording(ctx);
            if (nextEventt != null)
                rightInfo = nextEventt.getCombinedName(true);
            else
                rightInfo = "";
            String leftTitle;
            if (TVVideoActivity.currentChannel != null)
                leftTitle = ctx.getString(R.string.now) + ": " + TVVideoActivity.currentChannel.getTitle();
            else
                leftTitle = "";
            String rightTitle;
            if (TVVideoActivity.currentChannel != null && TVVideoActivity.currentChannel.parent != null)
                rightTitle = ctx.getString(R.string.soon) + ": " + TVVideoActivity.currentChannel.parent.getTitle();
            else
                rightTitle = "";
            // The left panel needs menuMode 1 or 2 and non-empty left text. The right panel needs
            // menuMode 0 or 1, non-empty right text and an event that is not live. In the audio
            // list (mode 0) the left panel is therefore off and the audio list can take its place;
            // the subtitle list (mode 2) works the same way on the right.
            showEventInfoLeft = AppPreferences.getInstance(ctx).getBoolean("show_event_info", true) && menuMode >= 1 && leftTitle != null && leftInfo.length() > 0;
            showEventInfoRight = AppPreferences.getInstance(ctx).getBoolean("show_event_info", true) && menuMode <= 1 && rightTitle != null && rightInfo.length() > 0 && !isLiveEvent;
            ((TextView) findViewById(R.id.textViewEventInfoLeft)).setText(leftInfo == null ? "" : leftInfo);
            ((TextView) findViewById(R.id.textViewEventInfoRight)).setText(rightInfo == null ? "" : rightInfo);
            ((TextView) findViewById(R.id.textViewEventInfoLeftTitle)).setText(leftTitle == null ? "" : leftTitle);
            ((TextView) findViewById(R.id.textViewEventInfoRightTitle)).setText(rightTitle == null ? "" : rightTitle);
        } else {
            showEventInfoLeft = false;
            showEventInfoRight = false;
        }

        // setOnClickListener replaces any earlier listener, and the flag stays true for the life
        // of the activity, so each button keeps the listener made on the first call.
        if (!listenersAttached) {
            listenersAttached = true;
            findViewById(R.id.imageButtonIntermediateButton2).setOnClickListener(new PlayerButtonListener(this, 3));
            findViewById(R.id.imageButtonPiP).setOnClickListener(new PlayerButtonListener(this, 4));
            findViewById(R.id.imageButtonIntermediateButton1).setOnClickListener(new PlayerButtonListener(this, 5));
            findViewById(R.id.imageButtonPlay).setOnClickListener(new PlayerButtonListener(this, 6));
            findViewById(R.id.imageButtonTeletext).setOnClickListener(new PlayerButtonListener(this, 0));
            findViewById(R.id.imageButtonPause).setOnClickListener(new PlayerButtonListener(this, 1));
            findViewById(R.id.seekBar).setOnClickListener(new PlayerButtonListener(this, 2));
            ((SeekBar) findViewById(R.id.seekBar)).setOnSeekBarChangeListener(new SeekBarListener(this));
        }

        // The loop drops the RadioButtons, and removeAllViews then clears any other children as
        // well, so the audio layout is always empty before it is filled again. The subtitle layout
        // below loses only its RadioButton children.
        LinearLayout layoutAudio = (LinearLayout) findViewById(R.id.intermediateMenuAudio);
        for (int i = layoutAudio.getChildCount() - 1; i >= 0; i--) {
            if (layoutAudio.getChildAt(i) instanceof RadioButton)
                layoutAudio.removeViewAt(i);
        }
        layoutAudio.removeAllViews();
        audioTrackButtons.clear();
        int nAudio = 0;
        // At most six tracks are shown. With six or fewer, the offset is forced to 0. Otherwise it
        // is capped at size minus 6: with 9 tracks and an offset of 7, it becomes 3 and tracks 3
        // to 8 are shown.
        if (player.getAudioTracks() != null) {
            // At most six tracks are listed, starting at the scroll offset
            if (player.getAudioTracks().size() <= 6)
                audioScrollOffset = 0;
            else {
			    if (audioScrollOffset > player.getAudioTracks().size() - 6)
                    audioScrollOffset = player.getAudioTracks().size() - 6;
            }
            int i = 0;
            for (final DisplayModeInfo dm : player.getAudioTracks()) {
                // i counts every track, and idx keeps the absolute index before the increment.
                // That is the index createTrackButton hands to the click listener.
                if (i >= audioScrollOffset && i < audioScrollOffset + 6) {
                    final int idx = i;
                    i++;
                    final String label = dm.label;
                    int selected = player.getAudioTrackIndex();
					// A track is checked when its modeId equals the player's current audio track
					// index.
					boolean isChecked = dm.modeId == selected;
                    final RadioButton rb = createTrackButton(0, idx, label, isChecked);
                    layoutAudio.addView(rb);
                    audioTrackButtons.add(rb);
                    nAudio++;
                    continue;
                }
                i++;
            }
        }
        // The audio list appears only when it has more than one row and the left info panel is
        // off. A single audio track gives no list.
        findViewById(R.id.intermediateMenuAudio).setVisibility(nAudio > 1 && !showEventInfoLeft ? View.VISIBLE : View.GONE);

        subtitleButtons.clear();
        LinearLayout layoutSubtitles = (LinearLayout) findViewById(R.id.intermediateMenuSubtitles);
        for (int i = layoutSubtitles.getChildCount() - 1; i >= 0; i--) {
            if (layoutSubtitles.getChildAt(i) instanceof RadioButton)
                layoutSubtitles.removeViewAt(i);
        }
        int subtitleCount = 0;
        // Unlike the audio list, this assumes getSubtitleTracks never returns null.
        if (player.getSubtitleTracks().size() > 0) {
            ArrayList subtitleIdx = new ArrayList();
            ArrayList subtitleLabels = new ArrayList();
            // The subtitle list uses the same six-row window and the same clamping as the audio
            // list above.
            if (player.getSubtitleTracks().size() <= 6)
                subtitleScrollOffset = 0;
            else {
                if (subtitleScrollOffset > player.getSubtitleTracks().size() - 6)
                    subtitleScrollOffset = player.getSubtitleTracks().size() - 6;
            }
            int i = 0;
            for (final DisplayModeInfo dm : player.getSubtitleTracks()) {
                if (i >= subtitleScrollOffset && i < subtitleScrollOffset + 6) {
                    final int idx = i;
                    i++;
                    subtitleIdx.add(dm.modeId);
                    subtitleLabels.add(dm.label);
                    final String label = dm.label;
					// A pending secondary-player id wins over the main player's selection. With
					// pendingSubtitleTrack at -100002, only the entry whose modeId is -100002 is
					// checked. With -1, the entry that matches player.getSubtitleTrackIndex() is
					// checked.
					boolean isChecked = (pendingSubtitleTrack != -1 && dm.modeId == pendingSubtitleTrack) || (pendingSubtitleTrack == -1 && dm.modeId == player.getSubtitleTrackIndex());
                    final RadioButton rb = createTrackButton(2, idx, label, isChecked);
                    layoutSubtitles.addView(rb);
                    subtitleButtons.add(rb);
                    subtitleCount++;
                    continue;
                }
                i++;
            }
        }

        findViewById(R.id.intermediateMenuEventInfoLeft).setVisibility(showEventInfoLeft ? View.VISIBLE : View.GONE);
        findViewById(R.id.intermediateMenuEventInfoRight).setVisibility(showEventInfoRight ? View.VISIBLE : View.GONE);
        // The subtitle list appears with even one row, as long as the right info panel is off.
        findViewById(R.id.intermediateMenuSubtitles).setVisibility(subtitleCount > 0 && !showEventInfoRight ? View.VISIBLE : View.GONE);
        (findViewById(R.id.imageButtonIntermediateButton1)).setBackground(getResources().getDrawable(R.drawable.buttonround_trans));
        (findViewById(R.id.imageButtonIntermediateButton2)).setBackground(getResources().getDrawable(R.drawable.buttonround_selected));
        findViewById(R.id.imageButtonTeletext).setVisibility(isBuffering() ? View.VISIBLE : View.GONE);
        // Bubbles are set only when the audio button is an ImageButtonWithBubble. The number shown
        // is the track count minus one, so 3 audio tracks show "2". No bubble is shown when there
        // are no tracks or AppUtils.isAeohyDevice is true.
        if ((findViewById(R.id.imageButtonAudiotracks)) instanceof ImageButtonWithBubble) {
            if (player != null && player.getAudioTracks().size() > 0 && !AppUtils.isAeohyDevice()) {
                ((ImageButtonWithBubble) findViewById(R.id.imageButtonAudiotracks)).setBubbleValue(String.valueOf(player.getAudioTracks().size() - 1));
            } else
                ((ImageButtonWithBubble) findViewById(R.id.imageButtonAudiotracks)).setBubbleValue(null);
            if (player != null && player.getSubtitleTracks().size() > 0 && !AppUtils.isAeohyDevice()) {
                ((ImageButtonWithBubble) findViewById(R.id.imageButtonSubtitles)).setBubbleValue(String.valueOf(player.getSubtitleTracks().size() - 1));
            } else
                ((ImageButtonWithBubble) findViewById(R.id.imageButtonSubtitles)).setBubbleValue(null);
        }
    }

    /**
     * If a monitor task already exists, this only refreshes cachedPosition. Otherwise it starts a
     * PlaybackMonitorTask seeded with the current position on a new executor: 1 core thread, at
     * most 2, 10 seconds keep-alive, and a fair queue of capacity 2. Each new task gets its own
     * executor.
     */
    public final void startProgressUpdates() {
        if (progressTask != null)
            cachedPosition = getPlaybackPosition();
        else {
            int st = getPlaybackPosition();
            progressTask = new PlaybackMonitorTask(this, st, 0);
            progressTask.executeOnExecutor(MediaPlayerBase.newTaskExecutor(10, TimeUnit.SECONDS));
        }
    }

    /**
     * Chooses which player renders subtitles. Ids of -100000 or lower go to the secondary
     * ExoMediaPlayer, and all other ids go to the main player. Only one of the two is left showing
     * subtitles.
     */
    public final void setSubtitleTrack(int i) {
        // Ids at or below -100000 address subtitle tracks of the secondary Exo player
        if (i <= -100000) {
            pendingSubtitleTrack = i;
            if (exoBackend != null) {
                // The track index is |100000 + i|, so i = -100003 selects track 3 of the secondary
                // player. The sync then moves that player to the main player's position.
                exoBackend.selectSubtitleTrack(Math.abs(Math.abs(-100000) + i));
                syncSecondaryPlayer();
            } else {
				// With no secondary player yet, one is built in subtitle-only mode. The current
				// PlayerViews get surface index 0 and empty weak references, so there is no video
				// surface, and the player is started on the same stream URL built from
				// currentEvent. currentEvent must be non-null here.
				TVVideoActivity popupActivity = (TVVideoActivity) this;
                if (popupActivity.exoBackend == null) {
                    PlayerViews playerViews = popupActivity.getCurrentStream();
					playerViews.useExoPlayer = true;
					playerViews.initialVolume = 0;
					playerViews.surfaceViewRef = new WeakReference(null);
					playerViews.secondSurfaceViewRef = new WeakReference(null);
					playerViews.playerViewRef = new WeakReference(null);
                    final ProgramEvent program = TVVideoActivity.currentChannel;
                    popupActivity.exoBackend = new ExoMediaPlayer(popupActivity);
                    popupActivity.exoBackend.initialize(popupActivity, playerViews, popupActivity, false, true);
                    // The subtitle view is raised above the video, and the info bar is then raised
                    // again just after so the bar stays on top of the subtitles.
                    popupActivity.findViewById(R.id.exo_subtitles).bringToFront();
                    popupActivity.exoBackend.playUrl(TVVideoActivity.buildStreamUrl(popupActivity, popupActivity.isTimeshift, TimeshiftManager.getInstance(popupActivity).active, program), program.getServiceName(), program.linked, program.durationSeconds, program.hasFolderPath());
                    popupActivity.exoBackend.startStream();
                }
                popupActivity.findViewById(R.id.progressBarLayout).bringToFront();
                // -1 turns off subtitles on the main player, so that only the secondary player
                // draws them.
                player.selectSubtitleTrack(-1);
                findViewById(R.id.progressBarLayout).bringToFront();
            }
        } else {
            // A normal id goes to the main player. Any secondary player is then hidden, stopped
            // and dropped, and the pending id is cleared, so the radio list shows the main
            // player's selection again.
            boolean result = player.selectSubtitleTrack(i);
            AppUtils.log("Setting subtitle track: " + i + " Current: " + player.getSelectedSubtitleId() + " Result: " + result, false, false, false);
            if (exoBackend != null) {
                findViewById(R.id.exo_subtitles).setVisibility(View.GONE);
                exoBackend.stopMedia(true, false, true);
                exoBackend = null;
                pendingSubtitleTrack = -1;
            }
        }
    }

    public final void setMediaVolume(int vol) {
        // Any exception thrown by the player is logged and swallowed, so a volume key never ends
        // the activity.
        try {
            if (player != null) {
                AppUtils.log("Mediaplayer volume: " + player.getVolume(), false, false, false);
                AppUtils.log("Setting mediaplayer volume to: " + vol + "%", false, false, false);
                player.setVolumeLevel(vol);
            }
        } catch (Exception e) {
            AppUtils.logError("Error setVolume", e);
        }
    }

    /**
     * Does nothing without a player. Otherwise it opens the settings panel on top with the delay
     * title and sets the flags that hideSettings clears. Both checkboxes are shown, and the
     * channel checkbox starts from the subclass's isShowEventInfoLeft. refreshSettings in the
     * subclass then fills in the rest.
     */
    public final void showDelaySettings() {
        if (player != null) {
            resetTeletext();
            TextView textAction = (TextView) findViewById(R.id.textViewSettingsTitle);
            TextView textValue = (TextView) findViewById(R.id.textViewSettingValue);
            textAction.setText(getString(R.string.stg_delay));
            settingsVisible = true;
            settingsAlternate = false;
            findViewById(R.id.settingsLayout).bringToFront();
            findViewById(R.id.settingsLayout).setVisibility(View.VISIBLE);
            textValue.setText(player.getAudioDelay() / 1000L + " ms");
			findViewById(R.id.checkboxDefault).setVisibility(View.VISIBLE);
			
			CheckBox checkBox = (CheckBox) findViewById(R.id.checkboxDefaultChannel);
			checkBox.setVisibility(View.VISIBLE);
		    checkBox.setChecked(isShowEventInfoLeft());
            refreshSettings();
        }
    }

    /**
     * Starts SettingsMultiActivity as dialog 1 with the track modeIds and labels in two parallel
     * lists. "selected" is the list position of the current track, or 0 if none matches: with
     * modeIds 10, 11 and 12 and current track 12, it is 2.
     */
    public final void showAudioTrackDialog() {
        if (player.getAudioTracks() != null) {
            ArrayList indexes = new ArrayList();
            ArrayList labels = new ArrayList();
            if (player.getAudioTracks() != null) {
                int i = 0;
                int selectedIndex = 0;
                for (final DisplayModeInfo dm : player.getAudioTracks()) {
                    if (dm.modeId == player.getAudioTrackIndex()) {
                        selectedIndex = i;
                    }
                    i++;
                    indexes.add(dm.modeId);
                    labels.add(dm.label);
                }
                // settingsOpened makes onStop keep playing instead of stopping the players and
                // finishing while the dialog covers this activity.
                TVVideoActivity.settingsOpened = true;
                Intent intent = new Intent(this, SettingsMultiActivity.class);
                intent.putExtra("multi", "audiotrack");
                boolean defSelected = false;
                // The per-channel default checkbox exists only for streams that are not seekable.
                // It starts checked when the channel's bookmark stores an audioTrack of 0 or more.
                if (!isSeekable()) {
                    TVVideoActivity activity = (TVVideoActivity) this;
                    Bookmark bookmark = TVVideoActivity.currentChannel == null ? null : AppUtils.obtain(activity).getBookmark(TVVideoActivity.currentChannel.getServiceRef());
                    boolean hasBookmark = (bookmark != null && bookmark.audio >= 0);
                    if (hasBookmark)
                        defSelected = true;
                }
                intent.putExtra("channeldefault", defSelected);
                intent.putExtra("channeldefault_visible", !isSeekable());
                intent.putExtra("selected", selectedIndex);
                intent.putIntegerArrayListExtra("values", indexes);
                intent.putStringArrayListExtra("labels", labels);
                intent.putExtra("dialogid", 1);
                intent.putExtra("title", getString(R.string.dialog_audiotrack));
                startActivity(intent);
            }
        }
    }

    /**
     * Does nothing in picture-in-picture. The bar is hidden unless force is set, or eventChanged
     * is set with the ui_info_event preference on, or started is set with ui_info_start on. For
     * example, force false, eventChanged true and the preference on gives a visible bar.
     */
    public final void showInfoBar(boolean force, boolean eventChanged, boolean started) {
        if (!isInPictureInPicture()) {
            findViewById(R.id.layoutSubtitles).setVisibility(View.GONE);
            if (!force && (!eventChanged || !AppPreferences.getInstance((TVVideoActivity) this).getBoolean("ui_info_event", true))
                    && (!started || !AppPreferences.getInstance((TVVideoActivity) this).getBoolean("ui_info_start", true))) {
                findViewById(R.id.progressBarLayout).setVisibility(View.GONE);
            } else {
                View progressBarLayout = findViewById(R.id.progressBarLayout);
                progressBarLayout.setVisibility(View.VISIBLE);
                // With a PiP player present, an Exo PiP surface is taken out of media-overlay
                // z-order and the bar is brought to front, so the info bar draws above the small
                // video.
                if (pipPlayer != null) {
                    if (pipPlayer instanceof ExoMediaPlayer)
                        ((SurfaceView) findViewById(R.id.player_surface_pip)).setZOrderMediaOverlay(false);
                    progressBarLayout.bringToFront();
                }
                if (exoBackend != null)
                    progressBarLayout.bringToFront();
                findViewById(R.id.seekBar).setVisibility(isSeekable() ? View.VISIBLE : View.GONE);
                findViewById(R.id.tableRowBookmarks).setVisibility(isSeekable() ? View.VISIBLE : View.GONE);
                findViewById(R.id.progressBar).setVisibility(!isSeekable() ? View.VISIBLE : View.GONE);
                // The bottom row shows for non-seekable streams, when the show_small_playbar
                // preference is off, or while the bottom bar is active.
                findViewById(R.id.tableRowBottom).setVisibility(!isSeekable() || !AppPreferences.getInstance((TVVideoActivity) this).getBoolean("show_small_playbar", true) || seekBarActive ? View.VISIBLE : View.GONE);
                // This is the same start-or-refresh logic as startProgressUpdates, but it redraws
                // before the new task starts so the bar never shows old values.
                if (progressTask != null) {
                    cachedPosition = getPlaybackPosition();
                    updateProgressDisplay();
                } else {
                    updateProgressDisplay();
                    progressTask = new PlaybackMonitorTask(this, getPlaybackPosition(), 0);
                    progressTask.executeOnExecutor(MediaPlayerBase.newTaskExecutor(10, TimeUnit.SECONDS));
                }
            }
        }
    }

    /**
     * Builds the list of internal decoders and external players and opens SettingsMultiActivity as
     * dialog 3. select is worked out first from the player that resolvePlayer returns and the
     * workaround flags. It is then overwritten from currentStream: 6 when shouldUseExo holds, or
     * the streamType itself for types 0 to 5. So a stream of type 2 preselects entry 2 whatever
     * resolvePlayer said.
     */
    public final void showExternalPlayerDialog() {
        boolean firetvStick2 = false;
        if (Build.MODEL != null) {
            String model = Build.MODEL;
            model = model.toUpperCase();
            // When Build.MODEL matches this fixed model code, ignoring case, one internal decoder
            // label gets an extra suffix.
            if (model.equalsIgnoreCase("AFTT"))
                firetvStick2 = true;
        }
        String defaultLabel = " (Fire TV Stick 2)";
        if (!firetvStick2)
            defaultLabel = "";
        ArrayList labels = new ArrayList();
        String internalScxxx2 = getString(R.string.internal) + " " + getString(R.string.dec_1);
        String internalScxxx4 = getString(R.string.internal) + " " + getString(R.string.dec_2);
        String internalSctv7 = getString(R.string.internal) + " " + getString(R.string.dec_3);
        String internalScxxx3 = getString(R.string.internal) + " " + getString(R.string.dec_4) + defaultLabel;
        String internalScxxx = getString(R.string.internal) + " " + getString(R.string.dec_5);
        String internalScxxx5 = getString(R.string.internal) + " " + getString(R.string.dec_6);
        String internalAmlogic = getString(R.string.internal) + " " + getString(R.string.dec_7);
        androidx.mediarouter.media.c_2.addFour(labels, internalScxxx2, internalScxxx4, internalSctv7, internalScxxx3);
        androidx.mediarouter.media.c_2.addFour(labels, internalScxxx, internalScxxx5, internalAmlogic, "MXPlayer Free");
        androidx.mediarouter.media.c_2.addFour(labels, "MXPlayer Pro", "VLC Player", "VLC Player (Beta)", "Archos Video Player");
        labels.add("Archos Video Player Pro");
        labels.add("BSPlayer Free");
        labels.add("BSPlayer Pro");
        int select = 0;
        String selectedPlayer = TVVideoActivity.resolvePlayer((TVVideoActivity) this, TVVideoActivity.currentChannel);
        if (selectedPlayer != null) {
            // "EXO" gives 6 and any other value gives 0. The chain below then maps the "SOFTWARE"
            // value, or an applied workaround, to 3, and each known package name to an entry from
            // 7 to 14.
            select = "EXO".equals(selectedPlayer) ? 6 : 0;
            if ("SOFTWARE".equals(selectedPlayer) || workaroundApplied)
                select = 3;
            else if ("com.mxtech.videoplayer.ad".equals(selectedPlayer))
                select = 7;
            else if ("com.mxtech.videoplayer.pro".equals(selectedPlayer))
                select = 8;
            else if ("org.videolan.vlc".equals(selectedPlayer))
                select = 9;
            else if ("org.videolan.vlc.debug".equals(selectedPlayer))
                select = 10;
            else if ("com.archos.mediacenter.videofree".equals(selectedPlayer))
                select = 11;
            else if ("com.archos.mediacenter.video".equals(selectedPlayer))
                select = 12;
            else if ("com.bsplayer.bspandroid.free".equals(selectedPlayer))
                select = 13;
            else if ("com.bsplayer.bspandroid.full".equals(selectedPlayer))
                select = 14;
        } else {
            TVVideoActivity activity = (TVVideoActivity) this;
            if (workaroundApplied || "SOFTWARE".equals(TVVideoActivity.resolvePlayer(activity, TVVideoActivity.currentChannel)) || activity.workaroundApplied)
                select = 3;
        }
        if (!shouldUseExo(currentStream)) {
            if (currentStream.streamType == 0)
                select = 0;
            else if (currentStream.streamType == 1)
                select = 1;
            else if (currentStream.streamType == 2)
                select = 2;
            else if (currentStream.streamType == 3)
                select = 3;
            else if (currentStream.streamType == 4)
                select = 4;
            else if (currentStream.streamType == 5)
                select = 5;
        } else {
            select = 6;
        }
        TVVideoActivity.settingsOpened = true;
        Intent intent = new Intent(this, SettingsMultiActivity.class);
        intent.putExtra("multi", "audiotrack");
        boolean defSelected = false;
        if (!isSeekable()) {
            TVVideoActivity activity = (TVVideoActivity) this;
            Bookmark bookmark = TVVideoActivity.currentChannel == null ? null : AppUtils.obtain(activity).getBookmark(TVVideoActivity.currentChannel.getServiceRef());
            // The per-channel checkbox starts checked when the channel's bookmark stores a player
            // name or a hardware mode other than -1.
            if (bookmark != null && (bookmark.player != null || bookmark.hw != -1))
                defSelected = true;
        }
        intent.putExtra("channeldefault", defSelected);
        intent.putExtra("channeldefault_visible", !isSeekable());
        intent.putExtra("globaldefault_visible", true);
        intent.putExtra("selected", select);
        intent.putStringArrayListExtra("labels", labels);
        intent.putExtra("dialogid", 3);
        intent.putExtra("title", getString(R.string.dialog_external_player));
        startActivity(intent);
    }

    /**
     * Puts originalBackground on the button at once and starts a SeekButtonFadeThread with
     * temporaryBackground only when fadeThread is null. Seek presses made while a fade thread is
     * set start no new thread.
     */
    public final void flashButton(final Drawable originalBackground, final Drawable temporaryBackground, final int imageButtonId) {
        findViewById(imageButtonId).setBackground(originalBackground);
        if (fadeThread == null) {
            fadeThread = new SeekButtonFadeThread(this, temporaryBackground);
            fadeThread.start();
        }
    }

    /**
     * Does nothing while in picture-in-picture. Otherwise it replaces any monitor task with one
     * seeded with the ui_delay preference (8000 by default), shows the whole bottom bar and the
     * intermediate menu, and resets navigation to the button row with the default focus. The state
     * is reset before showIntermediateMenu runs, because that method reads menuMode and the scroll
     * offsets.
     */
    public final void showBottomBar() {
        if (isInPictureInPicture() && inPictureInPicture)
            AppUtils.log("Ignoring showIntermediateBottomBar because in PiPMode", false, false, false);
        else {
            if (progressTask != null)
                progressTask.cancel(true);
            progressTask = new PlaybackMonitorTask(this, AppPreferences.getInstance(((TVVideoActivity) this)).getInt(8000, "ui_delay"), 0);
            progressTask.executeOnExecutor(MediaPlayerBase.newTaskExecutor(10, TimeUnit.SECONDS));
            seekBarActive = true;
            findViewById(R.id.seekBar).setVisibility(isSeekable() ? View.VISIBLE : View.GONE);
            findViewById(R.id.seekBar).setBackground(getResources().getDrawable(R.drawable.chiptv_trans));
            findViewById(R.id.tableRowBottom).setVisibility(View.VISIBLE);
            findViewById(R.id.progressBar).setVisibility(!isSeekable() ? View.VISIBLE : View.GONE);
            findViewById(R.id.tableRowBookmarks).setVisibility(isSeekable() ? View.VISIBLE : View.GONE);
            findViewById(R.id.debug_text_view).setVisibility(View.GONE);
            findViewById(R.id.progressBarLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.tableRowStreamDetails).setVisibility(View.VISIBLE);
            findViewById(R.id.imageButtonIntermediateButton1).setVisibility(View.VISIBLE);
            findViewById(R.id.imageButtonIntermediateButton2).setVisibility(View.VISIBLE);
            findViewById(R.id.imageButtonIntermediateButtonVolMin).setVisibility(View.VISIBLE);
            findViewById(R.id.imageButtonIntermediateButtonVolMax).setVisibility(View.VISIBLE);
            // The playback control row shows for seekable streams or when the subclass says
            // controls are shown.
            findViewById(R.id.layoutPlaybackControls).setVisibility(isSeekable() || arePlaybackControlsShown() ? View.VISIBLE : View.GONE);
            findViewById(R.id.intermediateMenu).setVisibility(View.VISIBLE);
            findViewById(R.id.intermediateMenu).bringToFront();
            findViewById(R.id.layoutSubtitles).setVisibility(View.GONE);
            findViewById(R.id.intermediateMenu).getVisibility();
            menuSelection = 0;
            subtitleScrollOffset = 0;
            audioScrollOffset = 0;
            menuMode = 1;
            focusedButtonId = getDefaultFocusId();
            // setTeletextVisible only posts a LoadingIndicatorRunnable with the flag, so the work
            // it does happens later on the UI thread.
            setTeletextVisible(false);
            showIntermediateMenu();
            // updateProgressDisplay builds the bookmark buttons that refreshButtonStates then
            // styles, so this order is kept.
            updateProgressDisplay();
            refreshButtonStates(false, false);
        }
    }

    /**
     * Works like showAudioTrackDialog but opens dialog 2 for subtitles. The preselected entry is 0
     * when no track matches. With no subtitle tracks at all, a toast appears instead. The
     * channel-default checkbox starts from the subclass's isShowEventInfoRight, and only for
     * non-seekable streams.
     */
    public final void showSubtitleDialog() {
        if (player.getSubtitleTracks().size() > 0) {
            ArrayList idx = new ArrayList();
            ArrayList labels = new ArrayList();
            int i = 0;
            int preselectIdx = 0;
            for (final DisplayModeInfo dm : player.getSubtitleTracks()) {
                idx.add(dm.modeId);
                labels.add(dm.label);
                final int selected = player.getSubtitleTrackIndex();
                if (dm.modeId == selected)
                    preselectIdx = i;
                i++;
            }
            TVVideoActivity.settingsOpened = true;
            Intent intent = new Intent(this, SettingsMultiActivity.class);
            intent.putExtra("multi", "audiotrack");
            boolean defSelected = false;
            if (!isSeekable() && isShowEventInfoRight())
                defSelected = true;
            intent.putExtra("channeldefault", defSelected);
            intent.putExtra("channeldefault_visible", !isSeekable());
            intent.putExtra("selected", preselectIdx);
            intent.putIntegerArrayListExtra("values", idx);
            intent.putStringArrayListExtra("labels", labels);
            intent.putExtra("dialogid", 2);
            intent.putExtra("title", getString(R.string.dialog_subtitle));
            startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.no_subtitles), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Safe to call from a background thread, because the work is posted with runOnUiThread. Any
     * exception raised while posting is ignored.
     */
    @Override
    public final void setTeletextVisible(boolean visible) {
        try {
            runOnUiThread(new LoadingIndicatorRunnable(this, visible));
        } catch (Exception e) {
        }
    }

    /**
     * Opens or closes the teletext side menu, then redraws the cell colours. teletextView must be
     * non-null whenever the screen is small or the menu is opening, because its layout params are
     * changed here.
     */
    public final void setTeletextVisible2(boolean visible) {
        if (visible) {
            // Every menu cell gets the monospaced font from the assets, so the digit grid lines
            // up.
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/firamonomedium.ttf");
            ((TextView) findViewById(R.id.textViewTeletext1)).setTypeface(tf);
            ((TextView) findViewById(R.id.textViewTeletext2)).setTypeface(tf);
            ((TextView) findViewById(R.id.textViewTeletext3)).setTypeface(tf);
            ((TextView) findViewById(R.id.textViewTeletext4)).setTypeface(tf);
            ((TextView) findViewById(R.id.textViewTeletext5)).setTypeface(tf);
            ((TextView) findViewById(R.id.textViewTeletext6)).setTypeface(tf);
            ((TextView) findViewById(R.id.textViewTeletext7)).setTypeface(tf);
            ((TextView) findViewById(R.id.textViewTeletext8)).setTypeface(tf);
            ((TextView) findViewById(R.id.textViewTeletext9)).setTypeface(tf);
            ((TextView) findViewById(R.id.textViewTeletext0)).setTypeface(tf);
            ((TextView) findViewById(R.id.textViewTeletextHome)).setTypeface(tf);
            ((TextView) findViewById(R.id.textViewTeletextBack)).setTypeface(tf);
            // On large screens the menu is aligned to the parent's right edge, with a right margin
            // equal to the teletext view's width, on a see-through background.
            if (!isSmallScreen()) {
                ((RelativeLayout.LayoutParams) findViewById(R.id.teletextMenuLayout).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ((RelativeLayout.LayoutParams) findViewById(R.id.teletextMenuLayout).getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                ((RelativeLayout.LayoutParams) findViewById(R.id.teletextMenuLayout).getLayoutParams()).rightMargin = teletextView.getWidth();
                findViewById(R.id.teletextMenuLayout).setBackgroundColor(getResources().getColor(R.color.teletext_black_trans));
            }
            else {
                ((RelativeLayout.LayoutParams) findViewById(R.id.teletextMenuLayout).getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ((RelativeLayout.LayoutParams) findViewById(R.id.teletextMenuLayout).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // On small screens the menu sits on the left and the teletext view is resized next
                // to it. With getScreenHeight at 1080, the view becomes 820 px wide, and its
                // height is taken from getScreenWidth. The left border drops to 50 and split mode
                // is turned on.
                int maxWidth = getScreenHeight() - 260;
                int maxHeight = getScreenWidth();
                teletextView.getLayoutParams().width = maxWidth;
                teletextView.getLayoutParams().height = maxHeight;
                teletextView.setBorderLeft(50);
                teletextView.setMenuSplitMode(true);
                ((RelativeLayout.LayoutParams) teletextView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // On small screens the teletext_transparent preference picks a see-through or a
                // solid black menu background.
                if (AppPreferences.getInstance(((TVVideoActivity) this)).getBoolean("teletext_transparent", false))
                    findViewById(R.id.teletextMenuLayout).setBackgroundColor(getResources().getColor(R.color.teletext_black_trans));
                else
                    findViewById(R.id.teletextMenuLayout).setBackgroundColor(getResources().getColor(R.color.teletext_black));
                teletextView.invalidate();
            }
            findViewById(R.id.teletextMenuLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.teletextMenuLayout).bringToFront();
            teletextVisible2 = true;
            // Each opening starts the focus on cell 5, the centre of the 3x3 digit grid.
            teletextPage = 5;
            findViewById(R.id.textViewTeletext1).setOnClickListener(new DayClickListener(1, 2, this));
        } else {
            findViewById(R.id.teletextMenuLayout).setVisibility(View.GONE);
            teletextVisible2 = false;
            // Closing on a small screen undoes the split: the width goes back to getScreenHeight
            // and the left border to 100. The height set when the menu opened is left as it was.
            if (isSmallScreen()) {
                teletextView.setMenuSplitMode(false);
                teletextView.getLayoutParams().width = getScreenHeight();
                teletextView.setBorderLeft(100);
                teletextView.invalidate();
            }
        }
        refreshTeletextColors();
    }

    /**
     * Shows the volume bar at volumeLevel and swaps the mute button icon: at 0 it shows the
     * volume-up icon, otherwise the volume-off icon. Unlike flashButton, it interrupts any running
     * fade and always starts a new VolumeButtonFadeThread, so the fade restarts on each press.
     */
    public final void showVolumeBar(final Drawable originalBackground, final Drawable temporaryBackground, final int imageButtonId) {
        findViewById(imageButtonId).setBackground(originalBackground);
        (((ProgressBar) findViewById(R.id.progressBarVolume))).setProgress(volumeLevel);
        findViewById(R.id.progressBarVolume).setVisibility(View.VISIBLE);
        if (volumeLevel == 0)
            ((ImageButton) findViewById(R.id.imageButtonIntermediateButton1)).setImageDrawable(getResources().getDrawable(R.drawable.volume_up_white_48dp));
        else
            ((ImageButton) findViewById(R.id.imageButtonIntermediateButton1)).setImageDrawable(getResources().getDrawable(R.drawable.volume_off_white_48dp));
        if (volumeThread != null)
            volumeThread.interrupt();
        volumeThread = new VolumeButtonFadeThread(this, temporaryBackground);
        volumeThread.start();
    }

    /**
     * Sets pipStopping. With a PiP player present, the shutdown is handed to a PlaybackMonitorTask
     * built with null, on an executor with a 1-minute keep-alive. Without one, the flag is cleared
     * again at once.
     */
    public final void stopPip() {
        pipStopping = true;
        if (pipPlayer != null) {
            AppUtils.log("PiP: Stop", false, false, false);
            setTeletextVisible(true);
            new PlaybackMonitorTask(this, null).executeOnExecutor(MediaPlayerBase.newTaskExecutor(1, TimeUnit.MINUTES));
        }
        else {
            pipStopping = false;
        }
    }

    /**
     * Redraws all focus highlights and visibilities from the shared state. A button gets
     * buttonround_selected only when menuMode is 1 and focusedButtonId is its id. The seek bar
     * highlight ignores menuMode. The two flags also redraw the audio or subtitle list rows, so
     * call showIntermediateMenu first to make sure the button lists are current.
     */
    public final void refreshButtonStates(boolean stateMenuAudiotracks, boolean stateMenuSubtitles) {
        boolean menuVisible = (menuMode == 1);
        findViewById(R.id.imageButtonIntermediateButton1).setBackground(menuVisible && focusedButtonId == R.id.imageButtonIntermediateButton1 ? getResources().getDrawable(R.drawable.buttonround_selected) : getResources().getDrawable(R.drawable.buttonround_trans));
        findViewById(R.id.imageButtonIntermediateButton2).setBackground(menuVisible && focusedButtonId == R.id.imageButtonIntermediateButton2 ? getResources().getDrawable(R.drawable.buttonround_selected) : getResources().getDrawable(R.drawable.buttonround_trans));
        findViewById(R.id.imageButtonMoviePosStart).setBackground(menuVisible && focusedButtonId == R.id.imageButtonMoviePosStart ? getResources().getDrawable(R.drawable.buttonround_selected) : getResources().getDrawable(R.drawable.buttonround_trans));
        findViewById(R.id.imageButtonMoviePosMinus10).setBackground(menuVisible && focusedButtonId == R.id.imageButtonMoviePosMinus10 ? getResources().getDrawable(R.drawable.buttonround_selected) : getResources().getDrawable(R.drawable.buttonround_trans));
        findViewById(R.id.imageButtonMoviePosPlus10).setBackground(menuVisible && focusedButtonId == R.id.imageButtonMoviePosPlus10 ? getResources().getDrawable(R.drawable.buttonround_selected) : getResources().getDrawable(R.drawable.buttonround_trans));
        findViewById(R.id.seekBar).setBackground(focusedButtonId == R.id.seekBar ? getResources().getDrawable(R.drawable.chiptv_selected) : getResources().getDrawable(R.drawable.chiptv_trans));
        // Play and Pause swap with player.isPlaying(). Without a player, both are hidden.
        findViewById(R.id.imageButtonPlay).setVisibility(player != null && !player.isPlaying() ? View.VISIBLE : View.GONE);
        findViewById(R.id.imageButtonPause).setVisibility(player != null && player.isPlaying() ? View.VISIBLE : View.GONE);
        findViewById(R.id.imageButtonPlay).setBackground(menuVisible && focusedButtonId == R.id.imageButtonPlay ? getResources().getDrawable(R.drawable.buttonround_selected) : getResources().getDrawable(R.drawable.buttonround_trans));
        findViewById(R.id.imageButtonPause).setBackground(menuVisible && focusedButtonId == R.id.imageButtonPlay ? getResources().getDrawable(R.drawable.buttonround_selected) : getResources().getDrawable(R.drawable.buttonround_trans));
        // Rewind and forward become INVISIBLE rather than GONE, so the row keeps its spacing.
        findViewById(R.id.imageButtonRewind).setVisibility(isSeekable() || isTimeshiftPlayback() ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.imageButtonForward).setVisibility(isSeekable() || isTimeshiftPlayback() ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.tableRowBookmarks).setVisibility(isSeekable() ? View.VISIBLE : View.GONE);
        findViewById(R.id.imageButtonRecordDirect).setVisibility(View.GONE);
        findViewById(R.id.imageButtonTeletext).setVisibility(isBuffering() ? View.VISIBLE : View.GONE);
        findViewById(R.id.imageButtonHbbTV).setVisibility(isHbbTvAvailable() ? View.VISIBLE : View.GONE);
        findViewById(R.id.imageButtonHbbTV).setBackground(menuVisible && focusedButtonId == R.id.imageButtonHbbTV ? getResources().getDrawable(R.drawable.buttonround_selected) : getResources().getDrawable(R.drawable.buttonround_trans));
        findViewById(R.id.imageButtonRecordDirect).setBackground(menuVisible && focusedButtonId == R.id.imageButtonRecordDirect ? getResources().getDrawable(R.drawable.buttonround_selected) : getResources().getDrawable(R.drawable.buttonround_trans));
        findViewById(R.id.imageButtonTeletext).setBackground(menuVisible && focusedButtonId == R.id.imageButtonTeletext ? getResources().getDrawable(R.drawable.buttonround_selected) : getResources().getDrawable(R.drawable.buttonround_trans));
        findViewById(R.id.placeHolderViewPiP).setVisibility(View.GONE);
        // With PiP available, the swap and channel buttons appear only while a PiP player exists.
        // When paused, the swap icon shows either the flip icon or the start-PiP icon, and a
        // placeholder fills the gap when there is no PiP player.
        if (isPipAvailable()) {
            findViewById(R.id.imageButtonPiP).setBackground(menuVisible && focusedButtonId == R.id.imageButtonPiP ? getResources().getDrawable(R.drawable.buttonround_selected) : getResources().getDrawable(R.drawable.buttonround_trans));
            findViewById(R.id.imageButtonPiP).setVisibility(View.VISIBLE);
            findViewById(R.id.imageButtonPiPChannels).setBackground(menuVisible && focusedButtonId == R.id.imageButtonPiPChannels ? getResources().getDrawable(R.drawable.buttonround_selected) : getResources().getDrawable(R.drawable.buttonround_trans));
            findViewById(R.id.imageButtonPiPSwap).setBackground(menuVisible && focusedButtonId == R.id.imageButtonPiPSwap ? getResources().getDrawable(R.drawable.buttonround_selected) : getResources().getDrawable(R.drawable.buttonround_trans));
            findViewById(R.id.imageButtonPiPSwap).setVisibility(pipPlayer != null ? View.VISIBLE : View.INVISIBLE);
            findViewById(R.id.imageButtonPiPChannels).setVisibility(pipPlayer != null ? View.VISIBLE : View.INVISIBLE);
            if (isPaused()) {
                ((ImageButton) findViewById(R.id.imageButtonPiPSwap)).setImageDrawable(getResources().getDrawable(pipPlayer != null ? R.drawable.baseline_flip_camera_android_white_36dp : R.drawable.baseline_picture_in_picture_system_white_36dp));
                findViewById(R.id.placeHolderViewPiP).setVisibility(pipPlayer == null ? View.VISIBLE : View.GONE);
                findViewById(R.id.imageButtonPiPChannels).setVisibility(pipPlayer != null ? View.VISIBLE : View.GONE);
                findViewById(R.id.imageButtonPiPSwap).setVisibility(View.VISIBLE);
            }
        } else if (!isPipAvailable()) {
            if (isPaused()) {
                findViewById(R.id.imageButtonPiP).setBackground(menuVisible && focusedButtonId == R.id.imageButtonPiP ? getResources().getDrawable(R.drawable.buttonround_selected) : getResources().getDrawable(R.drawable.buttonround_trans));
                findViewById(R.id.imageButtonPiP).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.imageButtonPiP).setVisibility(View.GONE);
            }
            findViewById(R.id.imageButtonPiPSwap).setVisibility(View.GONE);
            findViewById(R.id.imageButtonPiPChannels).setVisibility(View.GONE);
        }
        // All bookmark highlights are cleared first, then the focused one is set again.
        // bookmarkIndex must stay within bookmarkButtons or get throws.
        for (final ImageButton imageButton : (ArrayList<ImageButton>) bookmarkButtons)
            imageButton.setBackground(getResources().getDrawable(R.drawable.buttonround_trans));
        if (focusedButtonId == -1 && bookmarkIndex != -1)
            ((ImageButton) bookmarkButtons.get(bookmarkIndex)).setBackground(getResources().getDrawable(R.drawable.buttonround_selected));
        ((ImageButton) findViewById(R.id.imageButtonPiP)).setImageDrawable(getResources().getDrawable(pipPlayer != null ? R.drawable.baseline_close_pip_white_48dp : R.drawable.baseline_picture_in_picture_white_48dp));
        ((ImageButton) findViewById(R.id.imageButtonIntermediateButton1)).setImageDrawable(volumeLevel == 0 ? getResources().getDrawable(R.drawable.volume_up_white_48dp) : getResources().getDrawable(R.drawable.volume_off_white_48dp));
        // These two buttons read the lists that showIntermediateMenu last filled. They become
        // INVISIBLE, not GONE, when a list is empty.
        findViewById(R.id.imageButtonAudiotracks).setVisibility(audioTrackButtons.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.imageButtonSubtitles).setVisibility(subtitleButtons.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        if (stateMenuAudiotracks) {
            for (final RadioButton rb : (ArrayList<RadioButton>) audioTrackButtons)
                rb.setBackground(getResources().getDrawable(R.drawable.chiptv_trans));
            if (menuMode == 0) {
                // The highlighted row is menuSelection minus the offset, floored at 0. With
                // selection 7 and offset 3, row 4 is highlighted. The list must have that many
                // rows.
                int i = Math.max(menuSelection - audioScrollOffset, 0);
                ((RadioButton) audioTrackButtons.get(i)).setBackground(getResources().getDrawable(R.drawable.chiptv_selected));
            }
        }
        if (stateMenuSubtitles) {
            for (final RadioButton rb : (ArrayList<RadioButton>) subtitleButtons) {
                rb.setBackground(getResources().getDrawable(R.drawable.chiptv_trans));
            }
            if (menuMode == 2) {
                int i = Math.max(menuSelection - subtitleScrollOffset, 0);
                ((RadioButton) subtitleButtons.get(i)).setBackground(getResources().getDrawable(R.drawable.chiptv_selected));
            }
        }
    }

    /**
     * Exactly one cell gets button_selected_overlay, the one matching teletextPage. The rest go
     * back to their own colours: transparent for digits, red, green, blue or yellow for the colour
     * keys, and black for settings. A value outside the grid highlights nothing.
     */
    public final void refreshTeletextColors() {
        findViewById(R.id.textViewTeletext0).setBackgroundColor(teletextPage == 0 ? getResources().getColor(R.color.button_selected_overlay) : getResources().getColor(R.color.teletext_full_trans));
        findViewById(R.id.textViewTeletext1).setBackgroundColor(teletextPage == 1 ? getResources().getColor(R.color.button_selected_overlay) : getResources().getColor(R.color.teletext_full_trans));
        findViewById(R.id.textViewTeletext2).setBackgroundColor(teletextPage == 2 ? getResources().getColor(R.color.button_selected_overlay) : getResources().getColor(R.color.teletext_full_trans));
        findViewById(R.id.textViewTeletext3).setBackgroundColor(teletextPage == 3 ? getResources().getColor(R.color.button_selected_overlay) : getResources().getColor(R.color.teletext_full_trans));
        findViewById(R.id.textViewTeletext4).setBackgroundColor(teletextPage == 4 ? getResources().getColor(R.color.button_selected_overlay) : getResources().getColor(R.color.teletext_full_trans));
        findViewById(R.id.textViewTeletext5).setBackgroundColor(teletextPage == 5 ? getResources().getColor(R.color.button_selected_overlay) : getResources().getColor(R.color.teletext_full_trans));
        findViewById(R.id.textViewTeletext6).setBackgroundColor(teletextPage == 6 ? getResources().getColor(R.color.button_selected_overlay) : getResources().getColor(R.color.teletext_full_trans));
        findViewById(R.id.textViewTeletext7).setBackgroundColor(teletextPage == 7 ? getResources().getColor(R.color.button_selected_overlay) : getResources().getColor(R.color.teletext_full_trans));
        findViewById(R.id.textViewTeletext8).setBackgroundColor(teletextPage == 8 ? getResources().getColor(R.color.button_selected_overlay) : getResources().getColor(R.color.teletext_full_trans));
        findViewById(R.id.textViewTeletext9).setBackgroundColor(teletextPage == 9 ? getResources().getColor(R.color.button_selected_overlay) : getResources().getColor(R.color.teletext_full_trans));
        findViewById(R.id.textViewTeletext200).setBackgroundColor(teletextPage == -200 ? getResources().getColor(R.color.button_selected_overlay) : getResources().getColor(R.color.teletext_red));
        findViewById(R.id.textViewTeletext300).setBackgroundColor(teletextPage == -300 ? getResources().getColor(R.color.button_selected_overlay) : getResources().getColor(R.color.teletext_green));
        findViewById(R.id.textViewTeletext400).setBackgroundColor(teletextPage == -400 ? getResources().getColor(R.color.button_selected_overlay) : getResources().getColor(R.color.teletext_blue));
        findViewById(R.id.textViewTeletext500).setBackgroundColor(teletextPage == -500 ? getResources().getColor(R.color.button_selected_overlay) : getResources().getColor(R.color.teletext_yellow));
        findViewById(R.id.textViewTeletextSettings).setBackgroundColor(teletextPage == -1 ? getResources().getColor(R.color.button_selected_overlay) : getResources().getColor(R.color.teletext_black));
    }

    /**
     * Builds one row of a track list. Callers pass type 0 for audio and 2 for subtitles, and index
     * is the absolute track index. Both go to the ItemLongClickListener that handles a click. The
     * row has white text, 20 px of right padding and a 10 px top margin.
     */
    public final RadioButton createTrackButton(final int type, final int index, String label, boolean selected) {
        final Context c = this;
        RadioButton rb = new RadioButton(c);
        rb.setText(label);
        rb.setTextColor(Color.WHITE);
        rb.setChecked(selected);
        rb.setPadding(0, 0, 20, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 10, 0, 0);
        rb.setLayoutParams(params);
        rb.setBackground(getResources().getDrawable(R.drawable.chiptv_trans));
        rb.setFocusable(true);
        rb.setClickable(true);
        rb.setOnClickListener(new SelectionClickListener(this, type, index));
        return rb;
    }

    /**
     * Swaps the two players' channels, then swaps the static state to match: currentEvent and
     * nextEvent trade places, and so do currentServiceRef and pipSource. The old nextEvent and
     * pipSource are saved in locals before being overwritten. pipPlayer must be non-null.
     */
    public final void swapPipVideos() {
        String title1 = player.resolveUrlPlaceholders();
        String title2 = player.portSuffix;
        int idx1 = player.programId;
        int idx2 = pipPlayer.programId;
        player.playUrl(pipPlayer.resolveUrlPlaceholders(), pipPlayer.portSuffix, false, idx2, pipPlayer.seekable);
        pipPlayer.playUrl(title1, title2, false, idx1, isSeekable());
        channelSwapped = true;
        // channelSwapped is set before the position update, so code reading it sees the swap as
        // done.
        player.startStream();
        TVVideoActivity activity = (TVVideoActivity) this;
        ProgramEvent event;
        event = TVVideoActivity.nextEvent;
        String source = TVVideoActivity.pipSource;
        TVVideoActivity.nextEvent = TVVideoActivity.currentChannel;
        activity.setCurrentChannel(event);
        TVVideoActivity.currentChannel = event;
        TVVideoActivity.pipSource = TVVideoActivity.currentServiceRef;
        TVVideoActivity.currentServiceRef = source;
    }

    /**
     * Screens narrower than 1800 get an 860 px seek bar and all others 1500 px. onCreate uses the
     * same 1800 threshold to choose the 720 layout. For example, 1280 gives 860.
     */
    public final int getSeekBarWidth() {
        return (getVideoWidth() < 1800) ? 860 : 1500;
    }

    /**
     * Parses the typed digits. "0042" gives 42, and an empty string or any parse failure gives 0.
     */
    public final int getChannelNumber() {
        try {
            return Integer.valueOf(channelNumberText);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * On a key press there are three paths. While teletext is visible, the key is consumed and
     * handled there. Else, when the bottom bar is active, or the stream is seekable and the info
     * bar is up, the key goes to handleIntermediateKey and is consumed. Anything else goes to
     * super. A back key release only clears keyHeld.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (PlayerActivity.isBackKey(event.getKeyCode())) {
                // Ignore repeats until the key has been released
                if (keyHeld)
                    return super.dispatchKeyEvent(event);
                keyHeld = true;
            }
            if (teletextVisible) {
                int keyCode = event.getKeyCode();
                AppUtils.log("handleTeletextKeyEvent KeyCode: " + keyCode, false, false, false);
                // Keys for which isBackKey is true step out one level at a time. They close the
                // side menu first. Else they tear down a hidden teletext view. Else they go to the
                // stored returnPage or to page 100. Only on page 100 with no returnPage do they
                // close teletext. For example, on page 305 one press loads 100 and a second press
                // closes.
                if (PlayerActivity.isBackKey(keyCode)) {
                    if (teletextVisible2) {
                        setTeletextVisible2(false);
                    } else if (teletextView != null && teletextView.getVisibility() == View.GONE) {
                        setTeletextVisible(false);
                        hideTeletext();
                    } else {
                        if (teletextView != null) {
                            Integer returnPage = teletextView.previousPage;
                            if (returnPage != null || teletextView.currentPage != 100) {
                                if (returnPage != null) {
                                    teletextView.showPage(returnPage, false, false);
                                    teletextView.previousPage = null;
                                    return true;
                                }
                                teletextView.showPage(100, false, false);
                                return true;
                            }
                        }
                        if (player != null)
                            player.setTeletextActive(false);
                        if (teletextView != null)
                            hideTeletext();
                        teletextVisible = false;
                    }
                } else if (PlayerActivity.isSelectKey(keyCode)) {
                    // Keys for which isSelectKey is true activate the focused menu cell. -1 opens
                    // the teletext settings, behind a PIN dialog when both protection preferences
                    // are on and no PIN has succeeded. The colour cells load page -teletextPage,
                    // so -300 loads 300. A digit is entered into the page number.
                    if (teletextVisible2) {
                        if (teletextPage == -1) {
                            TVVideoActivity activity = (TVVideoActivity) this;
                            if (AppPreferences.getInstance(activity).getBoolean("check_password_protection", false)
                                    && AppPreferences.getInstance(activity).getBoolean("check_password_protect_settings", false)
                                    && !AppPreferences.getInstance(activity).getBoolean("pin_success", false)) {
                                PasswordDialog dialog = new PasswordDialog();
                                dialog.mode = 2;
                                dialog.pinPosition = 9;
                                dialog.activity = activity;
                                try {
                                    dialog.show(activity.getFragmentManager(), "fragment_change_pin_dialog");
                                } catch (Exception e) {
                                }
                            } else {
                                TVVideoActivity.settingsOpened = true;
                                activity.startActivity(new Intent(activity, SettingsTeletextActivity.class));
                            }
                        } else if (teletextPage < 0) {
                            teletextView.showPage(teletextPage * -1, true, true);
                        } else {
                            teletextView.enterDigit(teletextPage);
                        }
                    } else if (teletextView != null && teletextView.getVisibility() == View.VISIBLE) {
                        // Without the menu, the key follows the selected link. If loadPage returns
                        // false, the link is kept as pendingPage. With no link selected, the side
                        // menu opens.
                        boolean linkOpened = false;
                        Integer link = teletextView.selectedPage;
                        if (link != null) {
                            if (!teletextView.showPage(link, true, false))
                                teletextView.missingPage = teletextView.selectedPage;
                            linkOpened = true;
                        }
                        if (!linkOpened)
                            setTeletextVisible2(true);
                    }
                } else {
                    // MENU and GUIDE act like the link-or-menu action above when the menu is
                    // closed.
                    if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_GUIDE) && !teletextVisible2) {
                        boolean linkOpened = false;
                        Integer link = teletextView.selectedPage;
                        if (link != null) {
                            if (!teletextView.showPage(link, true, false))
                                teletextView.missingPage = teletextView.selectedPage;
                            linkOpened = true;
                        }
                        if (!linkOpened)
                            setTeletextVisible2(true);
                    }
                    // The menu grid holds the digits 1-9 in rows of three, then 0, the colour keys and settings
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // Down moves through the grid in columns: 1 to 4 to 7, 2 to 5 to 8, 3 to 6
                        // to 9. Then any of 7, 8 or 9 goes to 0, and on through -200, -300, -400,
                        // -500 to -1, where it stops.
                        if (teletextVisible2) {
                            if (teletextPage == 2) {
                                teletextPage = 5;
                                refreshTeletextColors();
                            } else if (teletextPage == 5) {
                                teletextPage = 8;
                                refreshTeletextColors();
                            } else if (teletextPage == 7 || teletextPage == 8 || teletextPage == 9) {
                                teletextPage = 0;
                                refreshTeletextColors();
                            } else if (teletextPage == 1) {
                                teletextPage = 4;
                                refreshTeletextColors();
                            } else if (teletextPage == 4) {
                                teletextPage = 7;
                                refreshTeletextColors();
                            } else if (teletextPage == 3) {
                                teletextPage = 6;
                                refreshTeletextColors();
                            } else if (teletextPage == 6) {
                                teletextPage = 9;
                                refreshTeletextColors();
                            } else if (teletextPage == 0) {
                                teletextPage = -200;
                                refreshTeletextColors();
                            } else if (teletextPage == -200) {
                                teletextPage = -300;
                                refreshTeletextColors();
                            } else if (teletextPage == -300) {
                                teletextPage = -400;
                                refreshTeletextColors();
                            } else if (teletextPage == -400) {
                                teletextPage = -500;
                                refreshTeletextColors();
                            } else if (teletextPage == -500) {
                                teletextPage = -1;
                                refreshTeletextColors();
                            }
                        } else if (teletextView != null) {
                            teletextView.selectNextRow();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        // Up goes back along the same path. 0 returns to 8, and the top row 1, 2,
                        // 3 stays put.
                        if (teletextVisible2) {
                            if (teletextPage == 5) {
                                teletextPage = 2;
                                refreshTeletextColors();
                            } else if (teletextPage == 8) {
                                teletextPage = 5;
                                refreshTeletextColors();
                            } else if (teletextPage == 0) {
                                teletextPage = 8;
                                refreshTeletextColors();
                            } else if (teletextPage == 4) {
                                teletextPage = 1;
                                refreshTeletextColors();
                            } else if (teletextPage == 7) {
                                teletextPage = 4;
                                refreshTeletextColors();
                            } else if (teletextPage == 6) {
                                teletextPage = 3;
                                refreshTeletextColors();
                            } else if (teletextPage == 9) {
                                teletextPage = 6;
                                refreshTeletextColors();
                            } else if (teletextPage == -200) {
                                teletextPage = 0;
                                refreshTeletextColors();
                            } else if (teletextPage == -300) {
                                teletextPage = -200;
                                refreshTeletextColors();
                            } else if (teletextPage == -400) {
                                teletextPage = -300;
                                refreshTeletextColors();
                            } else if (teletextPage == -500) {
                                teletextPage = -400;
                                refreshTeletextColors();
                            } else if (teletextPage == -1) {
                                teletextPage = -500;
                                refreshTeletextColors();
                            }
                        } else if (teletextView != null) {
                            teletextView.selectPreviousRow();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // Left moves only within the digit rows. Cells 1, 4, 7, 0, the colour keys
                        // and settings ignore it.
                        if (teletextVisible2) {
                            if (teletextPage == 2) {
                                teletextPage = 1;
                                refreshTeletextColors();
                            } else if (teletextPage == 5) {
                                teletextPage = 4;
                                refreshTeletextColors();
                            } else if (teletextPage == 8) {
                                teletextPage = 7;
                                refreshTeletextColors();
                            } else if (teletextPage == 3) {
                                teletextPage = 2;
                                refreshTeletextColors();
                            } else if (teletextPage == 6) {
                                teletextPage = 5;
                                refreshTeletextColors();
                            } else if (teletextPage == 9) {
                                teletextPage = 8;
                                refreshTeletextColors();
                            }
                        } else if (teletextView != null) {
                            teletextView.selectPrevious();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // Right moves within a row. From the right column, or from any negative
                        // cell, it closes the menu and resets the focus to 5.
                        if (teletextVisible2) {
                            if (teletextPage == 1) {
                                teletextPage = 2;
                                refreshTeletextColors();
                            } else if (teletextPage == 4) {
                                teletextPage = 5;
                                refreshTeletextColors();
                            } else if (teletextPage == 7) {
                                teletextPage = 8;
                                refreshTeletextColors();
                            } else if (teletextPage == 2) {
                                teletextPage = 3;
                                refreshTeletextColors();
                            } else if (teletextPage == 5) {
                                teletextPage = 6;
                                refreshTeletextColors();
                            } else if (teletextPage == 8) {
                                teletextPage = 9;
                                refreshTeletextColors();
                            } else if (teletextPage == 3 || teletextPage == 6 || teletextPage == 9 || teletextPage < 0) {
                                teletextPage = 5;
                                setTeletextVisible2(false);
                            }
                        } else if (teletextView != null) {
                            teletextView.selectNext();
                        }
                    } else {
                        // Without the menu open, digits build a page number, and the four colour
                        // keys jump to pages 200, 300, 400 and 500. teletextView must be non-null
                        // here.
                        if (keyCode == KeyEvent.KEYCODE_1)
                            teletextView.enterDigit(1);
                        else if (keyCode == KeyEvent.KEYCODE_2)
                            teletextView.enterDigit(2);
                        else if (keyCode == KeyEvent.KEYCODE_3)
                            teletextView.enterDigit(3);
                        else if (keyCode == KeyEvent.KEYCODE_4)
                            teletextView.enterDigit(4);
                        else if (keyCode == KeyEvent.KEYCODE_5)
                            teletextView.enterDigit(5);
                        else if (keyCode == KeyEvent.KEYCODE_6)
                            teletextView.enterDigit(6);
                        else if (keyCode == KeyEvent.KEYCODE_7)
                            teletextView.enterDigit(7);
                        else if (keyCode == KeyEvent.KEYCODE_8)
                            teletextView.enterDigit(8);
                        else if (keyCode == KeyEvent.KEYCODE_9)
                            teletextView.enterDigit(9);
                        else if (keyCode == KeyEvent.KEYCODE_0)
                            teletextView.enterDigit(0);
                        if (keyCode == KeyEvent.KEYCODE_PROG_BLUE)
                            teletextView.showPage(400, true, true);
                        else if (keyCode == KeyEvent.KEYCODE_PROG_RED)
                            teletextView.showPage(200, true, true);
                        else if (keyCode == KeyEvent.KEYCODE_PROG_GREEN)
                            teletextView.showPage(300, true, true);
                        else if (keyCode == KeyEvent.KEYCODE_PROG_YELLOW)
                            teletextView.showPage(500, true, true);
                    }
                }
                // Every key press is consumed while teletext is visible, so nothing reaches the
                // player controls.
                return true;
            }
            if (seekBarActive || isSeekable() && isLiveStream()) {
                handleIntermediateKey(event.getKeyCode());
                return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP && PlayerActivity.isBackKey(event.getKeyCode())) {
            keyHeld = false;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The value from getScreenHeight is kept on the first call and never read again, so later
     * changes are not seen.
     */
    public final int getVideoWidth() {
        if (cachedWidth == null) this.cachedWidth = getScreenHeight();
        return this.cachedWidth;
    }

    /**
     * The first digit after the entry was hidden starts a new number. Once four digits are shown,
     * a fifth key hides the entry and appends nothing. Each key cancels and restarts
     * ChannelNumberTask, so the timeout counts from the last digit. Pressing 1 then 2 shows "12".
     */
    public final void handleChannelDigit(int keyCode) {
        if (!channelNumberVisible)
            channelNumberText = "";
        else if (channelNumberText.length() >= 4) {
            hideChannelNumber();
            return;
        }
        AppUtils.log("ChannelNumbervisible true", false, false, false);
        channelNumberVisible = true;
        channelNumberText += toChannelDigit(keyCode);
        ((TextView) findViewById(R.id.textViewChannelNumber)).setText(channelNumberText);
        findViewById(R.id.layoutChannelNumber).setVisibility(View.VISIBLE);
        if (channelNumberTask != null)
            channelNumberTask.cancel(true);
        channelNumberTask = new ChannelNumberTask((TVVideoActivity) this);
        channelNumberTask.executeOnExecutor(MediaPlayerBase.newTaskExecutor(1, TimeUnit.MINUTES));
    }

    /**
     * Central key handler for the overlay. A back key resets the overlay and returns at once,
     * without touching progress. A select key activates the focused element inside a try block that
     * logs any failure. The D-pad moves the focus or steps through the lists. Media keys play,
     * pause or seek. Digit keys are passed on to handleSeekKey.
     */
    public final void handleIntermediateKey(int keyCode) {
        AppUtils.log("handleIntermediateButtonClick KeyCode: " + keyCode + "/" + menuMode + "/" + menuSelection, false, false, false);
        if (PlayerActivity.isBackKey(keyCode)) {
            resetTeletext();
            return;
        }
        // Any key other than back keeps the monitor task alive, or refreshes cachedPosition if
        // one is running.
        startProgressUpdates();
        if (PlayerActivity.isSelectKey(keyCode)) {
            try {
                // In the audio list, only the row on screen is checked, but the track comes from
                // the full list at menuSelection. With offset 3 and selection 5, row 2 is checked
                // and track 5 is selected.
                if (menuMode == 0) {
                    for (final RadioButton rb : (ArrayList<RadioButton>) audioTrackButtons)
                        rb.setChecked(false);
                    int i = Math.max(menuSelection - audioScrollOffset, 0);
                    ((RadioButton) audioTrackButtons.get(i)).setChecked(true);
                    AppUtils.log("Setting audio track: Current: " + player.getSelectedAudioId(), false, false, false);
                    i = Math.max(menuSelection, 0);
                    selectedAudioTrack = player.getAudioTracks().get(i).modeId;
                    boolean result = player.selectAudioTrack(selectedAudioTrack);
                    AppUtils.log("Setting audio track: " + selectedAudioTrack + " Current: " + player.getSelectedAudioId() + " Result: " + result, false, false, false);
                    updateProgressDisplay();
                } else if (menuMode == 2) {
                    // The subtitle list works the same way, and the id goes through
                    // setSubtitleTrack, so secondary-player ids of -100000 or lower are handled
                    // too.
                    for (final RadioButton rb : (ArrayList<RadioButton>) subtitleButtons)
                        rb.setChecked(false);
                    int i = Math.max(menuSelection - subtitleScrollOffset, 0);
                    ((RadioButton) subtitleButtons.get(i)).setChecked(true);
                    AppUtils.log("Setting subtitle track: Current: " + player.getSelectedSubtitleId() + " New: " + player.getSubtitleTracks().get(menuSelection).modeId, false, false, false);
                    i = Math.max(menuSelection, 0);
                    selectedSubtitleTrack = player.getSubtitleTracks().get(i).modeId;
                    setSubtitleTrack(selectedSubtitleTrack);
                    updateProgressDisplay();
                } else if (focusedButtonId == R.id.imageButtonIntermediateButton2) {
                    resetTeletext();
                    openChannelList();
                } else if (focusedButtonId == R.id.imageButtonPiP && isPipAvailable()) {
                    resetTeletext();
                    if (pipPlayer != null)
                        stopPip();
                    else {
                        openPipChannelList();
                    }
                } else if (focusedButtonId == R.id.imageButtonPiP && isPaused()) {
                    startPip();
                } else if (focusedButtonId == R.id.imageButtonIntermediateButton1) {
                    toggleMute();
                } else if (focusedButtonId == R.id.imageButtonPlay || focusedButtonId == R.id.imageButtonPause) {
                    togglePlayPause();
                    refreshButtonStates(false, false);
                    // For a live event the overlay stays up after play or pause; for anything else
                    // it is reset.
                    if (!isLiveEvent)
                        resetTeletext();
                } else if (focusedButtonId == R.id.imageButtonMoviePosStart) {
                    // Jumps to position 0.0 of the current duration, the start of the recording.
                    player.restorePosition(duration, 0.0F);
                } else if (focusedButtonId == R.id.imageButtonMoviePosMinus10) {
                    // Both position buttons pass ±600 together with the timeshift state and
                    // getDuration, so seekAt can treat timeshift differently.
                    player.seekAt(-600, isTimeshiftPlayback(), getDuration());
                } else if (focusedButtonId == R.id.imageButtonMoviePosPlus10) {
                    player.seekAt(600, isTimeshiftPlayback(), getDuration());
                } else if (focusedButtonId == -1 && bookmarkIndex != -1) {
                    Long position = (Long) bookmarkPositions.get(bookmarkIndex);
                    player.seekToSeconds((int) (position / 90000.0D));
                } else if (focusedButtonId == R.id.seekBar) {
                    // The first activation of a seek bar that is not active opens the bottom bar
                    // and moves focus to the default button. Later activations toggle playback.
                    if (!seekBarActive && (player == null || player.isPlaying())) {
                        showBottomBar();
                        focusedButtonId = getDefaultFocusId();
                        refreshButtonStates(false, false);
                    } else {
                        togglePlayPause();
                    }
                } else if (focusedButtonId == R.id.imageButtonPiPSwap && isPipAvailable()) {
                    resetTeletext();
                    if (pipPlayer != null) {
                        swapPipVideos();
                    } else if (isPaused()) {
                        startPip();
                    }
                } else if (focusedButtonId == R.id.imageButtonTeletext && isBuffering()) {
                    setupTeletext();
                } else if (focusedButtonId == R.id.imageButtonHbbTV && isHbbTvAvailable()) {
                    ((TVVideoActivity) this).showHbbtvPage(TVVideoActivity.currentChannel);
                } else if (focusedButtonId == R.id.imageButtonPiPChannels && isPipAvailable()) {
                    resetTeletext();
                    openPipChannelList();
                }
            } catch (Exception e) {
                AppUtils.logError("Exception in handleIntermediateButtonClick", e);
            }
            return;
        }
        // These two drawables go to flashButton and showVolumeBar as the immediate background and
        // the background to fade to.
        Drawable originalBackgroundSelected = getResources().getDrawable(R.drawable.buttonround_selected);
        Drawable originalBackgroundTrans = getResources().getDrawable(R.drawable.buttonround_trans);
        // Left moves from +10 to -10 to Start. From the first bookmark it goes back to +10 and
        // drops the bookmark index.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (focusedButtonId == R.id.imageButtonMoviePosMinus10) {
            	focusedButtonId = R.id.imageButtonMoviePosStart;
                refreshButtonStates(false, false);
            }
            else if (focusedButtonId == R.id.imageButtonMoviePosPlus10) {
                focusedButtonId = R.id.imageButtonMoviePosMinus10;
                refreshButtonStates(false, false);
            }
            else if (focusedButtonId == -1) {
                if (bookmarkIndex - 1 >= 0) {
                    focusedButtonId = -1;
                    bookmarkIndex = bookmarkIndex - 1;
                } else {
                    focusedButtonId = R.id.imageButtonMoviePosPlus10;
                    bookmarkIndex = -1;
                }
                refreshButtonStates(false, false);
            }
            else if (menuMode == 1 && focusedButtonId == R.id.seekBar) {
                // On the seek bar, or on Play of a seekable stream, left seeks back by
                // getSeekStep(0) and flashes the rewind button.
                int step = getSeekStep(0) * -1;
                setSeekSteps(step);
                flashButton(originalBackgroundSelected, originalBackgroundTrans, R.id.imageButtonRewind);
            }
            else if (menuMode == 1 && focusedButtonId == R.id.imageButtonPlay && isSeekable()) {
                int step = getSeekStep(0) * -1;
                setSeekSteps(step);
                flashButton(originalBackgroundSelected, originalBackgroundTrans, R.id.imageButtonRewind);
            }
            else if (menuMode == 1 && focusedButtonId == R.id.imageButtonIntermediateButton1) {
                // Lowers the volume by 10, stopping at 0; 10 becomes 0 and 0 stays 0. The same
                // press also redraws the volume bar.
                if (volumeLevel > 0)
                    volumeLevel -= 10;
                setMediaVolume(volumeLevel);
                showVolumeBar(originalBackgroundSelected, originalBackgroundTrans, R.id.imageButtonIntermediateButtonVolMin);
            }
            else if (menuMode == 1 && focusedButtonId == R.id.imageButtonPiP && pipPlayer != null && isPipAvailable()) {
                focusedButtonId = R.id.imageButtonPiPChannels;
                refreshButtonStates(false, false);
            }
            else if (menuMode == 1 && focusedButtonId == R.id.imageButtonPiPSwap && isPipAvailable()) {
                focusedButtonId = R.id.imageButtonPiP;
                refreshButtonStates(false, false);
            }
            else if (focusedButtonId != R.id.imageButtonMoviePosStart){
                if (menuMode == 1 && audioTrackButtons.size() > 0) {
                    menuMode = 0;
                    menuSelection = 0;
                    audioScrollOffset = 0;
					showEventInfoLeft = false;
                    showIntermediateMenu();
                    refreshButtonStates(true, false);
                }
                else if (menuMode == 2) {
                    menuMode = 1;
                    menuSelection = 0;
                    showIntermediateMenu();
                    refreshButtonStates(false, true);
                }
			}
            // Left and right return here, so only the other keys reach the digit seeking in
            // handleSeekKey.
            return;
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (focusedButtonId == R.id.imageButtonMoviePosStart) {
            	focusedButtonId = R.id.imageButtonMoviePosMinus10;
                refreshButtonStates(false, false);
            }
            else if (focusedButtonId == R.id.imageButtonMoviePosMinus10) {
                focusedButtonId = R.id.imageButtonMoviePosPlus10;
                refreshButtonStates(false, false);
            }
            else if (focusedButtonId == R.id.imageButtonMoviePosPlus10) {
                // Right from +10 moves into the bookmark row when there is at least one bookmark.
                // From the last bookmark, right stays where it is.
                if (bookmarkButtons.size() > 0) {
                    focusedButtonId = -1;
                    bookmarkIndex = 0;
                }
                refreshButtonStates(false, false);
            }
            else if (focusedButtonId == -1) {
                if (bookmarkButtons.size() > bookmarkIndex + 1) {
                    focusedButtonId = -1;
                    bookmarkIndex = bookmarkIndex + 1;
                }
                refreshButtonStates(false, false);
            }
            else if (menuMode == 1 && focusedButtonId == R.id.seekBar) {
                int step = getSeekStep(0);
                setSeekSteps(step);
                flashButton(originalBackgroundSelected, originalBackgroundTrans, R.id.imageButtonForward);
            }
            else if (menuMode == 1 && focusedButtonId == R.id.imageButtonPlay && isSeekable()) {
                int step = getSeekStep(0);
                setSeekSteps(step);
                flashButton(originalBackgroundSelected, originalBackgroundTrans, R.id.imageButtonForward);
            }
            else if (menuMode == 1 && focusedButtonId == R.id.imageButtonIntermediateButton1) {
                // Raises the volume by 10 up to 100; 100 stays 100.
                if (volumeLevel < 100)
                    volumeLevel += 10;
                setMediaVolume(volumeLevel);
                showVolumeBar(originalBackgroundSelected, originalBackgroundTrans, R.id.imageButtonIntermediateButtonVolMax);
            }
            else if (menuMode == 1 && focusedButtonId == R.id.imageButtonPiP && (pipPlayer != null || isPaused()) && isPipAvailable()) {
                focusedButtonId = R.id.imageButtonPiPSwap;
                refreshButtonStates(false, false);
            }
            else if (menuMode == 1 && focusedButtonId == R.id.imageButtonPiPChannels && isPipAvailable()) {
                focusedButtonId = R.id.imageButtonPiP;
                refreshButtonStates(false, false);
            }
            else if (menuMode == 1 && subtitleButtons.size() > 0) {
                menuMode = 2;
                menuSelection = 0;
                subtitleScrollOffset = 0;
				showEventInfoRight = false;
                showIntermediateMenu();
                refreshButtonStates(false, true);
            }
            else if (menuMode == 0) {
                menuMode = 1;
                menuSelection = 0;
                showIntermediateMenu();
                refreshButtonStates(true, false);
            }
            return;
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Up in a list moves the selection back by one and makes it the new top of the window.
            // showIntermediateMenu then clamps the offset: with six or fewer tracks it becomes 0,
            // so the window does not scroll.
            if (menuMode == 0) {
                if (menuSelection > 0) {
                    menuSelection--;
					audioScrollOffset = menuSelection;
                    showIntermediateMenu();
                    refreshButtonStates(true, false);
                }
            } else if (menuMode == 2) {
                if (menuSelection > 0) {
                    menuSelection--;
					subtitleScrollOffset = menuSelection;
                    showIntermediateMenu();
                    refreshButtonStates(false, true);
                }
				
            } else if (focusedButtonId == R.id.imageButtonIntermediateButton2) {
                focusedButtonId = R.id.imageButtonIntermediateButton1;
                refreshButtonStates(false, false);
            } else if (focusedButtonId == R.id.imageButtonPiP && (isPipAvailable() || isPaused())) {
                if (isSeekable() || arePlaybackControlsShown())
                    focusedButtonId = R.id.imageButtonPlay;
                else {
                    focusedButtonId = R.id.imageButtonIntermediateButton2;
                }
                refreshButtonStates(false, false);
            } else if (focusedButtonId == R.id.imageButtonTeletext && isBuffering()) {
                if (isPipAvailable() || isPaused()) {
                    focusedButtonId = R.id.imageButtonPiP;
                }
                else if (isSeekable() || arePlaybackControlsShown())
                    focusedButtonId = R.id.imageButtonPlay;
                else {
                    focusedButtonId = R.id.imageButtonIntermediateButton2;
                }
                refreshButtonStates(false, false);
            } else if (focusedButtonId == R.id.imageButtonHbbTV && isHbbTvAvailable()) {
                if (isBuffering())
                    focusedButtonId = R.id.imageButtonTeletext;
                else if (isPipAvailable() || isPaused()) {
                    focusedButtonId = R.id.imageButtonPiP;
                }
                else if (isSeekable() || arePlaybackControlsShown())
                    focusedButtonId = R.id.imageButtonPlay;
                else {
                    focusedButtonId = R.id.imageButtonIntermediateButton2;
                }
                refreshButtonStates(false, false);
            } else if (focusedButtonId == R.id.imageButtonPlay) {
                focusedButtonId = R.id.imageButtonIntermediateButton2;
                refreshButtonStates(false, false);
            } else if ((focusedButtonId == R.id.imageButtonMoviePosStart || focusedButtonId == R.id.imageButtonMoviePosMinus10 || focusedButtonId == R.id.imageButtonMoviePosPlus10) && seekBarActive) {
                // Up from the position buttons goes to the first available of HbbTV, teletext,
                // PiP, Play (if seekable) and the channel list button, and returns to mode 1.
                focusedButtonId = isHbbTvAvailable() ? R.id.imageButtonHbbTV : isBuffering() ? R.id.imageButtonTeletext : (isPipAvailable() || isPaused()) ? R.id.imageButtonPiP : isSeekable() ? R.id.imageButtonPlay : R.id.imageButtonIntermediateButton2;
                menuMode = 1;
                refreshButtonStates(false, false);
            } else if (focusedButtonId == R.id.seekBar) {
				focusedButtonId = R.id.imageButtonMoviePosStart;
                refreshButtonStates(false, false);
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (menuMode == 0) {
                // Down is limited by the end of the visible window and by the track count. With 9
                // tracks, the offset clamps to 3 once the selection passes 3. The selection can
                // reach 8, which shows tracks 3 to 8 and highlights row 5, and stops there.
                if (menuSelection < (audioTrackButtons.size() - 1 + audioScrollOffset) && menuSelection < player.getAudioTracks().size()) {
                    menuSelection++;
                    audioScrollOffset = menuSelection;
                    showIntermediateMenu();
                    refreshButtonStates(true, false);
                }
            }
            else if (menuMode == 2) {
                if (menuSelection < (subtitleButtons.size() - 1 + subtitleScrollOffset) && menuSelection < player.getSubtitleTracks().size()) {
                    menuSelection++;
                    subtitleScrollOffset = menuSelection;
                    showIntermediateMenu();
                    refreshButtonStates(false, true);
                }
            }
			else if (focusedButtonId == R.id.imageButtonIntermediateButton1) {
                focusedButtonId = R.id.imageButtonIntermediateButton2;
                refreshButtonStates(false, false);
            }
            else if (focusedButtonId == R.id.imageButtonIntermediateButton2) {
                // Down from the channel list button goes to the first that applies: Play, PiP,
                // teletext, HbbTV, then the position row. If none applies, focus stays.
                if (isSeekable() || arePlaybackControlsShown()) focusedButtonId = R.id.imageButtonPlay;
                else if (isPipAvailable() || isPaused()) focusedButtonId = R.id.imageButtonPiP;
                else if (isBuffering()) focusedButtonId = R.id.imageButtonTeletext;
                else if (isHbbTvAvailable()) focusedButtonId = R.id.imageButtonHbbTV;
                else if (isSeekable() || isTimeshiftPlayback()) focusedButtonId = R.id.imageButtonMoviePosStart;
                refreshButtonStates(false, false);
            }
            else if (focusedButtonId == R.id.imageButtonPlay) {
                if (isPipAvailable() || isPaused()) focusedButtonId = R.id.imageButtonPiP;
                else if (isSeekable() || isTimeshiftPlayback()) focusedButtonId = R.id.imageButtonMoviePosStart;
                else if (isBuffering()) focusedButtonId = R.id.imageButtonTeletext;
                else if (isHbbTvAvailable()) focusedButtonId = R.id.imageButtonHbbTV;
                refreshButtonStates(false, false);
            }
            else if (focusedButtonId == R.id.imageButtonRecordDirect && (isSeekable() || isTimeshiftPlayback()) && (isPipAvailable() || isPaused())) {
                focusedButtonId = R.id.imageButtonMoviePosStart;
                refreshButtonStates(false, false);
            }
            else if (focusedButtonId == R.id.imageButtonTeletext && isHbbTvAvailable()) {
                focusedButtonId = R.id.imageButtonHbbTV;
                refreshButtonStates(false, false);
            }
            else if (focusedButtonId == R.id.imageButtonTeletext && isSeekable()) {
                focusedButtonId = R.id.imageButtonMoviePosStart;
                refreshButtonStates(false, false);
            }
            else if (focusedButtonId == R.id.imageButtonRecordDirect && isHbbTvAvailable()) {
                focusedButtonId = R.id.imageButtonHbbTV;
                refreshButtonStates(false, false);
            }
            else if (focusedButtonId == R.id.imageButtonPiP) {
                if (isBuffering()) {
                    focusedButtonId = R.id.imageButtonTeletext;
                }
                else if (isHbbTvAvailable()) {
                    focusedButtonId = R.id.imageButtonHbbTV;
                }
                else if ((isSeekable() || isTimeshiftPlayback()) && (isPipAvailable() || isPaused())) {
                    focusedButtonId = R.id.imageButtonMoviePosStart;
                }
                refreshButtonStates(false, false);
            }
            else if (focusedButtonId == R.id.imageButtonMoviePosStart || focusedButtonId == R.id.imageButtonMoviePosMinus10 || focusedButtonId == R.id.imageButtonMoviePosPlus10) {
                focusedButtonId = R.id.seekBar;
				bookmarkIndex = -1;
                refreshButtonStates(false, false);
            }
            else if (focusedButtonId == -1 && isSeekable() && bookmarkIndex >= 0) {
                focusedButtonId = R.id.seekBar;
                bookmarkIndex = -1;
                refreshButtonStates(false, false);
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
            // Play, pause, play-pause and gamepad Y all toggle. Fast-forward and rewind seek by
            // getSeekStep(0) in their direction.
            togglePlayPause();
        }
        else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            int step = getSeekStep(0);
            setSeekSteps(step);
        }
        else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
            int step = getSeekStep(0) * -1;
            setSeekSteps(step);
        }
        // Reached by every key except select, back, left and right. handleSeekKey acts only on
        // digit keys.
        handleSeekKey(keyCode);
    }

    /**
     * Keys 1, 4 and 7 seek back, and 3, 6 and 9 seek forward, by getSeekStep level 1, 2 or 3.
     * These six keys return true even when nothing moved because there is no player or the stream
     * is not seekable. Every other key returns false. handleIntermediateKey ignores the result.
     */
    public final boolean handleSeekKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_3) {
            if (player != null && isSeekable()) {
                int step = getSeekStep(1);
                setSeekSteps(step);
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_6) {
            if (player != null && isSeekable()) {
                int step = getSeekStep(2);
                setSeekSteps(step);
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_9) {
            if (player != null && isSeekable()) {
                int step = getSeekStep(3);
                setSeekSteps(step);
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_1) {
            if (player != null && isSeekable()) {
                int step = getSeekStep(1) * -1;
                setSeekSteps(step);
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_4) {
            if (player != null && isSeekable()) {
                int step = getSeekStep(2) * -1;
                setSeekSteps(step);
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_7) {
            if (player != null && isSeekable()) {
                int step = getSeekStep(3) * -1;
                setSeekSteps(step);
            }
            return true;
        }
        return false;
    }

    /**
     * Does nothing when the entry is not shown. The typed text is kept until the next first digit
     * clears it.
     */
    public final void hideChannelNumber() {
        if (channelNumberVisible) {
            findViewById(R.id.layoutChannelNumber).setVisibility(View.GONE);
            if (channelNumberTask != null)
                channelNumberTask.cancel(true);
            channelNumberVisible = false;
        }
    }

    public final void hideSettings() {
        findViewById(R.id.settingsLayout).setVisibility(View.GONE);
        settingsVisible = false;
        settingsAlternate = false;
    }

    /**
     * Cancels pending TeletextStore work, detaches the teletext view from mainLayout, hides the
     * button bar and number table if the layout has them, and closes the side menu. On small
     * screens, closing the side menu still changes teletextView, so the field must be non-null.
     */
    public final void hideTeletext() {
        TeletextStore.cancelAll(this);
        if (teletextView != null)
            ((RelativeLayout) findViewById(R.id.mainLayout)).removeView(teletextView);
        if (findViewById(R.id.buttonBarLayoutTeletext) != null) {
            findViewById(R.id.buttonBarLayoutTeletext).setVisibility(View.GONE);
            findViewById(R.id.tableLayoutTeletextNumbers).setVisibility(View.GONE);
        }
        teletextVisible = false;
        setTeletextVisible2(false);
    }

    /**
     * Seekable and timeshift playback start the focus on Play; everything else starts on the
     * channel list button.
     */
    public final int getDefaultFocusId() {
        return (isSeekable() || isTimeshiftPlayback()) ? R.id.imageButtonPlay : R.id.imageButtonIntermediateButton2;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        int layoutId = R.layout.activity_video_tv;
        // Widths below 1800 use the 720 layout, except when the activity is created already in
        // picture-in-picture. setContentView must run before any findViewById below.
        if (getVideoWidth() < 1800 && !PlayerActivity.inPictureInPicture) {
            layoutId = R.layout.activity_video_tv_720;
            AppUtils.log("Using 720p layout because of width " + getVideoWidth(), false, false, false);
        }
        setContentView(layoutId);
        findViewById(R.id.intermediateMenu).setVisibility(View.GONE);
        findViewById(R.id.intermediateMenu).getVisibility();
        // The workaround flag is read only when the intent has extras. When it is true,
        // workaroundApplied is set as well.
        if (getIntent() != null && getIntent().getExtras() != null) {
            workaroundActive = getIntent().getBooleanExtra("WORKAROUND_ACTIVE", false);
            if (workaroundActive)
                workaroundApplied = true;
            AppUtils.log("Workaround active: " + workaroundActive, false, false, false);
        }
        final PlayerViews playerSet = getCurrentStream();
        initPlayer(playerSet);
    }

    /**
     * Stops everything this activity owns before super.onDestroy. An Exo main player is hidden
     * through a HideLayoutsRunnable on the UI thread, and other players are stopped directly. A
     * VlcPlayer in PiP is stopped directly, and other PiP players go through the runnable. The
     * secondary subtitle player is stopped and its pending id cleared.
     */
    @Override
    public void onDestroy() {
        setTeletextVisible(true);
        if (progressTask != null)
            progressTask.cancel(true);
        if (player != null) {
            if (player instanceof ExoMediaPlayer)
                runOnUiThread(new HideLayoutsRunnable(this, 0));
            else
                player.stopMedia(true, false, true);
        }
        if (pipPlayer != null) {
            if (pipPlayer instanceof VlcPlayer)
                pipPlayer.stopMedia(true, true, true);
            else
                runOnUiThread(new HideLayoutsRunnable(this, 1));
            pipPlayer = null;
        }
        if (exoBackend != null) {
            exoBackend.stopMedia(true, false, true);
            exoBackend = null;
            pendingSubtitleTrack = -1;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Cancels the monitor task so it does not keep updating a paused overlay, and records when
        // the pause happened.
        if (progressTask != null)
            progressTask.cancel(true);
        pausedAt = System.currentTimeMillis();
        super.onPause();
    }

    @Override
    public final void onPictureInPictureModeChanged(boolean p, Configuration cfg) {
        super.onPictureInPictureModeChanged(p, cfg);
        // Leaving picture-in-picture clears seekBarActive, so keys stop going to the menu until
        // showBottomBar runs again.
        if (!p)
            seekBarActive = false;
    }

    @Override
    public final void onPictureInPictureUiStateChanged(PictureInPictureUiState cfg) {
        super.onPictureInPictureUiStateChanged(cfg);
        Objects.toString(cfg);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pausedAt != -1) {
            pausedAt = -1;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Unless an external player or a settings screen was opened (the dialogs here set
        // settingsOpened), stopping the activity stops every player and finishes it. player must
        // be non-null here.
        if (!TVVideoActivity.externalPlayerLaunched && !TVVideoActivity.settingsOpened) {
            player.stopMedia(false, false, false);
            if (pipPlayer != null) {
                if (pipPlayer instanceof VlcPlayer) {
                    pipPlayer.stopMedia(true, true, true);
                    findViewById(R.id.player_surface_vlc_pip).setVisibility(View.GONE);
                } else {
                    pipPlayer.stopMedia(true, false, true);
                }
                pipPlayer = null;
            }
            if (exoBackend != null) {
                exoBackend.stopMedia(true, false, true);
                exoBackend = null;
                pendingSubtitleTrack = -1;
            }
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch point becomes a 1-based row and column from the
        // borders and cell sizes: with y 130, borderTop 10 and rowHeight 20, the row is 120 / 20 +
        // 1 = 7.
        if (event.getAction() == MotionEvent.ACTION_DOWN && teletextVisible) {
            TeletextView teletextView = this.teletextView;
            float xPos = event.getX();
            float yPos = event.getY();
            String str = "Teletext: Click " + xPos + "/" + yPos;
            teletextView.logSettings.logInfo(str);
            int row = ((int) ((yPos - teletextView.borderTop) / teletextView.rowHeight)) + 1;
            int character = ((int) ((xPos - teletextView.borderLeft) / teletextView.charOffset)) + 1;
            teletextView.logSettings.logInfo("Teletext: Click Row " + row + "/ Char: " + character);
            Integer pageNumber = null;
            // Row 1 resets the logger. On other rows, the first link marker on that row within
            // three columns of the touch is loaded. In a marker, first is the page, second the
            // column and third the row. "not found" is logged after each list that has no match.
            if (row != 1) {
                loop0: for (List list : teletextView.pageLinks.values()) {
                    for (Triplet marker : (List<Triplet>) list) {
                        if (marker.third == row) {
                            String str2 = "Teletext: PageLink Row found. " + marker.third + " -> Link. " + marker.second + " Searching for: " + character;
                            teletextView.logSettings.logInfo(str2);
                            int distance = marker.second - character;
                            if (distance >= -3 && distance <= 3) {
                                pageNumber = marker.first;
                                break loop0;
                            }
                        }
                    }
                    teletextView.logSettings.logInfo("Teletext: PageLink not found");
                }
                if (pageNumber != null) {
                    teletextView.showPage(pageNumber, true, true);
                }
            } else {
                hideTeletext();
            }
        }
        return super.onTouchEvent(event);
    }

    public final boolean isSettingsVisible() {
        return findViewById(R.id.settingsLayout).getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing unless both players exist and the stream is seekable. It resumes the secondary
     * player if it is stopped, then moves it to the main player's position so the subtitles match
     * the video.
     */
    public final void syncSecondaryPlayer() {
        if (exoBackend != null && player != null && isSeekable()) {
            player.getPosition();
            if (!exoBackend.isPlaying()) {
                exoBackend.play();
            }
			
            exoBackend.restorePosition(duration, player.getPosition());
        }
    }

    /**
     * Any non-zero level goes to 0, and 0 goes back to 100, so an earlier level such as 70 is not
     * restored. The buttons are redrawn before the volume is applied.
     */
    public final void toggleMute() {
        if (volumeLevel > 0)
            volumeLevel = 0;
        else if (volumeLevel == 0)
            volumeLevel = 100;
        refreshButtonStates(false, false);
        setMediaVolume(volumeLevel);
    }

    @Override
    public final void resetTeletext() {
        // Posted with runOnUiThread, so it can be called from any thread.
        runOnUiThread(new HideLayoutsRunnable(this, 2));
    }

    /**
     * Computes the values for the progress bar, seek bar and time labels in one of three modes,
     * then builds the stream details line and, once, the bookmark buttons. Timeshift uses
     * milliseconds since the timeshift start. Seekable playback uses player values. A live event
     * uses seconds since startTime over the event length: for a 20:00 to 21:00 event at 20:15, the
     * max is 3600 and the progress 900.
     */
    public final void updateProgressDisplay() {
        int curTime;
        int totalTime;
		TextView textViewTitle = ((TextView) findViewById(R.id.textViewTime));
        SeekBar seekBar;
        if (textViewTitle != null) {
            textViewTitle.setText(Database.getDayMonthFormat().format(new Date()));
        }
        ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        if (isTimeshiftPlayback()) {
            totalTime = (int) (StringUtils.nowMillis() - TimeshiftManager.getInstance(this).getStartTime());
            long timeOffset = player != null ? player.getCurrentTime() * 1000 + TimeshiftManager.getInstance(this).startTime : 0;
            curTime = (int) timeOffset;
            findViewById(R.id.bottomLayoutSeekbar).setVisibility(View.VISIBLE);
        } else if (isSeekable()) {
            totalTime = (int) (getPlaybackTimeoutMs() / 1000L);
            curTime = player.getCurrentTime();
            // Without a current time, the seek bar switches to percent. A position of 0.25 gives a
            // progress of 25 out of 100.
            if (player != null && player.getCurrentTime() <= 0L) {
                curTime = (int) (player.getPosition() * 100);
                totalTime = 100;
            }
            pb.setVisibility(View.GONE);
            seekBar.setVisibility(View.VISIBLE);
            findViewById(R.id.bottomLayoutSeekbar).setVisibility(View.VISIBLE);
        } else {
            totalTime = 0;
            curTime = 0;
            pb.setVisibility(View.VISIBLE);
            // Without both event times, the bars are left at zero and the seek row is hidden.
            if (startTime != null && endTime != null) {
                totalTime = (int) ((endTime.getTime() - startTime.getTime()) / 1000);
                curTime = (int) ((StringUtils.nowMillis() - startTime.getTime()) / 1000);
                findViewById(R.id.bottomLayoutSeekbar).setVisibility(totalTime != 0 ? View.VISIBLE : View.GONE);
            } else {
                findViewById(R.id.bottomLayoutSeekbar).setVisibility(View.GONE);
            }
        }
        pb.setMax(totalTime);
        pb.setProgress(curTime);
        seekBar.setMax(totalTime);
        seekBar.setProgress(curTime);
        if (isTimeshiftPlayback()) {
            findViewById(R.id.progressBar).getLayoutParams().width = getSeekBarWidth() + 20;
            findViewById(R.id.seekBar).getLayoutParams().width = getSeekBarWidth();
            // Calendar is lenient by default, so a large MILLISECOND value rolls over into hours
            // and minutes: 5,400,000 ms formats as 01:30:00.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, totalTime);
            cal.add(Calendar.SECOND, 0);
            TextView tvRemaining = (TextView) findViewById(R.id.textViewSeekTimeRemaining);
            String remainingTime = DateFormatter.forPattern("HH:mm:ss").format(cal.getTime());
            tvRemaining.setText(remainingTime);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, curTime);
            calendar.add(Calendar.SECOND, 0);
            TextView tvPlayed = (TextView) findViewById(R.id.textViewSeekTimePlayed);
            String playedTime = DateFormatter.forPattern("HH:mm:ss").format(calendar.getTime());
            // Both labels are fixed-width HH:mm:ss, so comparing the strings compares the times. A
            // played time of "01:31:00" against a total of "01:30:00" shows "01:30:00".
            if (playedTime.compareTo(remainingTime) <= 0) {
                tvPlayed.setText(playedTime);
            } else {
                tvPlayed.setText(remainingTime);
            }
        } else if (isSeekable()) {
            findViewById(R.id.progressBar).getLayoutParams().width = getSeekBarWidth() + 20;
            findViewById(R.id.seekBar).getLayoutParams().width = getSeekBarWidth();
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // A missing duration is derived once as currentTime * 60 / 1000, so 90,000 gives 5400.
            // Later calls keep that value.
            if (duration == 0 && player.getCurrentTime() != 0)
                duration = (player.getCurrentTime() * 60 / 1000);
            // The played label is getPlaybackType seconds after midnight, so 3725 shows as
            // 01:02:05.
            calendar.add(Calendar.SECOND, player.getCurrentTime());
            TextView tvPlayed = (TextView) findViewById(R.id.textViewSeekTimePlayed);
            // With no duration known, the played label shows the position as a percentage, clamped
            // to 0 to 100.
            if (duration == 0) {
                int percent = (int) (player.getPosition() * 100);
                if (percent > 100)
                    percent = 100;
                if (percent < 0)
                    percent = 0;
                tvPlayed.setText(percent + "%");
            } else {
                String progressTime;
                if (player != null && !player.isEnded()) {
                    progressTime = DateFormatter.forPattern("HH:mm:ss").format(calendar.getTime());
                    tvPlayed.setText(progressTime);
                } else {
                    tvPlayed.setText("00:00:00");
                }
            }
            Calendar calendar1 = Calendar.getInstance();
            calendar1.set(Calendar.HOUR_OF_DAY, 0);
            calendar1.set(Calendar.MINUTE, 0);
            calendar1.set(Calendar.SECOND, 0);
            calendar1.set(Calendar.MILLISECOND, 0);
            calendar1.add(Calendar.SECOND, (int) (getPlaybackTimeoutMs() / 1000L));
            TextView tvRemaining = (TextView) findViewById(R.id.textViewSeekTimeRemaining);
            // With no duration, the end label reads " 100%" and the progress bar is 260 px wider.
            if (duration == 0) {
                tvRemaining.setText(" 100%");
                findViewById(R.id.progressBar).getLayoutParams().width = getSeekBarWidth() + 20 + 260;
            } else {
                String progressTime = DateFormatter.forPattern("HH:mm:ss").format(calendar1.getTime());
                tvRemaining.setText(progressTime);
            }
        } else {
            // For live events, the labels show the event start and end through the subclass's
            // formatTime. When those times are null, they fall back to the elapsed and remaining
            // minutes counted from midnight.
            findViewById(R.id.progressBar).getLayoutParams().width = getSeekBarWidth() + 110;
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.add(Calendar.MINUTE, curTime / 60);
            TextView tvPlayed = (TextView) findViewById(R.id.textViewSeekTimePlayed);
            if (startTime != null) {
                tvPlayed.setText(formatTime(startTime));
            } else {
                tvPlayed.setText(formatTime(calendar.getTime()));
            }
            Calendar calendar1 = Calendar.getInstance();
            calendar1.set(Calendar.HOUR_OF_DAY, 0);
            calendar1.set(Calendar.MINUTE, 0);
            calendar1.add(Calendar.MINUTE, (totalTime - curTime) / 60);
            if (endTime != null) {
                calendar1.setTime(endTime);
            }
            TextView tvRemaining = (TextView) findViewById(R.id.textViewSeekTimeRemaining);
            tvRemaining.setText(formatTime(calendar1.getTime()));
        }
        // The details line is built in order: an optional "TIMESHIFT " prefix, the app name, the
        // audio label with one fixed word removed, then language, video info, aspect, group and
        // title, each added only when present.
        String detailsText = "";
        if (player != null) {
            String displayText;
            if (isTimeshiftPlayback())
                detailsText = (detailsText + "TIMESHIFT ");
            detailsText = (detailsText + player.getName() + " ");
            displayText = player.getAudioCodec().replace("Vetinari", "").trim();
            detailsText = (detailsText + displayText);
            if (!player.getVideoCodec().isEmpty())
                detailsText = (detailsText + " " + player.getVideoCodec());
            if (!player.getResolution().isEmpty())
                detailsText = detailsText + " " + player.getResolution();
            if (player.aspectMode != 0) {
                String aspectLabel = null;
                detailsText = (detailsText + " (");
                try {
                    // The aspect label is found by matching the mode against aspect_values_id and
                    // taking the entry at the same index in aspect_values. A null context or any
                    // other exception is swallowed, and the raw number is used instead, so a mode
                    // not in the table shows as " (3)".
                    String[] valueIds = player.contextRef.get().getResources().getStringArray(R.array.aspect_values_id);
                    String currentId = String.valueOf(player.aspectMode);
					for (int n = 0; n < valueIds.length; n++) {
						if (valueIds[n].equals(currentId)) {
							aspectLabel = player.contextRef.get().getResources().getStringArray(R.array.aspect_values)[n];
							break;
						}						
					}
                } catch (Exception e) {
                }
                // Fall back to the raw value when no label is found
                if (aspectLabel == null)
                    aspectLabel = String.valueOf(player.aspectMode);
                detailsText = detailsText + aspectLabel + ")";
            }
            if (!player.getStreamInfo().isEmpty())
                detailsText = detailsText + " " + player.getStreamInfo();
            if (!player.getState().isEmpty())
                detailsText = detailsText + " " + player.getState();
        }
        ((TextView) findViewById(R.id.textViewStreamDetails)).setText(detailsText);
        // Bookmark buttons are built only while none exist, so later calls leave them as they are.
        if (getBookmarks() != null && bookmarkButtons.size() == 0) {
            // One button per bookmark, skipping bookmarks too close to the previous one
            int positionRounded = 0;
            double lastPosition = 0;
            for (final Long position : (ArrayList<Long>) getBookmarks()) {
                // Each position is divided by 90000 and then by programId to give a fraction of
                // the bar. With programId 3600, a position of 32,400,000 gives 0.1. lastPosition
                // moves on even for skipped entries, so each bookmark is compared with the one
                // just before it, not with the last one kept. The very first bookmark is never
                // skipped.
                double newPosition = (position / 90000.0D) / player.programId;
                if (lastPosition != 0 && newPosition - lastPosition <= 0.05D) {
                    lastPosition = newPosition;
                    continue;
                }
                lastPosition = newPosition;
                // The margin is 1500 * fraction minus the space already used, and each kept button
                // adds its margin plus 80. For fractions 0.1 and 0.5, the margins are 150 and then
                // 750 - 230 = 520. Entries whose margin is 0 or less are dropped.
                int imageButtonMargin = (int) ((double) 1500 * newPosition - positionRounded);
                if (imageButtonMargin <= 0)
                    continue;
                ImageButton ib = new ImageButton(this);
                ib.setPadding(10, 10, 10, 10);
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                parms.setMargins(imageButtonMargin, 0, 0, 0);
                ib.setLayoutParams(parms);
                ib.setFocusable(true);
                ib.setClickable(true);
                ib.setImageDrawable(getResources().getDrawable(R.drawable.baseline_bookmark_border_white_24dp));
                ib.setBackground(getResources().getDrawable(R.drawable.buttonround_trans));
                positionRounded = positionRounded + imageButtonMargin;
                positionRounded = positionRounded + 80;
                ((LinearLayout) findViewById(R.id.movieBookmarksLayout)).addView(ib);
                bookmarkButtons.add(ib);
                bookmarkPositions.add(position);
            }
        }
    }

    /**
     * Called when the channel list button is activated from the button row.
     */
    public abstract void openChannelList();

    /**
     * Called to choose a channel for a new PiP player or for the PiP channel button.
     */
    public abstract void openPipChannelList();

    public abstract boolean isHbbTvAvailable();

    public abstract boolean arePlaybackControlsShown();

    public abstract boolean isTimeshiftPlayback();

    public abstract boolean isPipAvailable();

    /**
     * Called from the PiP and swap buttons when no PiP player is running and playback is paused.
     */
    public abstract boolean startPip();

    public abstract void setBookmarkIndex(int i);

    /**
     * Formats the start and end labels of live events in updateProgressDisplay.
     */
    public abstract String formatTime(Date date);

    /**
     * Called last by showDelaySettings to fill in the settings panel.
     */
    public abstract void refreshSettings();

    /**
     * Must hold Long positions, because updateProgressDisplay casts each entry to Long. A null
     * result means no bookmark buttons are built.
     */
    public abstract ArrayList getBookmarks();

    /**
     * Seeds new monitor tasks and refreshes cachedPosition.
     */
    public abstract int getPlaybackPosition();

    /**
     * Level 0 is used for D-pad and media-key seeks, and levels 1 to 3 for digit keys. Callers
     * negate the result to seek backwards.
     */
    public abstract int getSeekStep(int i);

    /**
     * Gives the starting check state of the per-channel checkbox in showDelaySettings.
     */
    public abstract boolean isShowEventInfoLeft();

    /**
     * Decides whether the subtitle dialog's per-channel checkbox starts checked.
     */
    public abstract boolean isShowEventInfoRight();

}
