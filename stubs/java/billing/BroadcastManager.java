/*
 * Stand-in for Google Play billing's internal broadcast manager (not served): it keeps the holder
 * that made it, the listener for purchase updates and the billing logger.
 */
package billing;

import android.support.v4.media.m_2;

public final class BroadcastManager {
    public final m_2 holder;
    public final MarkerUpdate listener;
    public final m_2 logger;

    public BroadcastManager(m_2 holder, MarkerUpdate listener, m_2 logger) {
        this.holder = holder;
        this.listener = listener;
        this.logger = logger;
    }
}
