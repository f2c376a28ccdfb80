/*
 * Builds the playback control overlay for TVVideoActivity.currentChannel and reacts to keys while
 * it shows. onCreate registers the fragment in TVVideoActivity.activityRef and fills one
 * PlaybackControlsRow. Its actions differ for recordings (hasFolderPath) and for live channels
 * with or without paused timeshift, and a row of movies or bouquet channels may follow it. The
 * static currentChannel and currentServiceRef of TVVideoActivity feed each step, and the host
 * activity must be a TVVideoActivity. handleKeyEvent consumes keys depending on whether the main
 * screen is active, and updatePlayPauseIcon and postUiUpdate refresh the row after state changes.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.KeyEvent;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ControlButtonPresenterSelector;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.PlaybackControlsRowPresenter;

import app.player.actions.AspectRatioAction;
import app.player.actions.AudioAction;
import app.player.actions.AudioDelayAction;
import app.player.actions.DecoderSettingsAction;
import app.player.actions.EventDetailsAction;
import app.player.actions.NextChannelAction;
import app.player.actions.PreviousChannelAction;
import app.player.actions.RecordAction;
import app.player.actions.SettingsAction;
import app.player.actions.StopAction;
import app.player.actions.SubtitlesAction;
import app.player.actions.TimelineAction;
import app.AppUtils;
import app.connection.AppPreferences;
import app.connection.FragmentNavigator;
import app.connection.TimeshiftManager;
import app.epg.Bouquet;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.player.PlayerActivity;
import app.playback.StopTask;
import app.epg.rows.BouquetRowAdapter;
import app.epg.rows.ChannelIdSet;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.lang.ref.WeakReference;
import java.util.Iterator;

/**
 * Playback overlay with transport controls and an optional row
 * of movies or channels.
 */
public final class VideoPlaybackFragment extends PlaybackControlsFragment {

    public static VideoPlaybackFragment instance;
    
    public ArrayObjectAdapter rowsAdapter;
    /**
     * Created only for recordings or for live channels with timeshift enabled; while it is null,
     * updatePlayPauseIcon leaves the icons alone.
     */
    public PlaybackControlsRow.PlayPauseAction playPauseAction;
    public StopTask transportHelper;

    public int pendingPosition;

    public PlaybackControlsRow controlsRow;

    /**
     * Static, so it outlives any one fragment. When it is set, onCreate shows the pause icon even
     * if the player is neither prepared nor playing.
     */
    public static boolean wasPlaying;

    @SuppressWarnings("deprecation")
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Lets TVVideoActivity reach this fragment without keeping it alive.
        TVVideoActivity.activityRef = new WeakReference<>(this);

        // Switches to background mode 1 and paints the root dark only when the mode changes; the
        // root may not exist yet during onCreate.
        if (1 != backgroundMode) {
            backgroundMode = 1;

            if (rootView != null)
                rootView.setBackground(new ColorDrawable(darkBgColor));
        }

        // Turning fading on schedules the auto-hide only when the fragment is resumed, is in
        // controls state 0 and has no message 1 pending for selfRef, so no second hide is queued.
        if (true != fadeEnabled) {
            fadeEnabled = true;
            WeakReference strongThis = selfRef;

            if (isResumed() && controlsState == 0 && !fadeHandler.hasMessages(1,
                    strongThis))
                scheduleAutoHide();

        }

        // Setup presenter and adapter
        ClassPresenterSelector ps = new ClassPresenterSelector();

        WeakActivityHolder holder = new WeakActivityHolder(
                getVideoActivity());

        PlaybackControlsRowPresenter playbackControlsRowPresenter = new PlaybackControlsRowPresenter(
                holder);
        playbackControlsRowPresenter.setBackgroundColor(AppUtils
                .getInstance(getHostActivity())
                .getAttrColor(R.attr.playback_controls_background));

        playbackControlsRowPresenter
                .setOnActionClickedListener(new PlaybackActionListener(this));

        ps.addClassPresenter(PlaybackControlsRow.class,
                playbackControlsRowPresenter);

        // Position of the current channel in its bouquet, 0 if not found
        int currentId = 0;
        ProgramEvent channel = TVVideoActivity.currentChannel;

