/*
 * Stand-in for libVLC's LibVLC (the served libVLC holds only Android-native code that cannot load on
 * this JVM): the engine instance made from the option list. It keeps the options and the custom
 * property last set, and whether it was released; it decodes and renders nothing.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    public final List<String> options;
    public String customProperty;
    private boolean released;

    public LibVLC(Context context, List<String> options) {
        this.options = options == null ? new ArrayList<>() : new ArrayList<>(options);
    }

    public static String version() {
        return "3.0 (stand-in)";
    }

    public void setCustomProperty(String property) {
        customProperty = property;
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        released = true;
    }
}
