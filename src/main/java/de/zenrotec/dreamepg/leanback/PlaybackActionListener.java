/*
 * Routes clicks on the playback controls to the video activity by testing the action's class in
 * turn, one branch per action type, so an action matching no branch is only logged. The audio
 * delay, record, stop, decoder settings and settings actions first check three password
 * preferences and show a PasswordDialog in place of the action when protection applies. Seek
 * actions pass a signed step to setSeekSteps, then reset the controls' auto-hide and post a UI
 * update. Many branches end by calling refreshSettings on the activity.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Intent;

import androidx.leanback.widget.Action;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.leanback.widget.PlaybackControlsRow;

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
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.settings.SettingsAllActivity;
import de.zenrotec.dreamepg.settings.SettingsMultiActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import app.dialog.PasswordDialog;
import app.epg.Bookmark;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PlaybackActionListener implements OnActionClickedListener {

    /**
     * Source of the video activity, the fragment manager for the password dialogs and the
     * auto-hide and UI update hooks.
     */
    public final VideoPlaybackFragment fragment;

    public PlaybackActionListener(VideoPlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onActionClicked(Action action) {
        // Logged before dispatch, so every click is recorded, including ones no branch handles.
        AppUtils.log("Action clicked: " + action.getLabel1(), false, false, false);
        TVVideoActivity player = this.fragment.getVideoActivity();
        if (action instanceof AspectRatioAction) {
            TVVideoActivity.settingsOpened = true;
            // values and ids are parallel arrays: the index of the id matching the player's aspect
            // mode is also the index of its label in values.
            List<String> values = Arrays.asList(player.getResources().getStringArray(R.array.aspect_values));
            List<String> ids = Arrays.asList(player.getResources().getStringArray(R.array.aspect_values_id));
            Intent i = new Intent(player, SettingsMultiActivity.class);
            i.putExtra("multi", "aspect");
            boolean channelDefault = false;
            // The channel default option is offered only when the player is not seekable, and is
            // pre-checked only if the current channel has a bookmark with an aspect of 0 or more;
            // a bookmark aspect of -1 leaves it unchecked.
            if (!(player.isSeekable())) {
                Bookmark b;
                if ((TVVideoActivity.currentChannel != null && (b = AppUtils.getDataManager(player).getBookmark(TVVideoActivity.currentChannel.getServiceRef())) != null && b.aspect >= 0)) {
                    channelDefault = true;
                }
            }
            i.putExtra("channeldefault", channelDefault);
            i.putExtra("channeldefault_visible", !(player.isSeekable()));
            // selected counts the ids skipped before a match, compared as strings; with ids 0, 1,
            // 2 and aspectMode 2 the loop stops with selected 2.
            int selected = 0;
            boolean found = false;
            for (String id : ids) {
                if (id.equals(String.valueOf(player.player.aspectMode))) {
                    found = true;
                    break;
                }
                ++selected;
            }
            // Fall back to the first entry when the current aspect is not in the list
            if (!found) {
                selected = 0;
            }
            i.putExtra("selected", selected);
            // Copied into an ArrayList because putStringArrayListExtra needs that type, and
            // Arrays.asList returns a fixed-size list of a different class.
            i.putStringArrayListExtra("labels", new ArrayList(values));
            i.putExtra("dialogid", 0);
            i.putExtra("title", player.getString(R.string.dialog_aspect));
            player.startActivity(i);

            this.fragment.getVideoActivity().refreshSettings();
        } else if (action instanceof EventDetailsAction) {
            // Shows the details overlay inside mainLayout for the current channel, with all four
            // flags false.
            FragmentNavigator.getInstance().showDetailsOverlay(this.fragment.getVideoActivity(), R.id.mainLayout, TVVideoActivity.currentChannel, false, false, false, false);
            this.fragment.getVideoActivity().refreshSettings();
        } else if (action instanceof PreviousChannelAction) {
            player.hideOverlay();
            this.fragment.getVideoActivity().refreshSettings();
        } else if (action instanceof NextChannelAction) {
            player.showOverlay();
            this.fragment.getVideoActivity().refreshSettings();
        } else if (action instanceof AudioAction) {
            player.showAudioTrackDialog();
            this.fragment.getVideoActivity().refreshSettings();
        } else if (action instanceof SubtitlesAction) {
            player.showSubtitleDialog();
            this.fragment.getVideoActivity().refreshSettings();
        } else if (action instanceof AudioDelayAction) {
            // Protection applies only when the first two preferences are true and pin_success is
            // false; once pin_success is true, the action runs directly with no dialog.
            if (AppPreferences.init(this.fragment.getVideoActivity()).getBoolean2("check_password_protection", false) && AppPreferences.init(this.fragment.getVideoActivity()).getBoolean2("check_password_protect_settings", false) && !AppPreferences.init(this.fragment.getVideoActivity()).getBoolean2("pin_success", false)) {
                PasswordDialog dialog = new PasswordDialog();
                dialog.mode = 2;
                // Each protected action passes its own pinPosition: 8 for audio delay, 15 for
                // record, 16 for stop, 7 for decoder settings and 6 for settings.
                dialog.pinPosition = 8;
                dialog.activity = this.fragment.getVideoActivity();
                try {
                    // Any exception from show is swallowed, so a dialog that fails to appear
                    // leaves this click with no visible effect.
                    dialog.show(this.fragment.getFragmentManager(), "fragment_change_pin_dialog");
                } catch (Exception exception) {
                    // empty catch block
                }
            } else {
                player.showDelaySettings();
                this.fragment.getVideoActivity().refreshSettings();
            }
        } else if (action instanceof TimelineAction) {
            // Here refreshSettings runs before showTimeline, the reverse of the order used by the
            // other branches.
            this.fragment.getVideoActivity().refreshSettings();
            this.fragment.getVideoActivity().showTimeline();
        } else if (action instanceof RecordAction) {
            if (AppPreferences.init(this.fragment.getVideoActivity()).getBoolean2("check_password_protection", false) && AppPreferences.init(this.fragment.getVideoActivity()).getBoolean2("check_password_protect_settings", false) && !AppPreferences.init(this.fragment.getVideoActivity()).getBoolean2("pin_success", false)) {
                PasswordDialog dialog = new PasswordDialog();
                dialog.mode = 2;
                dialog.pinPosition = 15;
                dialog.activity = this.fragment.getVideoActivity();
                try {
                    dialog.show(this.fragment.getFragmentManager(), "fragment_change_pin_dialog");
                } catch (Exception exception) {
                    // empty catch block
                }
            } else {
                // Adds a timer for the current channel; refreshSettings below runs whether the
                // timer was added or the password dialog was shown.
                TVVideoActivity.addTimer(this.fragment.getVideoActivity(), TVVideoActivity.currentChannel);
            }
            this.fragment.getVideoActivity().refreshSettings();
        } else if (action instanceof StopAction) {
            // While timeshift is active, Stop shows the stop dialog instead
            if (TimeshiftManager.getInstance(player).active) {
                this.fragment.getVideoActivity().showStopTimeshiftDialog(-1, null, null, -1);
                this.fragment.getVideoActivity().refreshSettings();
            } else {
                if (AppPreferences.init(this.fragment.getVideoActivity()).getBoolean2("check_password_protection", false) && AppPreferences.init(this.fragment.getVideoActivity()).getBoolean2("check_password_protect_settings", false) && !AppPreferences.init(this.fragment.getVideoActivity()).getBoolean2("pin_success", false)) {
                    PasswordDialog dialog = new PasswordDialog();
                    dialog.mode = 2;
                    dialog.pinPosition = 16;
                    dialog.activity = this.fragment.getVideoActivity();
                    try {
                        dialog.show(this.fragment.getFragmentManager(), "fragment_change_pin_dialog");
                    } catch (Exception exception) {
                        // empty catch block
                    }
                } else {
                    // Deletes the timer of the current channel; as with record, the refresh after
                    // this block runs in both the dialog and the delete case.
                    TVVideoActivity.deleteTimer(this.fragment.getVideoActivity(), TVVideoActivity.currentChannel);
                }
                this.fragment.getVideoActivity().refreshSettings();
            }
        } else if (action instanceof PlaybackControlsRow.PlayPauseAction) {
            // A live channel outside timeshift is refreshed here, then gets the icon update and,
            // on a TV device, a second refresh; for example, live playback on a TV without
            // timeshift calls refreshSettings twice.
            if (TVVideoActivity.currentChannel != null && !TVVideoActivity.currentChannel.isMovie()) {
                if (!TimeshiftManager.getInstance(this.fragment.getVideoActivity()).active) {
                    this.fragment.getVideoActivity().refreshSettings();
                }
            }

            boolean isTV = this.fragment.getVideoActivity().isTvDevice();

            // During timeshift the play/pause icon is not touched here; only the settings are
            // refreshed.
            if (TimeshiftManager.getInstance(this.fragment.getVideoActivity()).active) {
                this.fragment.getVideoActivity().refreshSettings();
            } else {
                // Outside timeshift the icon is redrawn for the device type, a UI update is posted
                // and the auto-hide countdown restarts.
                this.fragment.updatePlayPauseIcon(isTV);
                this.fragment.postUiUpdate();
                this.fragment.resetAutoHide();
            }

            if (isTV) {
                this.fragment.getVideoActivity().refreshSettings();
            }

        } else if (action instanceof PlaybackControlsRow.SkipPreviousAction) {
            // The four seek actions differ only in step: skip previous -300, rewind -30, fast
            // forward 30 and skip next 300.
            this.fragment.resetAutoHide();
            this.fragment.getVideoActivity().setSeekSteps(-300);
            this.fragment.postUiUpdate();
        } else if (action instanceof PlaybackControlsRow.RewindAction) {
            this.fragment.resetAutoHide();
            this.fragment.getVideoActivity().setSeekSteps(-30);
            this.fragment.postUiUpdate();
        } else if (action instanceof PlaybackControlsRow.SkipNextAction) {
            this.fragment.resetAutoHide();
            this.fragment.getVideoActivity().setSeekSteps(300);
            this.fragment.postUiUpdate();
        } else if (action instanceof DecoderSettingsAction) {
            if (AppPreferences.init(this.fragment.getVideoActivity()).getBoolean2("check_password_protection", false) && AppPreferences.init(this.fragment.getVideoActivity()).getBoolean2("check_password_protect_settings", false) && !AppPreferences.init(this.fragment.getVideoActivity()).getBoolean2("pin_success", false)) {
                PasswordDialog dialog = new PasswordDialog();
                dialog.mode = 2;
                dialog.pinPosition = 7;
                dialog.activity = this.fragment.getVideoActivity();
                try {
                    dialog.show(this.fragment.getFragmentManager(), "fragment_change_pin_dialog");
                } catch (Exception exception) {
                    // empty catch block
                }
            } else {
                // Opens the external player dialog once the password check passes.
                player.showExternalPlayerDialog();
                this.fragment.getVideoActivity().refreshSettings();
            }
        } else if (action instanceof SettingsAction) {
            if (AppPreferences.init(this.fragment.getVideoActivity()).getBoolean2("check_password_protection", false) && AppPreferences.init(this.fragment.getVideoActivity()).getBoolean2("check_password_protect_settings", false) && !AppPreferences.init(this.fragment.getVideoActivity()).getBoolean2("pin_success", false)) {
                PasswordDialog dialog = new PasswordDialog();
                dialog.mode = 2;
                dialog.pinPosition = 6;
                dialog.activity = this.fragment.getVideoActivity();
                try {
                    dialog.show(this.fragment.getFragmentManager(), "fragment_change_pin_dialog");
                } catch (Exception exception) {
                }
            } else {
                // The settings flag is raised before SettingsAllActivity starts, and unlike the
                // other protected branches no refreshSettings follows.
                TVVideoActivity.settingsOpened = true;
                Intent i = new Intent(this.fragment.getVideoActivity(), SettingsAllActivity.class);
                this.fragment.startActivity(i);
            }
        } else if (action instanceof PlaybackControlsRow.FastForwardAction) {
            // Fast forward uses the same reset, step and UI update sequence as rewind, with the
            // opposite sign.
            this.fragment.resetAutoHide();
            this.fragment.getVideoActivity().setSeekSteps(30);
            this.fragment.postUiUpdate();
        }
    }
}
