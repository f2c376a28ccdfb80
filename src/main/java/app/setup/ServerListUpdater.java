/*
 * Refreshes the connection setup screen from its discoveredHosts list. With exactly one host and
 * an empty host field (action 3), it fills that field and enables Next. It then rebuilds the
 * server group action (1000) with one sub-action per host. It changes fragment actions, so it has
 * to run on the UI thread.
 */
package app.setup;

import androidx.leanback.widget.GuidedAction;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;
import java.util.List;

public final class ServerListUpdater implements Runnable
{
    public final ConnectionSetupFragment owner;

    public ServerListUpdater(ConnectionSetupFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        ConnectionSetupFragment thiz = owner;

        if (thiz.discoveredHosts.size() == 1)
        {
            // Only an empty field is filled, checking both the description and the edit title, so
            // a host the user already typed is never replaced.
            if ((thiz.findActionById(3).getDescription() == null || thiz.findActionById(3).getDescription().toString().length() == 0) && (thiz.findActionById(3).getEditTitle() == null
                    || thiz.findActionById(3).getEditTitle().length() <= 0))
            {
                thiz.findActionById(3).setDescription(thiz.discoveredHosts.get(0));
                thiz.findActionById(3).setEditTitle(thiz.discoveredHosts.get(0));
                thiz.notifyActionChanged(thiz.findActionPositionById(3));

                thiz.setNextEnabled(true);
            }
        }

        List<GuidedAction> serverGroupActions = new ArrayList<GuidedAction>();
        // Sub-action ids start at 1001 so they do not collide with the group id 1000; the first
        // host gets 1001 and the second gets 1002.
        int i = 1;

        for (String server : thiz.discoveredHosts)
        {
            serverGroupActions.add(new GuidedAction.Builder(thiz.getContext()).id(i + 1000).title(server).build());
            i++;
        }

        // If the group action is absent, the list is built and then dropped.
        if (thiz.findActionById(1000) != null)
        {
            thiz.findActionById(1000).setTitle(thiz.getLocalizedString(R.string.server2));
            thiz.findActionById(1000).setSubActions(serverGroupActions);
            thiz.findActionById(1000).setEnabled(true);
            thiz.notifyActionChanged(thiz.findActionPositionById(1000));
        }
    }
}
