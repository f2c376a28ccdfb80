/*
 * Watches a media player on a worker thread until it plays, enters timeshift, is stopped by its
 * owner or runs out of retries. Then, on the main thread, it either logs completion or hands
 * collected diagnostics to the owner and sends it a TIMEOUT event. state selects the owner kind
 * and loop: 0 means a session with one sleep per poll and optional logcat capture, and 1 means an
 * activity with cancellable 100 ms sleep slices. logOutput is written by monitor in doInBackground
 * and read by reportResult in onPostExecute, which AsyncTask runs afterwards.
 */
package app.livesession;

import app.AppUtils;
import app.player.BasePlayer;
import app.player.MediaPlayerBase;
import app.player.PlayerActivity;
import app.player.PlayerEvent;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

/**
 * Background task that waits until playback starts and reports a timeout to its owner
 * if it does not. The owner is either a {@link LiveChannelSession} or a {@link PlayerActivity}.
 */
public final class PreparePlaybackTask extends AsyncTask<Void, Void, Void> {

    /**
     * Milliseconds between checks: supplied by the caller for sessions, always 100 for activities.
     */
    public final int pollIntervalMs;
    public final StringBuilder logOutput = new StringBuilder();
    public final WeakReference playerRef;
    public final MediaPlayerBase mediaPlayer;
    /** 0 when owned by a LiveChannelSession, 1 when owned by a PlayerActivity. */
    public int state;
    public final boolean collectLogs;

    public PreparePlaybackTask(PlayerActivity activity, BasePlayer player, boolean collectLogs) {
        this(activity, player, collectLogs, 0);
    }

    private boolean sessionStopped() {
        LiveChannelSession session = (LiveChannelSession) playerRef.get();
        return session == null || session.playbackStopped;
    }

    private boolean activityStopped() {
        PlayerActivity activity = (PlayerActivity) playerRef.get();
        return activity == null || activity.monitorStopped;
    }

    public final void monitor() {
        int m = state;
        StringBuilder logOut = logOutput;
        MediaPlayerBase mMediaPlayer = mediaPlayer;
        int i = pollIntervalMs;
        
        int j = 0;
        switch (m) {
            case 0:
            // The budget counts polls; with an audio track index of 0 it starts at 100 and the
            // loop runs while it is >= 0, so up to 101 sleeps, about 10.1 s at a 100 ms interval.
            m = mMediaPlayer.getAudioTrackIndex() / 100 + 100;
            while(!mMediaPlayer.timeshiftMode && !mMediaPlayer.isPlaying() && !sessionStopped() && m >= 0) {
                try {
                    Thread.sleep(i);
                    // An interrupted sleep skips this decrement, so interruptions do not use up
                    // the budget.
                    m--;
                } catch (InterruptedException ex) { }
            }
            if (!sessionStopped()) {
                if (mMediaPlayer.lastMediaUrl != null) {
                logOut.append(mMediaPlayer.lastMediaUrl);
            }
            if (!mMediaPlayer.isPlaying() && collectLogs) {
                String str1 = null;
                
                Process process = null;
                BufferedReader in = null;
                try {
                    // If exec throws, in stays null and the in.ready() call below throws, which
                    // the second catch swallows, so nothing from logcat is appended.
                    process = Runtime.getRuntime()
                        .exec("logcat -d VLC:E *:S");
                    in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                } catch (Exception ex) {
                }
                try {
                    // Reads at most 100 lines, and only while more are ready without blocking;
                    // only the last line not starting with ---- is kept, with the E VLC tag
                    // removed.
                    for (int k = 0; in.ready() && k < 100; k++) {
                        String str2 = in.readLine();
                        if (str2 != null && !str2.startsWith("----")) {
                            str1 = str2.replace("E VLC", "");
                        }
                    }
                    if (str1 != null) {
                        logOut.append(str1);
                    }
                    in.close();
                    if (process != null)
                        process.destroy();
                } catch (Exception ex) { }
            }
        }
        break;
        default:
        // Activity owners get a larger starting budget of 150 plus the same track-index term.
        m = mMediaPlayer.getAudioTrackIndex() / 100 + 150;
        while(!isCancelled() && !mMediaPlayer.timeshiftMode && !mMediaPlayer.isPlaying() && !activityStopped() && m >= 0) {
            try {
                int k = i / 100;
                
                // Each poll sleeps in 100 ms slices, at least one, and checks for cancellation
                // between slices, so cancel() ends the wait within about 100 ms; with the fixed
                // 100 ms interval k is 1.
                j = k > 0 ? k : 1;
                for (;j > 0 && !isCancelled(); j--) {
                    Thread.sleep(100L);
                }
                m--;
            }
            catch (InterruptedException ex) { }
        }
        if (!activityStopped()) {
            if (mMediaPlayer.lastMediaUrl != null) {
                logOut.append(mMediaPlayer.lastMediaUrl);
            }
        }
        break;
        }
    }

