/*
 * Stand-in for libVLC's MediaPlayer (the served libVLC holds only Android-native code that cannot
 * load on this JVM): plays a Media without decoding or rendering anything. It keeps the player state
 * (libvlc_state: 0 nothing, 1 opening, 3 playing, 4 paused, 5 stopped), the playing time (running
 * with the clock at the set rate while playing), position, rate, volume, audio delay, the selected
 * audio and subtitle tracks and the track lists of its media, and reports its state changes to the
 * EventListener, posted on the main looper as libVLC does.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

public class MediaPlayer {
    private static final int STATE_NOTHING = 0, STATE_OPENING = 1, STATE_PLAYING = 3, STATE_PAUSED = 4, STATE_STOPPED = 5;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final VideoOutput videoOutput = new VideoOutput();
    private EventListener eventListener;
    private Media media;
    private int state = STATE_NOTHING;
    private long time;
    private long playingSince;
    private float position;
    private float rate = 1.0f;
    private int volume = 100;
    private long audioDelay;
    private int audioTrack = -1;
    private int spuTrack = -1;
    private boolean released;
    public String audioOutput;
    public String audioOutputDevice;
    public boolean audioDigitalOutput;
    public String aspectRatio;
    public float scale;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    private void post(int type) {
        mainHandler.post(() -> {
            EventListener listener = eventListener;
            if (listener != null) {
                listener.onEvent(new Event(type));
            }
        });
    }

    public void setMedia(Media media) {
        this.media = media;
        state = STATE_NOTHING;
        time = 0;
        position = 0;
    }

    public Media getMedia() {
        return media;
    }

    public void play() {
        if (media == null || state == STATE_PLAYING) {
            return;
        }
        if (state != STATE_PAUSED) {
            state = STATE_OPENING;
            post(Event.Opening);
        }
        playingSince = SystemClock.uptimeMillis();
        state = STATE_PLAYING;
        post(Event.Playing);
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            time = getTime();
            state = STATE_PAUSED;
            post(Event.Paused);
        }
    }

    public void stop() {
        if (state != STATE_NOTHING && state != STATE_STOPPED) {
            state = STATE_STOPPED;
            time = 0;
            post(Event.Stopped);
        }
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public int getPlayerState() {
        return state;
    }

    /** Nothing is demuxed, so the length is unknown: 0. */
    public long getLength() {
        return 0;
    }

    public long getTime() {
        return state == STATE_PLAYING ? time + (long) ((SystemClock.uptimeMillis() - playingSince) * rate) : time;
    }

    public void setTime(long time) {
        this.time = time;
        playingSince = SystemClock.uptimeMillis();
    }

    public float getPosition() {
        return position;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        time = getTime();
        playingSince = SystemClock.uptimeMillis();
        this.rate = rate;
    }

    public int getVolume() {
        return volume;
    }

    public int setVolume(int volume) {
        this.volume = volume;
        return 0;
    }

    public long getAudioDelay() {
        return audioDelay;
    }

    public boolean setAudioDelay(long delay) {
        audioDelay = delay;
        return true;
    }

    public boolean setAudioOutput(String aout) {
        audioOutput = aout;
        return true;
    }

    public boolean setAudioOutputDevice(String id) {
        audioOutputDevice = id;
        return true;
    }

    public boolean setAudioDigitalOutputEnabled(boolean enabled) {
        audioDigitalOutput = enabled;
        return true;
    }

    public void setAspectRatio(String aspect) {
        aspectRatio = aspect;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    private List<IMedia.Track> tracksOfType(int type) {
        List<IMedia.Track> found = new ArrayList<>();
        for (int i = 0; media != null && i < media.getTrackCount(); i++) {
            if (media.getTrack(i).type == type) {
                found.add(media.getTrack(i));
            }
        }
        return found;
    }

    /** The tracks of a kind, after a "Disable" entry (-1); null when the media has none of it. */
    private TrackDescription[] describe(int type) {
        List<IMedia.Track> tracks = tracksOfType(type);
        if (tracks.isEmpty()) {
            return null;
        }
        TrackDescription[] descriptions = new TrackDescription[tracks.size() + 1];
        descriptions[0] = new TrackDescription(-1, "Disable");
        for (int i = 0; i < tracks.size(); i++) {
            descriptions[i + 1] = new TrackDescription(i, "Track " + (i + 1) + " - [" + tracks.get(i).codec + "]");
        }
        return descriptions;
    }

    public TrackDescription[] getAudioTracks() {
        return describe(IMedia.Track.AUDIO);
    }

    public TrackDescription[] getVideoTracks() {
        return describe(IMedia.Track.VIDEO);
    }

    public TrackDescription[] getSpuTracks() {
        return describe(IMedia.Track.TEXT);
    }

    public int getVideoTracksCount() {
        return tracksOfType(IMedia.Track.VIDEO).size();
    }

    public IMedia.VideoTrack getCurrentVideoTrack() {
        List<IMedia.Track> tracks = tracksOfType(IMedia.Track.VIDEO);
        return tracks.isEmpty() ? null : (IMedia.VideoTrack) tracks.get(0);
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public boolean setAudioTrack(int index) {
        audioTrack = index;
        return true;
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    public boolean setSpuTrack(int index) {
        spuTrack = index;
        return true;
    }

    public IVLCVout getVLCVout() {
        return videoOutput;
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        released = true;
        state = STATE_NOTHING;
    }

    /** Releases the player and forgets its listener. */
    public void cleanUp() {
        eventListener = null;
        release();
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        public TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** A state change of the player, by its libVLC event type. */
    public static class Event {
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    /** The player's video output: the views given to it and whether they are attached. */
    private static final class VideoOutput implements IVLCVout {
        private final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();
        private boolean attached;

        @Override
        public void setVideoView(SurfaceView videoView) {
        }

        @Override
        public void setVideoSurface(Surface videoSurface, SurfaceHolder surfaceHolder) {
        }

        @Override
        public void setSubtitlesView(SurfaceView subtitlesView) {
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            attached = true;
            for (Callback callback : callbacks) {
                callback.onSurfacesCreated(this);
            }
        }

        @Override
        public void detachViews() {
            attached = false;
            for (Callback callback : callbacks) {
                callback.onSurfacesDestroyed(this);
            }
        }

        @Override
        public boolean areViewsAttached() {
            return attached;
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void setWindowSize(int width, int height) {
        }
    }
}
