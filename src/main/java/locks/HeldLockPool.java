/*
 * Bundled Glide: keeps up to ten released HeldLock objects for reuse.
 */
package locks;

import java.util.ArrayDeque;

public final class HeldLockPool {
    private final ArrayDeque<HeldLock> pool = new ArrayDeque<>();

    public HeldLockPool(int unused) {
    }

    public void offer(HeldLock lock) {
        synchronized (pool) {
            if (pool.size() < 10) {
                pool.offer(lock);
            }
        }
    }
}
