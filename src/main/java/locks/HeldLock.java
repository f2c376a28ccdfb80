/*
 * Bundled Glide: a lock of the disk cache write locker, with the number of threads holding or
 * waiting for it.
 */
package locks;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class HeldLock {
    public final Lock lock = new ReentrantLock();
    public int holders;
}
