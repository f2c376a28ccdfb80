package app.player;

import android.view.SurfaceView;

import de.zenrotec.dreamplayer.exo.ui.SubtitleView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class PlayerViews {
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
    public int lastWidth = -1;
    public int lastHeight = -1;
    public boolean scaleEnabled = true;

    public final SubtitleView getSubtitleView() {
        Reference reference = this.subtitleViewRef;
        return reference != null ? (SubtitleView) reference.get() : null;
    }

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
