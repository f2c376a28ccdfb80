/*
 * Listener of a libVLC renderer discoverer started by CastManager.scanDevices: reports renderers
 * (Chromecast devices) that appear or disappear to CastManager's listeners.
 */
package renderer;

import org.videolan.libvlc.RendererDiscoverer;

import app.player.CastManager;
import vlc.playback.VlcPlayer;

/**
 * Each discoverer gets its own listener that carries its source name, so every message says which
 * discoverer saw the renderer.
 */
public final class RendererEventListener implements RendererDiscoverer.EventListener {
    public final CastManager manager;
    public final String source;
    public final VlcPlayer player;
    public final int kind;

    public RendererEventListener(CastManager manager, String source, VlcPlayer player, int kind) {
        this.manager = manager;
        this.source = source;
        this.player = player;
        this.kind = kind;
    }

    @Override
    public final void onEvent(RendererDiscoverer.Event event) {
        // Only added and deleted items produce a message; any other event type passes through
        // without notifying CastManager's listeners.
        if (event.type == RendererDiscoverer.Event.ItemAdded) {
            // The source string is appended unchanged at the end of the message.
            this.manager.notifyListeners("Chromecast: Renderer added for " + this.source);
        } else if (event.type == RendererDiscoverer.Event.ItemDeleted) {
            this.manager.notifyListeners("Chromecast: Renderer removed for " + this.source);
        }
    }
}
