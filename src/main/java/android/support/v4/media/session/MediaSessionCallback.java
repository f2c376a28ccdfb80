/*
 * Turns media session transport commands into actions on the host activity held in target, and
 * each override picks its branch by kind. For kind 2, seek commands become setSeekSteps calls:
 * plus or minus 30 for fast forward and rewind, plus or minus 300 for skips on a seekable stream,
 * or the offset in whole seconds for seekTo. Stop finishes the activity, and media keys go through
 * the base class. Kind 1 mostly logs, except that play starts autoplay. Any other kind reaches
 * only the default branches.
 */
package android.support.v4.media.session;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.KeyEvent;

import app.AppUtils;
import app.StringUtils;
import app.player.PlayerActivity;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.TVVideoActivity;

/**
 * Media session callback shared by two hosts: kind 1 serves the main TV activity,
 * kind 2 serves the video player activity.
 */
public final class MediaSessionCallback extends MediaSessionCompat.Callback {
    /**
     * Every override reads this; values other than 1 and 2 land in the default branches, which
     * forward to the base class or do nothing.
     */
    public final int kind;
    /**
     * Each use casts this to MainActivityTV (kind 1, onPlay) or to PlayerActivity and
     * TVVideoActivity (kind 2), so it must match the kind.
     */
    public final Object target;

    public MediaSessionCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCommand(String command, Bundle extras, ResultReceiver resultReceiver) {
        // All three branches make the same call, so the base class handles the command whatever
        // the kind.
        switch (this.kind) {
            case 1:
                super.onCommand(command, extras, resultReceiver);
                return;
            case 2:
                super.onCommand(command, extras, resultReceiver);
                return;
            default:
                super.onCommand(command, extras, resultReceiver);
                return;
        }
    }

    @Override
    public final void onCustomAction(String action, Bundle extras) {
        switch (this.kind) {
            case 1:
                AppUtils.log("MediaSession 1: onCustomAction", false, false, false);
                return;
            case 2:
                ((PlayerActivity) this.target).getClass();
                return;
            default:
        }
    }

    @Override
    public final void onFastForward() {
        switch (this.kind) {
            case 2:
                super.onFastForward();
                // For every kind the base class runs before the seek; kind 2 then moves by 30
                // through setSeekSteps, the step that rewind uses with the sign flipped.
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                ((TVVideoActivity) playerActivity).getClass();
                AppUtils.log("MediaSession: FASTFWD", false, false, false);
                playerActivity.setSeekSteps(30);
                return;
            default:
                super.onFastForward();
                return;
        }
    }

    @Override
    public final boolean onMediaButtonEvent(Intent intent) {
        switch (this.kind) {
            case 1:
                AppUtils.log("MediaSession 1: onMediaButtonEvent " + intent.getAction() + "/" + intent.getDataString(), false, false, false);
                return super.onMediaButtonEvent(intent);
            case 2:
                // The key event extra is read only for presses (ACTION_DOWN); key releases skip
                // this block.
                KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
                if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    PlayerActivity playerActivity = (PlayerActivity) this.target;
                    keyEvent.getKeyCode();
                    playerActivity.getClass();
                }
                // Returning the base result lets MediaSessionCompat.Callback map the media key to
                // onPlay, onPause, onSkipToNext and the other callbacks of this class.
                return super.onMediaButtonEvent(intent);
            default:
                return super.onMediaButtonEvent(intent);
        }
    }

    @Override
    public final void onPause() {
        switch (this.kind) {
            case 2:
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                ((TVVideoActivity) playerActivity).getClass();
                AppUtils.log("MediaSession: PAUSE", false, false, false);
                // Pause goes on only while playback runs on a seekable stream; otherwise it
                // returns at once.
                if (!playerActivity.player.isPlaying() || !playerActivity.isSeekable()) {
                    return;
                }
                playerActivity.isTvDevice();
                return;
            default:
        }
    }

    @Override
    public final void onPlay() {
        switch (this.kind) {
            case 1:
                AppUtils.log("MediaSession 1: PLAY", false, false, false);
                ((MainActivityTV) this.target).autoplayChannel();
                return;
            case 2:
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                ((TVVideoActivity) playerActivity).getClass();
                AppUtils.log("MediaSession: PLAY", false, false, false);
                // Mirror of onPause: it goes on only when the player is not playing and the stream
                // is seekable, so play during playback does nothing.
                if (playerActivity.player.isPlaying() || !playerActivity.isSeekable()) {
                    return;
                }
                playerActivity.isTvDevice();
                return;
            default:
        }
    }

    @Override
    public final void onRewind() {
        switch (this.kind) {
            case 2:
                super.onRewind();
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                ((TVVideoActivity) playerActivity).getClass();
                AppUtils.log("MediaSession: REWIND", false, false, false);
                playerActivity.setSeekSteps(-30);
                return;
            default:
                super.onRewind();
                return;
        }
    }

    @Override
    public final void onSeekTo(long pos) {
        switch (this.kind) {
            case 2:
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                // pos is the target position in milliseconds, and subtracting timeoutMs gives the
                // offset. Integer division then makes whole seconds, truncated toward zero: pos
                // 95000 with timeoutMs 60000 gives 35000, so setSeekSteps(35), while an offset of
                // -1500 gives -1.
                long j2 = pos - playerActivity.timeoutMs;
                AppUtils.log(StringUtils.concat("MediaSession: onSeekTo ", j2), false, false, false);
                playerActivity.setSeekSteps((int) (j2 / 1000));
                return;
            default:
        }
    }

    @Override
    public final void onSkipToNext() {
        switch (this.kind) {
            case 1:
                AppUtils.log("MediaSession 1: NEXT", false, false, false);
                return;
            case 2:
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                ((TVVideoActivity) playerActivity).getClass();
                AppUtils.log("MediaSession: NEXT", false, false, false);
                // A seekable stream jumps 300 ahead, ten times a fast forward. Otherwise the
                // overlay is shown, unless supportsPipDisplay is true, in which case nothing
                // happens.
                if (playerActivity.isSeekable()) {
                    playerActivity.setSeekSteps(300);
                    return;
                } else if (!playerActivity.supportsPipDisplay()) {
                    playerActivity.showOverlay();
                    return;
                } else {
                    return;
                }
            default:
        }
    }

    @Override
    public final void onSkipToPrevious() {
        switch (this.kind) {
            case 1:
                AppUtils.log("MediaSession 1: PREV", false, false, false);
                return;
            case 2:
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                ((TVVideoActivity) playerActivity).getClass();
                AppUtils.log("MediaSession: PREV", false, false, false);
                // Same choice as onSkipToNext, in reverse: 300 back when seekable, otherwise the
                // overlay is hidden unless supportsPipDisplay holds.
                if (playerActivity.isSeekable()) {
                    playerActivity.setSeekSteps(-300);
                    return;
                } else if (!playerActivity.supportsPipDisplay()) {
                    playerActivity.hideOverlay();
                    return;
                } else {
                    return;
                }
            default:
        }
    }

    @Override
    public final void onStop() {
        switch (this.kind) {
            case 2:
                // The base class runs first; kind 2 then finishes the player activity.
                super.onStop();
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                ((TVVideoActivity) playerActivity).getClass();
                AppUtils.log("MediaSession: STOP", false, false, false);
                playerActivity.getClass();
                playerActivity.finish();
                return;
            default:
                super.onStop();
                return;
        }
    }
}
