/*
 * Stand-in for androidx.media3's DefaultRenderersFactory (media3 is not served): keeps the renderer
 * settings the app chooses (extension renderers, asynchronous queueing, decoder fallback, the
 * decoder selector). The stand-in player renders nothing.
 */
package androidx.media3.exoplayer;

import android.content.Context;

import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;

public class DefaultRenderersFactory implements RenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_OFF = 0;
    public static final int EXTENSION_RENDERER_MODE_ON = 1;
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    protected final Context context;
    protected int extensionRendererMode = EXTENSION_RENDERER_MODE_OFF;
    protected boolean asynchronousQueueing;
    protected boolean enableDecoderFallback;
    protected MediaCodecSelector mediaCodecSelector;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }

    public DefaultRenderersFactory setExtensionRendererMode(int mode) {
        extensionRendererMode = mode;
        return this;
    }

    public DefaultRenderersFactory forceEnableMediaCodecAsynchronousQueueing() {
        asynchronousQueueing = true;
        return this;
    }

    public DefaultRenderersFactory setEnableDecoderFallback(boolean enable) {
        enableDecoderFallback = enable;
        return this;
    }

    public DefaultRenderersFactory setMediaCodecSelector(MediaCodecSelector selector) {
        mediaCodecSelector = selector;
        return this;
    }
}
