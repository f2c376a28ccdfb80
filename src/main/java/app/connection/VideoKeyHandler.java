/*
 * A player callback that, once its dialog is shown, unlocks the video and stops timeshift unless
 * input is blocked. It then either replays a remembered key action or restarts playback. With a
 * stored key event that is not a back key, action 1 shows the overlay, 2 hides it, 3 zaps to the
 * stored item, 4 plays the stored item, and any other value forwards the key to onKeyDown. Without
 * an event, or for a back key, it restarts the current channel's stream and reconnects. Stop,
 * pause and resume do nothing.
 */
package app.connection;

import android.app.Dialog;
import android.view.KeyEvent;

import app.epg.ProgramEvent;
import app.player.PlayerActivity;
import app.player.PlayerCallbacks;

import de.zenrotec.dreamepg.TVVideoActivity;

public final class VideoKeyHandler implements PlayerCallbacks {
    public final TVVideoActivity activity;
    public final KeyEvent event;
    public final int keyCode;
    public final int action;
    public final ProgramEvent item;

    /**
     * event may be null, and that selects the restart path. keyCode and action matter only when an
     * event is present.
     */
    public VideoKeyHandler(TVVideoActivity activity, KeyEvent event, int keyCode, int action, ProgramEvent item) {
        this.activity = activity;
        this.event = event;
        this.keyCode = keyCode;
        this.action = action;
        this.item = item;
    }

    @Override
    public final void onDialogShown(Dialog dialog) {
        TVVideoActivity activity = this.activity;
        activity.setVideoLocked(false);
        // Timeshift keeps running while inputBlocked is set.
        if (!activity.inputBlocked) {
            TimeshiftManager.getInstance(activity).stop();
        }
        KeyEvent event = this.event;
        if (event != null) {
            int code = keyCode;
            if (!PlayerActivity.isBackKey(code)) {
                if (PlayerActivity.isBackKey(code)) {
                    return;
                }
                int action = this.action;
                if (action == 1) {
                    activity.showOverlay();
                    return;
                }
                if (action == 2) {
                    activity.hideOverlay();
                    return;
                }
                ProgramEvent item = this.item;
                if (action == 3) {
                    activity.zapToEvent(item, false);
                    return;
                }
                if (action == 4) {
                    activity.playEvent(item);
                    return;
                }
                activity.onKeyDown(code, event);
                return;
            }
        }
        // Rebuilds the stream URL for TVVideoActivity.currentChannel, honouring the activity's
        // timeshift flag, so currentChannel must be set here. Playback then starts with the
        // channel's service name, linked flag, duration and folder flag before the stream
        // reconnects.
        activity.remoteControlShown = false;
        String streamUrl = TVVideoActivity.getStreamUrl(activity, activity.isTimeshift, false);
        ProgramEvent channel = TVVideoActivity.currentChannel;
        boolean linked = channel.linked;
        String serviceName = channel.getServiceName();
        boolean hasFolder = TVVideoActivity.currentChannel.hasFolderPath();
        activity.startPlayback(streamUrl, serviceName, linked, TVVideoActivity.currentChannel.durationSeconds, hasFolder);
        activity.reconnectStream();
    }

    @Override
    public final void onPlayerStopped() {
    }

    @Override
    public final void onPlayerPaused() {
    }

    @Override
    public final void onPlayerResumed() {
    }
}
