/*
 * Runnable meant to be posted to the UI thread: mode 0 scrolls the fragment's current adapter to
 * the shared selectedIndex, if an adapter exists, and any other mode makes the fragment reload
 * with force.
 */
package epg.ui;

public final class DeferredAction implements Runnable
{
    public final int mode;
    public final EpgSingleFragment target;

    public DeferredAction(EpgSingleFragment fragment, int scrollMode)
    {
        this.mode = scrollMode;
        this.target = fragment;
    }

    @Override
    public final void run()
    {
        switch (this.mode)
        {
            case 0:
                if (this.target.getCurrentAdapter() != null)
                    this.target.getCurrentAdapter().scrollTo(EpgSingleFragment.selectedIndex);
                break;
            default:
                this.target.reload(true);
                break;
        }
    }
}
