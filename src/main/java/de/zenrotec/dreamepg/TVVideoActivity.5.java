package de.zenrotec.dreamepg;

import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

import app.AppUtils;
import app.Clock;
import app.SubtitleRegistry;
import app.connection.AppPreferences;
import app.connection.FragmentNavigator;
import app.connection.HbbtvController;
import app.connection.Refreshable;
import app.connection.TimeshiftManager;
import app.connection.TvVideoActionListener;
import de.zenrotec.dreamepg.leanback.VideoDetailsFragment;
import de.zenrotec.dreamepg.leanback.VideoPlaybackFragment;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import app.epg.Bookmark;
import app.epg.ProgramEvent;
import app.player.DialogHelper;
import player.KeyHelper;
import app.player.PlayerOverlayActivity;
import app.tvstore.TvRecommendations;

public class TVVideoActivity extends PlayerOverlayActivity implements PropertyChangeListener, Refreshable {

    public static boolean activityCreated = false;

    public static WeakReference activityRef = null;

    public boolean activityDestroyed = false;

    public Timer sleepTimer = null;

    public Timer clockTimer = null;

    public boolean sleepTimerActive = false;

    public HbbtvController activeOverlay = null;

    public boolean hbbtvActive = false;

    public WebView hbbtvWebView = null;

    public static final String LOG_TAG;

    public static ProgramEvent currentChannel = null;

    public static ProgramEvent nextEvent = null;

    public boolean pendingZap;

    public final HashMap errorCounts = new HashMap();

    public boolean pipDisabled = false;

    public static String currentServiceRef;

    public static boolean channelChanging = false;

    public DreamTimelineTVView timelineView;

    public boolean bouquetChanging;

    public long keyDownTime = 0;

    public static boolean pipStopRequested;

    public static boolean settingsOpened;

    public int delayIndex = 0;

    public boolean longPressHandled = false;

    public boolean bouquetSwitchPending = false;
    public boolean inputBlocked;
    public static boolean externalPlayerLaunched;

    public static boolean channelSwitchPending = false;

    public boolean userInteracted;

    public Integer lastKeyDown = null;

    public Date lastInteraction = new Date();

    @Override
    public final void onDestroy() {
        activityCreated = false;
        setVideoLocked(false);

        AppUtils.getEpgStore(this).unregisterListener(this);
        channelChanging = false;
        activityDestroyed = true;
        FragmentNavigator.detailsOverlayActive = false;
        FragmentNavigator.getInstance().cachedSource = null;
        activityRef = null;
        FragmentNavigator.getInstance().removeChannelList(this);

        try {
            AppPreferences.init(this).setString("sleeptimer_manual", "");
            if (sleepTimer != null)
                sleepTimer.cancel();

            if (clockTimer != null)
                clockTimer.cancel();
        } catch (Exception e) {
        }
        if (!inputBlocked && !pipStopRequested)
            TimeshiftManager.getInstance(this).stop();

        if (currentChannel != null)
            AppPreferences.init(this).setString("last_channel", currentChannel.getServiceRef());

        activityCreated = false;
        AppUtils.getEpgStore(this).flushState();

        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }

        if (pipStopRequested)
            pipStopRequested = false;
        else {
            TimeshiftManager timeshiftManager = TimeshiftManager.instance;
            if (timeshiftManager != null) {
                timeshiftManager.context = null;
                TimeshiftManager.instance = null;
            }
        }

        SubtitleRegistry.clear();

        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (activeOverlay != null)
                return super.onKeyDown(keyCode, event);

            if (bouquetChanging)
                return false;

            AppUtils.logDebug("KeyDown: " + keyCode, false, false, false);
            userInteracted = true;

            if (settingsOpened) {
                AppUtils.logDebug("KeyDown: settingsOpened" + keyCode, false, false, false);
                return super.onKeyDown(keyCode, event);
            }

            if (seekBarActive || (isLiveStream() && isSeekable())) {
                AppUtils.logDebug("KeyDown: Skipped " + seekBarActive, false, false, false);
                return true;
            }

            if (lastKeyDown == null || lastKeyDown != keyCode) {
                lastKeyDown = keyCode;
                AppUtils.logDebug("Key: lastKeyDown" + lastKeyDown, false, false, false);
            }
            LinearLayout detailsLayout = (LinearLayout) findViewById(R.id.detailsLayout);
            LinearLayout progressBarLayout = (LinearLayout) findViewById(R.id.progressBarLayout);

