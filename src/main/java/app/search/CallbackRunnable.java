/*
 * Deferred work on a SearchTabFragment. Mode 0 reloads it with true. Any other mode reports the
 * current page to its page listener.
 */
package app.search;

public final class CallbackRunnable implements Runnable {
    public final int mode;
    public final SearchTabFragment owner;
    
    public CallbackRunnable(final SearchTabFragment owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        switch (this.mode) {
            default: {
                // Does nothing when no page listener is registered.
                if (this.owner.getPageListener() != null) {
                    this.owner.getPageListener().onPageSelected(this.owner.getCurrentPage());
                }
                return;
            }
            case 0: {
                this.owner.reload(true);
                return;
            }
        }
    }
}
