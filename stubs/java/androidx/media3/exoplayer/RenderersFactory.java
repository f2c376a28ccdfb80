/*
 * Stand-in for androidx.media3's RenderersFactory (media3 is not served): makes the renderers of a
 * player. The stand-in player renders nothing and makes none.
 */
package androidx.media3.exoplayer;

public interface RenderersFactory {
}
