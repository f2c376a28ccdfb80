/*
 * Keeps one process-wide Cast helper that holds the Cast framework context, the activity listeners
 * that receive log messages, and the VLC renderer discoverers it starts. getInstance builds or
 * rebuilds the shared instance and adds each listener at most once. scanDevices asks LibVLC for
 * its renderer discovery services, then starts one discoverer per service and hands that
 * discoverer's events to a RendererEventListener.
 */
package app.player;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;

import app.dialog.ConfirmListener;

import java.util.concurrent.CopyOnWriteArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.RendererDiscoverer;

import renderer.RendererEventListener;

import vlc.playback.VlcPlayer;

public final class CastManager {
    public static CastManager instance = null;

    public CastContext castContext;
    public final CopyOnWriteArrayList<RendererDiscoverer> discoverers = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<ActivityListener> listeners = new CopyOnWriteArrayList<>();

    public CastManager(Context context) {
        // Any exception while getting the shared CastContext is swallowed, which leaves
        // castContext null. getInstance then builds a fresh instance on its next call.
        try {
            this.castContext = CastContext.getSharedInstance(context);

            if (this.castContext != null) {
                this.castContext.addCastStateListener(
                        new ConfirmListener(this, 8)
                );
            }
        } catch (Exception e) {
        }
    }

    public static CastManager getInstance(Context context, ActivityListener listener) {
        if (instance == null || instance.castContext == null) {
            instance = new CastManager(context);
        }

        if (listener != null && !instance.listeners.contains(listener)) {
            instance.listeners.add(listener);
        }

        return instance;
    }

    public final void notifyListeners(String message) {
        for (ActivityListener listener : this.listeners) {
            // Listeners must be VlcPlayer instances, because the cast throws ClassCastException
            // for any other ActivityListener type.
            if (listener != null) {
                ((VlcPlayer) listener).logInfo(message);
            }
        }
    }

    public final void scanDevices(String source, LibVLC vlc, VlcPlayer vlcPlayer) {
        this.notifyListeners("Chromecast: " + "scanChromecastDevices" + " " + source);

        for (RendererDiscoverer.Description description : RendererDiscoverer.list(vlc)) {
            this.notifyListeners("Chromecast: " + "Device" + ": " + description.name);

            RendererDiscoverer discoverer = new RendererDiscoverer(vlc, description.name);
            // Each started discoverer is added to discoverers. Nothing is removed here, so a
            // second scan adds to the list.
            this.discoverers.add(discoverer);
            discoverer.setEventListener(new RendererEventListener(this, source, vlcPlayer, 5));
            discoverer.start();
        }
    }
}