    public final void reportResult() {
        int i = state;
        StringBuilder log = logOutput;
        MediaPlayerBase mMediaPlayer = mediaPlayer;
        if (playerRef.get() == null) {
            return;
        }
        switch (i) {
            case 0:
                if (mMediaPlayer.isPlaying() || mMediaPlayer.timeshiftMode || ((LiveChannelSession) playerRef.get()).playbackStopped) {
                    ((LiveChannelSession) playerRef.get()).getClass();
                    AppUtils.log((new StringBuilder()) 
                        .append("---------------- MONITOR MEDIA PLAYER FINISHED ----------------------")
                        .toString(),false,false,false);
                } else  {
                    // The collected text, which is the last media URL followed by any logcat line,
                    // replaces lastMediaUrl before the session hears of the timeout.
                    mMediaPlayer.lastMediaUrl = log.toString();
                    ((LiveChannelSession) playerRef.get()).onMediaPlayerEvent(PlayerEvent.TIMEOUT);
                    ((LiveChannelSession) playerRef.get()).getClass();                 
                    AppUtils.log((new StringBuilder())
                        .append("---------------- MONITOR MEDIA PLAYER TIMEOUT ----------------------")
                        .toString(),false,false,false);
                }
                
            break;
                        
        default:
            // On timeout the activity's lastUrl gets only the media URL, or an empty string if
            // none was recorded, since this path never reads logcat.
            if (mMediaPlayer.isPlaying() || mMediaPlayer.timeshiftMode || ((PlayerActivity) playerRef.get()).monitorStopped) {
                mMediaPlayer.resolveUrlPlaceholders();
                ((PlayerActivity) playerRef.get()).getClass();
            } else  {
                ((PlayerActivity) playerRef.get()).lastUrl = log.toString();
                ((PlayerActivity) playerRef.get()).onMediaPlayerEvent(PlayerEvent.TIMEOUT);
                ((PlayerActivity) playerRef.get()).getClass();                 
            }
            break;
        }

    }

    public PreparePlaybackTask(PlayerActivity activity, BasePlayer player, boolean z, int state) {
        super();
        // Activity owners always get state 1 and a 100 ms poll interval.
        this.state = 1;
        playerRef = new WeakReference(activity);
        mediaPlayer = player;
        collectLogs = z;
        pollIntervalMs = 100;
    }

    public PreparePlaybackTask(LiveChannelSession session, MediaPlayerBase player, boolean z, int pollInterval, int unused) {
        this(session, player, z, pollInterval);
    }
    
    public PreparePlaybackTask(LiveChannelSession session, MediaPlayerBase player, boolean z, int pollInterval) {
        super();       
        this.state = 0; 
        playerRef = new WeakReference(session);
        mediaPlayer = player;
        collectLogs = z;
        pollIntervalMs = pollInterval;
    }

    @Override
    public final Void doInBackground(Void... params) {
        // Runs on a worker thread and blocks it for the whole wait.
        monitor();
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        // AsyncTask calls this on the main thread only if the task was not cancelled, so a
        // cancelled activity monitor reports nothing.
        reportResult();
    }

    @Override
    public final void onPreExecute() {
    }

}