            TableRow tableRowHelp = (TableRow) findViewById(R.id.tableRowHelp);
            boolean detailsVisible = detailsLayout.getVisibility() == View.VISIBLE;

            if (isSettingsVisible() && player != null) {
                AppUtils.logDebug("KeyDown: SettingsLayoutVisible", false, false, false);

                if (settingsVisible) {
                    if (handleChannelKey(keyCode, currentChannel, true))
                        return false;
                    else if (isSwitchKey(keyCode, currentChannel, true))
                        return false;
                    else if (KeyHelper.isSelectKey(keyCode)) {
                        CheckBox checkboxDefault = (CheckBox) this.findViewById(R.id.checkboxDefault);
                        if (checkboxDefault.hasFocus())
                            checkboxDefault.setChecked(!checkboxDefault.isChecked());
                        CheckBox checkboxChannel = (CheckBox) this.findViewById(R.id.checkboxDefaultChannel);
                        if (checkboxChannel.hasFocus())
                            checkboxChannel.setChecked(!checkboxChannel.isChecked());
                        return false;
                    } else if (KeyHelper.isBackKey(keyCode)) {

                        CheckBox checkboxDefault = (CheckBox) this.findViewById(R.id.checkboxDefault);
                        if (checkboxDefault.isChecked()) {
                            int delay = (int) (player.getDuration() / 1000);
                            AppPreferences.init(this).setInt(delay, "audio_delay_global");
                            checkboxDefault.setChecked(false);
                        }

                        CheckBox checkboxChannel = (CheckBox) this.findViewById(R.id.checkboxDefaultChannel);
                        if (checkboxChannel.isChecked()) {
                            int delay = (int) (player.getDuration() / 1000);
                            this.setVideoTrack(delay);
                            checkboxChannel.setChecked(false);
                        } else
                            this.setVideoTrack(-1);

                        this.hideSettings();
                        this.showProgressBar(true, false, false);
                        return false;
                    } else {
                        int index;
                        if (keyCode == 22)
                            index = findDelayIndex((int) (player.getDuration() / 1000), 1);
                        else if (keyCode == 21)
                            index = findDelayIndex((int) (player.getDuration() / 1000), -1);
                        else
                            index = 0;
                        if (index < 0 || index >= AppUtils.getEpgStore(this).getBouquets().size()) ;
                        else {
                            int newId = getBouquetIdAt(index);
                            player.seekTo(newId * 1000);
                            setAudioDelay(newId * 1000);
                            TextView valueText = (TextView) findViewById(R.id.textViewSettingValue);
                            valueText.setText(newId + " ms");
                        }
                    }
                } else if (settingsAlternate) {
                    float speed = player.getVolume();

                    if (KeyHelper.isBackKey(keyCode) || KeyHelper.isSelectKey(keyCode)) {
                        this.hideSettings();
                        this.showProgressBar(true, false, false);
                        return false;
                    } else {
                        if (keyCode == 22) {
                            if (speed < 1.5f)
                                speed += 0.25;
                            else
                                speed += 0.5;
                        } else if (keyCode == 21) {

                            if (speed <= 1.5f)
                                speed -= 0.25;
                            else
                                speed -= 0.5;
                        }

                        if (speed > 0 && speed <= 5.0f) {
                            player.setPlaybackRate(speed);

                            TextView valueText = (TextView) findViewById(R.id.textViewSettingValue);
                            valueText.setText(speed + "x");
                        }
                    }
                }
            } else if (!detailsVisible && !channelChanging) {
                if (KeyHelper.isSelectKey(keyCode) && channelNumberVisible) {

                    int channelNumber = parseChannelNumber();

                    handleChannelDigit(channelNumber);

                    hideChannelNumber();

                    return true;
                }

                if (isDigitKey(keyCode) && currentChannel != null && !currentChannel.hasFolderPath()) {
                    handleSeekKey(keyCode);
                    return true;
                }

                if (handleChannelKey(keyCode, currentChannel, false) && !FragmentNavigator.isAnyListShown()) {

                    if (delayIndex == 0) {
                        keyDownTime = new Date().getTime();
                        delayIndex = 1;
                    } else if (((new Date().getTime() - keyDownTime) / 1000.0) > 0.8) {
                        this.onDirectionKeyDown(true);
                    }
                    return false;
                } else if (isSwitchKey(keyCode, currentChannel, false) && !FragmentNavigator.isAnyListShown()) {
                    if (delayIndex == 0) {
                        keyDownTime = new Date().getTime();
                        delayIndex = 2;
                    } else if (((new Date().getTime() - keyDownTime) / 1000.0) > 0.8) {
                        this.onDirectionKeyHold(true);
                    }
                    return false;
                }

                if (currentChannel == null || currentChannel.hasFolderPath()) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                            || keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
                        if (FragmentNavigator.isAnyListShown() && keyCode != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                                && keyCode != KeyEvent.KEYCODE_BUTTON_L1)
                            return false;

                        setSubtitleMode(getSeekStep(0));

                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                            || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
                        if (FragmentNavigator.isAnyListShown() && keyCode != KeyEvent.KEYCODE_MEDIA_REWIND
                                && keyCode != KeyEvent.KEYCODE_BUTTON_L2)
                            return false;

                        setSubtitleMode(getSeekStep(0) * -1);

                        return true;
                    }
                } else {

                    hideChannelNumber();
                    if (isBackwardKey(keyCode)
                            || isForwardKey(keyCode)
                            || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                            || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                            || keyCode == KeyEvent.KEYCODE_BUTTON_L1
                            || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {

                        if ((!TimeshiftManager.getInstance(this).active && !inputBlocked)
                                || FragmentNavigator.isAnyListShown()) {
                            if (isForwardKey(keyCode)
                                    || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                                    || keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
                                if ((FragmentNavigator.isAnyListShown() && keyCode != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
                                        || keyCode == KeyEvent.KEYCODE_BUTTON_L1)
                                    return false;

                                showOverlay();

                                return true;
                            } else if (isBackwardKey(keyCode)
                                    || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                                    || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
                                if ((FragmentNavigator.isAnyListShown() && keyCode != KeyEvent.KEYCODE_MEDIA_REWIND)
                                        || keyCode == KeyEvent.KEYCODE_BUTTON_L2)
                                    return false;

                                hideOverlay();

                                return true;
                            }
                        } else {
                            if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                                    || isForwardKey(keyCode)
                                    || keyCode == KeyEvent.KEYCODE_BUTTON_L1)
                                setSubtitleMode(getSeekStep(0));
                            else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                                    || isBackwardKey(keyCode)
                                    || keyCode == KeyEvent.KEYCODE_BUTTON_L2)
                                setSubtitleMode(getSeekStep(0) * -1);
                            else {
                                showStopTimeshiftDialog(keyCode, event, null, -1);
                            }
                        }
                    }
                }
            } else if (channelChanging && !FragmentNavigator.detailsOverlayActive && timelineView != null) {
                if (pendingZap) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || KeyHelper.isBackKey(keyCode)) {
                        focusTimeline();
                        return true;
                    }

                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                    focusTimeline();

                if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == 172) {
                    AppUtils.getEpgStore(this).notifyListeners(null, "TIMELINE_ACTIVATE_MENU");
                    return true;
                } else {
                    hideChannelNumber();
                    VideoDetailsFragment.currentVideo = timelineView.getSelectedEvent();
                    if (handleTimelineKey(timelineView, keyCode))
                        return true;
                    else if (KeyHelper.isSelectKey(keyCode)) {
                        DreamTimelineTVView.hasTouched = true;
                        FragmentNavigator.getInstance()
                                .showDetailsOverlayFull(
                                        this,
                                        R.id.mainLayout, timelineView.getSelectedEvent(), true, true, false, false, false, null, false, false);

                        return true;
                    } else if (KeyHelper.isBackKey(keyCode)) {
                        closeTimeline();
                        return true;
                    }
                }
            } else {
                AppUtils.logDebug("Ignoring because detailsvisible " + channelChanging + "/" + FragmentNavigator.detailsOverlayActive + "/" + detailsVisible, false, false, false);
            }

            boolean isPlayPause = keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_BUTTON_Y;
            if (isPlayPause) {
                hideChannelNumber();
                final boolean isTabletOrTv = this.isTvDevice();

                if (activityRef != null && activityRef.get() != null) {
                    VideoPlaybackFragment inst = (VideoPlaybackFragment) activityRef.get();
                    inst.updatePlayPauseIcon(isTabletOrTv);
                }

                return true;
            } else {
                if (handleKeyShortcut(keyCode)) {
                    return true;
                } else if (keyCode == 186 || keyCode == 99) {
                    executeColorButton(Integer.parseInt(AppPreferences.init(this).getStringWithDefault("button_blue", "2")));
                    return true;
                } else if (keyCode == 183) {
                    executeColorButton(Integer.parseInt(AppPreferences.init(this).getStringWithDefault("button_red", "5")));
                    return true;
                } else if (keyCode == 185) {
                    executeColorButton(Integer.parseInt(AppPreferences.init(this).getStringWithDefault("button_yellow", "6")));
                    return true;
                } else if (keyCode == 184) {
                    executeColorButton(Integer.parseInt(AppPreferences.init(this).getStringWithDefault("button_green", "3")));
                    return true;
                } else if ((KeyHelper.isSelectKey(keyCode) || keyCode == KeyEvent.KEYCODE_INFO) && currentChannel != null) {
                    hideChannelNumber();
                    if (FragmentNavigator.detailsOverlayActive)
                        return false;
                    else if (settingsVisible || settingsAlternate)
                        resetTeletext();
                    else if (FragmentNavigator.isAnyListShown())
                        return false;
                    else {
                        TimeshiftManager st = TimeshiftManager.getInstance(
                                this);
                        if ((!(st.active && st.paused) && !inputBlocked) || player.isPlaying()) {
                            if (!pipStopping)
                                showBottomBar();
                        } else
                            togglePlayPause();

                    }

                    return true;

                } else if (KeyHelper.isBackKey(keyCode)) {

                    if (FragmentNavigator.settingsShown) {
                        this.refreshSettings();
                        return true;
                    } else if (channelNumberVisible) {
                        hideChannelNumber();
                        return true;
                    } else if (FragmentNavigator.detailsOverlayActive) {
                        FragmentNavigator.getInstance().removeDetailsOverlay(this, R.id.mainLayout);
                        if (FragmentNavigator.channelListActive) {
                            try {
                                Thread.sleep(500);
                                return true;
                            } catch (InterruptedException e) {
                            }
                        }
                        return true;
                    } else if (settingsVisible || settingsAlternate) {
                        resetTeletext();
                        return true;
                    } else if (detailsLayout.getVisibility() == View.VISIBLE) {
                        detailsLayout.setVisibility(View.GONE);
                        tableRowHelp.setVisibility(View.GONE);

                        return true;
                    } else if (progressBarLayout.getVisibility() == View.VISIBLE) {
                        detailsLayout.setVisibility(View.GONE);

                        View bBar = findViewById(R.id.buttonBarLayoutServices);
                        bBar.setVisibility(View.GONE);
                        bouquetSwitchPending = false;
                        progressBarLayout.setVisibility(View.GONE);
                        tableRowHelp.setVisibility(View.GONE);
                        return true;
                    } else {
                        if (TimeshiftManager.getInstance(this).active || inputBlocked) {
                            this.showStopTimeshiftDialog(keyCode, event, null, -1);
                            return true;
                        } else if (currentRecord != null) {
                            stopPip();
                            return true;
                        } else {
                            if (AppPreferences.init(this).getBoolean("ask_close_video", false)) {
                                DialogHelper.show(this, R.string.close,
                                        R.string.ask_close_video_question, R.string.ok,
                                        R.string.cancel, null, new TvVideoActionListener(this, 6));

                            } else if (currentRecord != null)
                                stopPip();
                        }
                    }

                } else {
                    AppUtils.logDebug("Unknown key pressed: " + keyCode, false, false, false);
                }

            }

            AppUtils.logDebug("Key pressed: " + keyCode, false, false, false);
        } catch (Exception e) {
            AppUtils.logError("Exception: onKeyDown ", e);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (activeOverlay != null)
            return super.onKeyUp(keyCode, event);

        if (settingsOpened) {
            AppUtils.logDebug("KeyUp: settingsOpened" + keyCode, false, false, false);
            return super.onKeyUp(keyCode, event);
        }

        if (delayIndex == 1 && !longPressHandled) {
            double keyHeldDuration = keyDownTime != 0 ? (Clock.now() - keyDownTime) / 1000.0 : 0;
            this.onDirectionKeyDown(keyHeldDuration > 0.8);
        } else if (delayIndex == 2 && !longPressHandled) {
            double keyHeldDuration = keyDownTime != 0 ? (Clock.now() - keyDownTime) / 1000.0 : 0;
            this.onDirectionKeyHold(keyHeldDuration > 0.8);
        }
        longPressHandled = false;
        delayIndex = 0;
        keyDownTime = 0;
        lastKeyDown = null;

        if (sleepTimerActive)
            lastInteraction = new Date();
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (isInPictureInPicture()) {
            AppUtils.logDebug("Ignoring onPause() as in PiP mode", false, false, false);
            return;
        }

        activityCreated = false;

        if (settingsOpened)
            return;

        AppUtils.logDebug("Removing playback controls", false, false, false);

        this.refreshSettings();

        FragmentNavigator.getInstance().removeChannelList(this);
        FragmentNavigator.getInstance().cachedSource = null;

        closeTimeline();

        if (mediaSession != null)
            mediaSession.setActive(false);

        if (currentChannel != null) {
            boolean ignoreProtected = AppPreferences.init(this).getBoolean("watchnext_ignore_protected", true);
            if (currentChannel.hasFolderPath()) {
                if (AppPreferences.init(this).getBoolean("check_password_protection", false) && ignoreProtected
                            && !androidx.mediarouter.media.c_2.j(AppPreferences.getInstance(), "protected_dirs").contains(currentChannel.getServiceRef()))
                        AppUtils.logDebug("Watchnext: Ignoring protected dir", false, false, false);
                else
                    TvRecommendations.addWatchNext(this, currentChannel);
            } else {
                ProgramEvent bouquet = AppUtils.getEpgStore(this).findEventByKey(currentServiceRef);
                if (AppPreferences.init(this).getBoolean("check_password_protection", false) && bouquet != null && ignoreProtected
                        && androidx.mediarouter.media.c_2.j(AppPreferences.getInstance(), "protected_bqs").contains(bouquet.tag))
                    AppUtils.logDebug("Watchnext: Ignoring protected bq", false, false, false);
                else
                    TvRecommendations.addWatchNext(this, currentChannel);
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 0) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                AppUtils.getEpgStore(this).notifyListeners(true, "PERMISSION_WRITE_RESULT");
            } else {
                AppUtils.getEpgStore(this).notifyListeners(false, "PERMISSION_WRITE_RESULT");

            }
        }
    }

    @Override
    public final void onResume() {

        pipDisabled = false;
        super.onResume();

        AppUtils.getEpgStore(this).registerActivity(this);

        if (externalPlayerLaunched) {
            VideoPlaybackFragment.wasPlaying = false;
            showPlaybackControls();
            externalPlayerLaunched = false;
        }

        if (mediaSession != null)
            mediaSession.setActive(true);

    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (FragmentNavigator.detailsOverlayActive || touchLocked) {
                return super.onTouchEvent(event);
            }
            if (channelChanging) {
                if (event.getAction() != MotionEvent.ACTION_DOWN || timelineView == null)
                    event.getAction();
            } else if (bouquetSwitchPending) {
                showBottomBar();
                bouquetSwitchPending = !bouquetSwitchPending;
            } else if (isLiveStream()) {
                showProgressBar(true, false, false);
                bouquetSwitchPending = !bouquetSwitchPending;
            } else {
                findViewById(
                        R.id.buttonBarLayoutServices).setVisibility(
                        View.VISIBLE);
                showProgressBar(true, false, false);
                bouquetSwitchPending = !bouquetSwitchPending;
            }

            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (AppPreferences.init(this).getBoolean("auto_pip", true)
            && isPipAllowed() && !settingsOpened
            && isVideoRunning()) {
            if (!AppPreferences.init(this).getBoolean("system_pip_hint_shown", false)) {
                AppPreferences.init(this).setBoolean("system_pip_hint_shown", true);
                AppUtils.getEpgStore(this).showNotification(this, 1,
                        R.color.tv_brand_blue_darker, getString(R.string.auto_pip_hint));
            }
        }
    }

    @Override
    public final boolean isShowEventInfoLeft() {
        Bookmark bookmark1 = null;
        if (currentChannel != null) {
            bookmark1 = AppUtils.getEpgStore(this).findBookmark(currentChannel.getServiceRef());
            if (bookmark1 == null || bookmark1.position == -1)
                return false;
            else
                return true;
        } else
            return false;
    }

}
