/*
 * A session of the app's Android TV input (RichTvInputService): the TV app tunes a channel of
 * the live bouquets that RichChannelJobService put into the TV provider; the session finds the
 * service by the channel's display name (message 1000) and plays its stream in the player that
 * the subclass makes (TvSetupBridge VLC, DefaultLiveChannelSession ExoPlayer) on the TV app's
 * surface, telling the TV app when video is there or not.
 */
package app.livesession;

import android.content.Context;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.media.tv.TvInputManager;
import android.media.tv.TvInputService;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.TaskRunnable;
import android.view.Surface;

import java.util.concurrent.atomic.AtomicInteger;

import app.AppUtils;
import app.epg.Service2;
import app.player.LogSettings;
import app.player.MediaPlayerBase;
import app.player.PlayerEvent;
import app.player.PlayerViews;

import de.zenrotec.dreamepg.TVVideoActivity;

public abstract class LiveChannelSession extends TvInputService.Session implements Handler.Callback, LogSettings {
    /**
     * Counts open sessions: the constructor adds one and onRelease takes one away.
     */
    public static final AtomicInteger sessionCounter = new AtomicInteger();

    public final Context context;
    public final String inputId;
    public final Handler messageHandler;
    public MediaPlayerBase player;
    public Surface surface;
    public boolean playbackStopped;

    public LiveChannelSession(Context context, Handler handler, String inputId) {
        super(context);
        this.context = context;
        this.inputId = inputId;
        // Messages run on the looper of the given handler, or on the main looper when it is null.
        // Passing this as the callback routes them to handleMessage.
        this.messageHandler = new Handler(handler != null ? handler.getLooper() : Looper.getMainLooper(), this);
        sessionCounter.incrementAndGet();
    }

    public abstract MediaPlayerBase createPlayer();

    /** The display name of the TV provider's channel behind the uri, null when there is none. */
    public static String channelNameFromUri(Context context, Uri channelUri) {
        // Only the first row is read. A null cursor or an empty result gives null, and
        // try-with-resources closes the cursor either way.
        try (Cursor cursor = context.getContentResolver().query(channelUri, new String[]{TvContract.Channels.COLUMN_DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getString(0);
            }
        }
        return null;
    }

    @Override
    public boolean onTune(Uri channelUri) {
        // The TV app is told tuning is under way before any work is done. The work is posted to
        // the message handler, so onTune returns true at once.
        notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_TUNING);
        messageHandler.post(new TaskRunnable(this, channelUri, 19));
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1000 carries the channel name in obj. Returning false for any other message lets
        // the Handler handle it itself.
        if (msg.what == 1000) {
            playChannel((String) msg.obj);
            return true;
        }
        return false;
    }

    /** Plays the stream of the service named channelName. */
    public final void playChannel(String channelName) {
        Service2 service = AppUtils.getInstance(context).findServiceByName(channelName);
        // An unknown name only reports video unavailable; a player that is already playing is left
        // running.
        if (service == null) {
            AppUtils.log("LIVECHANNELS: No service for channel " + channelName, false, false, false);
            notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN);
            return;
        }
        // The previous player is stopped before the new one is made. playbackStopped is reset here
        // because releasePlayer set it to true.
        releasePlayer();
        playbackStopped = false;
        String url = TVVideoActivity.buildStreamUrl(context, false, false, service);
        AppUtils.log("LIVECHANNELS: Tune " + channelName + " " + url, false, false, false);
        player = createPlayer();
        player.initialize(context, new PlayerViews(), this, false, false);
        // The surface may arrive before the player exists; onSetSurface covers the case where it
        // arrives later.
        if (surface != null) {
            player.setSurface(surface);
        }
        player.prepareMediaUrl(url, false, null, false, 0);
        player.startStream();
        new PreparePlaybackTask(this, player, false, 100).execute();
    }

    /**
     * Does nothing when there is no player. Otherwise it sets playbackStopped before stopping, so
     * the stopped state is set while the player shuts down.
     */
    public final void releasePlayer() {
        if (player != null) {
            playbackStopped = true;
            player.stopMedia(true, false, false);
            player.releasePlayer();
            player = null;
        }
    }

    @Override
    public boolean onSetSurface(Surface surface) {
        // Kept so that a player made later by playChannel gets the same surface; a null surface is
        // passed on as well.
        this.surface = surface;
        if (player != null) {
            player.setSurface(surface);
        }
        return true;
    }

    @Override
    public void onSetStreamVolume(float volume) {
        if (player != null) {
            // The TV app's 0–1 volume is scaled to 0–100 and truncated: 0.5 gives 50, 0.257 gives
            // 25.
            player.setVolumeLevel((int) (volume * 100));
        }
    }

    @Override
    public void onSetCaptionEnabled(boolean enabled) {
    }

    @Override
    public void onRelease() {
        // Drops pending tune messages, so that no player is started after release.
        messageHandler.removeCallbacksAndMessages(null);
        releasePlayer();
        sessionCounter.decrementAndGet();
    }

    @Override
    public void onMediaPlayerEvent(PlayerEvent event) {
        // Playing reports video available, and error, fatal error or timeout report it
        // unavailable. Other events leave the TV app's state as it is.
        if (event == PlayerEvent.PLAYING) {
            notifyVideoAvailable();
        } else if (event == PlayerEvent.ERROR || event == PlayerEvent.ERROR_FATAL || event == PlayerEvent.TIMEOUT) {
            notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN);
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void logInfo(String msg) {
        AppUtils.log("LIVECHANNELS: " + msg, false, false, false);
    }

    @Override
    public void error(String msg) {
        AppUtils.log("LIVECHANNELS: " + msg, true, false, false);
    }

    @Override
    public void onProgress(float progress, int state) {
    }

    @Override
    public void onVideoEnded() {
        // The end of the stream is reported as unavailable video with an unknown reason.
        notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN);
    }

    @Override
    public void showTeletextUnavailable() {
    }

    @Override
    public void onPageAvailable(int page) {
    }

    public void flush() {
    }
}
