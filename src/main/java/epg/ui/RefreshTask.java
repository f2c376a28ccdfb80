/*
 * Runnable that rebuilds the controller's EPG view: it clears every cached page adapter when a
 * list helper exists, resets the controller, sets the activity title to the bouquet name when a
 * bouquet is present, then sets up the views.
 */
package epg.ui;

import app.epg.list.EpgAdapterHost;

public final class RefreshTask implements Runnable
{
    public final EpgController host;

    public RefreshTask(EpgController controller)
    {
        this.host = controller;
    }

    @Override
    public final void run()
    {
        EpgAdapterHost adapter = this.host.listHelper;

        if (adapter != null)
        {
            ((EpgSingleFragment) adapter).removeCachedAdapter(null);
        }

        this.host.reset();

        if (this.host.getCurrentBouquet() != null)
        {
            String name = this.host.getCurrentBouquet().bouquetName;
            this.host.getActivity().setTitle(name);
        }
        this.host.setupViews();
    }
}
