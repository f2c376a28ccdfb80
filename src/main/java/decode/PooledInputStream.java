/*
 * Bundled Glide: a buffered input stream with a pooled buffer (RecyclableBufferedInputStream
 * shape); the mark limit can be set to the buffer's length.
 */
package decode;

public final class PooledInputStream {
    public volatile byte[] buffer;
    public int markLimit;

    public PooledInputStream(byte[] buffer) {
        this.buffer = buffer;
    }
}
