/*
 * Runs one of three list actions on a TimerListBuilder, chosen by the action code given at
 * construction.
 */
package app.timer.edit;

public final class TimerActionTask implements Runnable {
    public final int action;
    public final TimerListBuilder target;

    public TimerActionTask(final TimerListBuilder target, final int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void run() {
        // Action 0 reloads the current adapter and action 1 scrolls the auto timer tab's callbacks
        // to that tab; each is skipped when its target is null. Any other code calls reload(true,
        // true) on the builder.
        switch (this.action) {
            case 0:
                if (this.target.getCurrentAdapter() != null) {
                    this.target.getCurrentAdapter().getListView();
                    this.target.getCurrentAdapter().reload(true);
                }
                break;
            case 1:
                if (this.target.getCallbacks(TimerListBuilder.toTabType(3)) != null) {
                    this.target.getCallbacks(TimerListBuilder.toTabType(3)).
                            scrollTo(TimerListBuilder.toTabType(3));
                }
                break;
            default:
                this.target.reload(true, true);
                break;
        }
    }
}
