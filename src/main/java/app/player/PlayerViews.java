/*
 * Holds player settings and playback state as plain public fields, together with weak references
 * to a subtitle view, several surface views and other views. Beyond four getters that unwrap those
 * references it has no behaviour. Other code reads and writes the fields directly, so any ordering
 * between those updates is up to the callers.
 */
package app.player;

import android.view.SurfaceView;

import de.zenrotec.dreamplayer.exo.ui.SubtitleView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class PlayerViews {
    /**
     * Weak references do not keep the views alive, so the garbage collector may clear any of them
     * once nothing else holds the view.
     */
    public WeakReference primaryViewRef;
    public WeakReference thirdSurfaceViewRef;
    public WeakReference subtitleViewRef;
    public WeakReference surfaceViewRef;
    public int state;
    public int selectedIndex;
    public boolean prepared;
    public Integer pendingValue;
    public int counter;
    public boolean playing;
    public boolean paused;
    public boolean buffering;
    public boolean ended;
    public boolean muted;
    public boolean looping;
    public int offset;
    public int mode;
    public int type;
    public boolean released;
    public boolean visible;
    public int position;
    public boolean fullscreen;
    public int duration;
    public boolean live;
    public boolean seekable;
    public String url;
    public String title;
    public boolean subtitlesEnabled;
    public boolean audioOnly;
    public boolean hardwareDecoding;
    public String language;
    public boolean autoPlay;
    public boolean resumed;
    public boolean started;
    public int delay;
    public String path;
    public boolean error;
    public int retryCount;
    public boolean restarting;
    public boolean stopped;
    public WeakReference secondaryViewRef;
    public WeakReference secondSurfaceViewRef;
    /**
     * lastWidth, lastHeight, initialVolume and overrideWidth start at -1, and scaleEnabled starts
     * true. Every other field takes Java's default of 0, false or null.
     */
    public int lastWidth = -1;
    public int lastHeight = -1;
    public boolean scaleEnabled = true;
    public int aspectMode;
    public WeakReference playerViewRef;
    public WeakReference surfaceRef;
    public boolean useExoPlayer;
    public boolean softwareDecoding;
    public int hardwareMode;
    public boolean newHardwareDecoder;
    public int bufferSize;
    public int deblocking;
    public boolean frameSkip;
    public boolean audioStretch;
    public int resampler;
    public boolean deinterlacing;
    public String deinterlacingMode;
    public int openGl;
    public boolean asyncQueuing;
    public boolean tunneledPlayback;
    public boolean ffmpegAudio;
    public boolean audioPassthrough;
    public Integer audioDevice;
    public int initialVolume = -1;
    public String subtitleColor;
    public String subtitleSize;
    public boolean subtitleBold;
    public boolean subtitleBackground;
    public boolean debugLogging;
    public boolean verboseLogging;
    public String deviceProfile;
    public int streamType;
    public String extraOptions;
    public boolean movie;
    public boolean recording;
    public boolean liveTv;
    public boolean teletext;
    public boolean externalSubtitles;
    public boolean exoDvbSubtitles;
    public boolean channelZapping;
    public boolean magentaTv;
    public boolean hiddenChannel;
    public boolean keepOriginalHeight;
    public boolean forceHardwareDecoding;
    public boolean chromecast;
    public boolean chromecastPassthrough;
    public int chromecastQuality;
    public int screenWidth;
    public int screenHeight;
    public int overrideWidth = -1;
    public int windowWidth;
    public int windowHeight;

    /**
     * Returns null both when no reference was ever set and when the view has been collected, so
     * callers must check the result on each call.
     */
    public final SubtitleView getSubtitleView() {
        Reference reference = this.subtitleViewRef;
        return reference != null ? (SubtitleView) reference.get() : null;
    }

    /**
     * Follows the same null rules as getSubtitleView. The cast throws ClassCastException if the
     * reference holds something other than a SurfaceView.
     */
    public final SurfaceView getSurfaceView() {
        Reference reference = this.surfaceViewRef;
        return reference != null ? (SurfaceView) reference.get() : null;
    }

    public final SurfaceView getSecondSurfaceView() {
        Reference reference = this.secondSurfaceViewRef;
        return reference != null ? (SurfaceView) reference.get() : null;
    }

    public final SurfaceView getThirdSurfaceView() {
        Reference reference = this.thirdSurfaceViewRef;
        return reference != null ? (SurfaceView) reference.get() : null;
    }
}
