/*
 * Bundled Glide: a lookup key that goes back to its pool when offered (Poolable shape).
 */
package pool;

public interface PooledKey {
    void offer();
}