        // Example: if the current service is third in the list for currentServiceRef, currentId
        // becomes 2. Recordings and any exception, including one from a null current channel,
        // leave it at 0.
        try {
            if (!channel.hasFolderPath()) {
                Iterator iterator = AppUtils.getInstance(
                        getHostActivity())
                        .getServiceList(TVVideoActivity.currentServiceRef).iterator();

                int index = 0;
                while (iterator.hasNext()) {
                    Service2 s2 = (Service2) iterator.next();
                    if (s2.getServiceRef()
                            .equals(channel.getServiceRef())) {
                        currentId = index;
                        break;
                    }

                    index++;
                }

            }
        } catch (Exception e) {
        }

        // The ListRow presenter receives that position.
        ps.addClassPresenter(ListRow.class, new SelectedRowPresenter(currentId));
        rowsAdapter = new ArrayObjectAdapter(ps);

        // Throws ClassCastException if the host is not a TVVideoActivity.
        TVVideoActivity activity = (TVVideoActivity) getHostActivity();

        // Build row for playback controls
        ProgramEvent event = TVVideoActivity.currentChannel;
        // The controls row is the first adapter item, which updatePlayPauseIcon relies on when it
        // refreshes position 0.
        controlsRow = new PlaybackControlsRow(
                event);
        rowsAdapter.add(controlsRow);

        ControlButtonPresenterSelector presenterSelector = new ControlButtonPresenterSelector();
        ArrayObjectAdapter primaryActionsAdapter = new ArrayObjectAdapter(
                presenterSelector);
        controlsRow.setPrimaryActionsAdapter(primaryActionsAdapter);

        if (event != null) {

            // Recordings get the standard transport actions, with play/pause starting on the pause
            // icon.
            if (event.hasFolderPath()) {

                primaryActionsAdapter.add(new PlaybackControlsRow.SkipPreviousAction(
                        activity));

                primaryActionsAdapter.add(new PlaybackControlsRow.RewindAction(
                        activity));

                playPauseAction = new PlaybackControlsRow.PlayPauseAction(activity);
                playPauseAction
                        .setIcon(getVideoActivity()
                                .getResources().getDrawable(androidx.leanback.R.drawable.lb_ic_pause));
                primaryActionsAdapter.add(playPauseAction);

                primaryActionsAdapter.add(new PlaybackControlsRow.FastForwardAction(
                        activity));

                primaryActionsAdapter.add(new PlaybackControlsRow.SkipNextAction(
                        activity));

                ArrayObjectAdapter secondaryActionsAdapter = new ArrayObjectAdapter(
                        presenterSelector);

                secondaryActionsAdapter.add(new AspectRatioAction(activity));
                secondaryActionsAdapter.add(new EventDetailsAction(activity));

                secondaryActionsAdapter.add(new AudioAction(activity));
                secondaryActionsAdapter.add(new SubtitlesAction(activity));
                // AudioDelayAction is added unless global_player is EXO. A missing preference
                // reads as Internal, so it is added.
                if (!"EXO".equals(AppPreferences.init(getHostActivity())
                        .getStringWithDefault("global_player", "Internal")))
                    secondaryActionsAdapter.add(new AudioDelayAction(activity));

                secondaryActionsAdapter
                        .add(new DecoderSettingsAction(
                                activity));
                secondaryActionsAdapter
                        .add(new SettingsAction(
                                activity));

                controlsRow.setSecondaryActionsAdapter(secondaryActionsAdapter);

            } else {

                // For live channels, when timeshift is active and paused, rewind and fast-forward
                // take the place of previous and next channel.
                primaryActionsAdapter
                        .add(new TimelineAction(
                                activity));


                TimeshiftManager tsMgr = TimeshiftManager
                        .getInstance(activity);
                boolean paused = tsMgr.active && tsMgr.paused;

                if (paused)
                    primaryActionsAdapter.add(new PlaybackControlsRow.RewindAction(activity));
                else
                    primaryActionsAdapter.add(new PreviousChannelAction(activity));

                primaryActionsAdapter.add(new EventDetailsAction(activity));

                if (paused)
                    primaryActionsAdapter.add(new PlaybackControlsRow.FastForwardAction(activity));
                else
                    primaryActionsAdapter.add(new NextChannelAction(activity));

                // Record or stop is offered only for channels that are not linked. A paused
                // timeshift gets stop; otherwise an existing timer gives stop and no timer gives
                // record.
                if (TVVideoActivity.currentChannel == null || !TVVideoActivity.currentChannel.linked) {

                    if (paused)
                        primaryActionsAdapter.add(new StopAction(activity));

                    else {

                        if (AppUtils.getInstance(getHostActivity())
                                .findTimer(TVVideoActivity.currentChannel, false) != null) {

                            primaryActionsAdapter.add(new StopAction(activity));

                        } else
                            primaryActionsAdapter.add(new RecordAction(activity));

                    }
                }

                ArrayObjectAdapter secondaryActionsAdapter = new ArrayObjectAdapter(
                        presenterSelector);

                secondaryActionsAdapter.add(new AspectRatioAction(activity));

                // Audio selection appears only when the player reports at least one audio track.
                if (activity.player.getAudioTracks().size() > 0)
                    secondaryActionsAdapter.add(new AudioAction(activity));

                secondaryActionsAdapter.add(new SubtitlesAction(activity));

                // With timeshift enabled, play/pause goes into the secondary actions.
                if (TimeshiftManager.getInstance(activity)
                        .isEnabled()) {

                    playPauseAction = new PlaybackControlsRow.PlayPauseAction(activity);
                    playPauseAction.setIcon(getVideoActivity().getResources()
                            .getDrawable(androidx.leanback.R.drawable.lb_ic_pause));
                    secondaryActionsAdapter.add(playPauseAction);
                }

                if (!"EXO".equals(AppPreferences.init(getHostActivity())
                        .getStringWithDefault("global_player", "Internal")))
                    secondaryActionsAdapter.add(new AudioDelayAction(activity));

                secondaryActionsAdapter
                        .add(new DecoderSettingsAction(activity));
                secondaryActionsAdapter.add(new SettingsAction(activity));
                
                controlsRow.setSecondaryActionsAdapter(secondaryActionsAdapter);
              
            }

            controlsRow.setImageDrawable(null);

        } else {
            controlsRow.setImageDrawable(null);
        }

