/*
 * Creates threads through the default executor factory and names each one "PlayBillingLibrary-"
 * plus a running number, giving every thread a distinct name.
 */
package app.tasks;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class BillingThreadFactory implements ThreadFactory {
    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    /**
     * Starts at 1 and is read with getAndIncrement, so concurrent calls never share a number: the
     * first thread gets 1, the next 2.
     */
    public final AtomicInteger threadCounter = new AtomicInteger(1);

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = this.defaultFactory.newThread(runnable);
        String str = "PlayBillingLibrary-";
        String count = String.valueOf(this.threadCounter.getAndIncrement());
        // String.valueOf of an int is never empty, so the concat branch always runs.
        thread.setName(!count.isEmpty() ? str.concat(count) : new String(str));
        return thread;
    }
}
