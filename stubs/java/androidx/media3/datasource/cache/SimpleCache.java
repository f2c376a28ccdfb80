/*
 * Stand-in for androidx.media3's SimpleCache (media3 is not served): a disk cache of media data,
 * released when no longer used. Nothing is cached here.
 */
package androidx.media3.datasource.cache;

public final class SimpleCache {
    public boolean released;

    public void release() {
        released = true;
    }
}