        // Shows the pause icon when the player is prepared or playing or wasPlaying is set. This
        // runs before setAdapter, so getAdapter() here is non-null only if an adapter was set
        // earlier.
        updatePlayPauseIcon(getVideoActivity().player
                .isPrepared()
                || getVideoActivity().player
                        .isPlaying()
                || wasPlaying);

        resetAutoHide();

        // Optional row with movies or channels below the controls
        boolean showChannels = AppPreferences.init(getHostActivity())
                .getBoolean2("detail_row", false);

        // detail_row defaults to off, which leaves only the controls row. This if has no braces
        // and governs the whole if/else through the ItemClickListener call, while setAdapter and
        // postUiUpdate run in every case.
        if (TVVideoActivity.currentChannel != null
                && showChannels)

            if (TVVideoActivity.currentChannel
                    .hasFolderPath()) {
                Activity hostActivity = getHostActivity();
                EpgCardPresenter cardPresenter = new EpgCardPresenter(
                        hostActivity);
                HeaderItem header = new HeaderItem(
                        0,
                        getString(R.string.movies));
                // The movies row is built from the current recording's folder, and
                // PlaybackItemClickListener plays the event chosen in it.
                ListRow listRow = new ListRow(
                        header,
                        new ChannelIdSet(
                                cardPresenter,
                                TVVideoActivity.currentChannel.folder,
                                getHostActivity(), false));
                rowsAdapter.add(listRow);
                setOnItemViewClickedListener(new PlaybackItemClickListener(this));
            } else {

                Activity hostActivity = getHostActivity();
                EpgCardPresenter cardPresenter = new EpgCardPresenter(
                        hostActivity);
                ListRow listRow;
                Bouquet selectedBouquet = AppUtils.getInstance(
                        getHostActivity())
                        .getBouquet(TVVideoActivity.currentServiceRef);

                // When no bouquet matches currentServiceRef, no channel row is added, but
                // ItemClickListener is still installed.
                if (selectedBouquet != null) {

                    HeaderItem header = new HeaderItem(
                            0,
                            getString(R.string.pb_channels));

                    listRow = new ListRow(
                            header,
                            new BouquetRowAdapter(
                                    cardPresenter,
                                    selectedBouquet,
                                    getHostActivity(), false, false));

                    rowsAdapter.add(listRow);

                    // Requests the bouquet's now/next events after the row has been added.
                    AppUtils.getInstance(
                            getHostActivity())
                            .requestEventList(selectedBouquet, "EVENTLIST_NOW_NEXT");

                }

                setOnItemViewClickedListener(new ItemClickListener(this));
            }
            

