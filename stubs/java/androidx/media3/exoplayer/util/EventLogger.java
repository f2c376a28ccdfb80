/*
 * Stand-in for androidx.media3's EventLogger (media3 is not served): an analytics listener that
 * writes a player's state changes to the log.
 */
package androidx.media3.exoplayer.util;

import android.util.Log;

import androidx.media3.exoplayer.analytics.AnalyticsListener;

public final class EventLogger implements AnalyticsListener {
    private static final String TAG = "EventLogger";

    @Override
    public void onPlaybackStateChanged(EventTime eventTime, int state) {
        Log.d(TAG, "state [" + eventTime.currentPlaybackPositionMs + "]: " + state);
    }

    @Override
    public void onIsPlayingChanged(EventTime eventTime, boolean isPlaying) {
        Log.d(TAG, "isPlaying [" + eventTime.currentPlaybackPositionMs + "]: " + isPlaying);
    }
}
