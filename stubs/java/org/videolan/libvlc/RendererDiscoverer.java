/*
 * Stand-in for libVLC's RendererDiscoverer (the served libVLC holds only Android-native code that
 * cannot load on this JVM): finds renderers (cast devices) of a kind. There are no discovery
 * services here, so list() is empty and a started discoverer finds nothing.
 */
package org.videolan.libvlc;

public class RendererDiscoverer {
    public final String name;
    public EventListener eventListener;
    public boolean started;

    public RendererDiscoverer(LibVLC libVLC, String name) {
        this.name = name;
    }

    public static Description[] list(LibVLC libVLC) {
        return new Description[0];
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public boolean start() {
        started = true;
        return true;
    }

    public static final class Description {
        public final String name;

        public Description(String name) {
            this.name = name;
        }
    }

    /** A renderer found (ItemAdded) or gone (ItemDeleted). */
    public static class Event {
        public static final int ItemAdded = 0x502;
        public static final int ItemDeleted = 0x503;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }
}