        setAdapter(rowsAdapter);

        postUiUpdate();
    }

    @Override
    public final void onResume() {
        super.onResume();
        getRowsFragment().getVerticalGridView()
                .setOnTouchInterceptListener(touchInterceptor);
        getRowsFragment().getVerticalGridView()
                .setOnKeyInterceptListener(keyInterceptor);
    }

    /**
     * Returns true when the key is consumed; playerActive means the main screen is not active.
     * Select, enter-type and D-pad up/down/center keys show the overlay and are consumed while the
     * player is active, and pass through otherwise. Either way they restart the auto-hide timer.
     */
    public final boolean handleKeyEvent(
            InputEvent event) {

        boolean consumed = true;

        int keyCode = 0;

        if (event instanceof KeyEvent) {
            KeyEvent keyEvent = (KeyEvent) event;
            keyCode = keyEvent.getKeyCode();
        }

        boolean playerActive = !FragmentNavigator.mainScreenActive;

        if (PlayerActivity.isSelectKey(keyCode)) {
            if (playerActive)
                ((TVVideoActivity) getHostActivity())
                        .showOverlay();
            else 
                consumed = false;
            
            resetAutoHide();

        } else if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_ESCAPE
                || keyCode == KeyEvent.KEYCODE_BUTTON_B) {
            // Back-type keys are consumed only while the main screen is active; there they refresh
            // settings and return without touching the auto-hide timer. During playback they pass
            // through.
            if (!playerActive) {
                getVideoActivity().refreshSettings();
                return true;
            }

            consumed = false;

        } else if (keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
                || keyCode == KeyEvent.KEYCODE_BUTTON_A) {
            if (playerActive)
                ((TVVideoActivity) getHostActivity())
                        .showOverlay();
            else 
                consumed = false;

            resetAutoHide();

        } else {
            switch (keyCode) {

                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (playerActive)
                        ((TVVideoActivity) getHostActivity())
                                .showOverlay();
                    else 
                        consumed = false;
                    resetAutoHide();
                    break;

                // Left and right are never consumed, and they restart the timer only while the
                // main screen is active.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (!playerActive)
                        resetAutoHide();
                    consumed = false;
                    break;

                default:
                    consumed = false;
                    break;
            }
        }

        return consumed;
    }

    /**
     * Created with the fragment even though declared after the methods; onResume installs both on
     * the rows grid.
     */
    public final ParentTouchInterceptListener touchInterceptor = new ParentTouchInterceptListener(
            this);

    public final ParentKeyInterceptListener keyInterceptor = new ParentKeyInterceptListener(
            this);

    /**
     * play=true shows the pause icon and false shows the play icon. The method then notifies
     * position 0, the controls row, so it rebinds; nothing is notified while no adapter is set.
     */
    @SuppressWarnings("deprecation")
    public final void updatePlayPauseIcon(
            boolean play) {
        if (playPauseAction != null) {
            if (play)
                playPauseAction.setIcon(getVideoActivity().getResources().getDrawable(androidx.leanback.R.drawable.lb_ic_pause));
            else
                playPauseAction.setIcon(getVideoActivity().getResources().getDrawable(androidx.leanback.R.drawable.lb_ic_play));
        }

        if (getAdapter() != null)
            getAdapter().notifyItemRangeChanged(0, 1);
    }

    public boolean initialized = false;

    /**
     * Posts TaskRunnable code 18 with the current channel to the UI thread. It returns early when
     * there is no video activity or channel, and any exception is ignored.
     */
    public final void postUiUpdate() {
        try {
            if (getVideoActivity() == null)
                return;

            if (TVVideoActivity.currentChannel == null)
                return;

            ProgramEvent event = TVVideoActivity.currentChannel;
            
            getVideoActivity()
            .runOnUiThread(new android.support.v4.media.TaskRunnable(this, event, 18));
        } catch (Exception e) {

        }
    }

}
