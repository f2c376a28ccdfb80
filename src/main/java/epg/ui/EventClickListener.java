/*
 * Handles a click on an event's stream button. It first refreshes the adapter's fragment, then
 * looks up the service by the event's service ref and, when one is found, plays that service along
 * with the event. A ref with no matching service leads only to the refresh.
 */
package epg.ui;

import app.AppUtils;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.epg.list.EventListAdapter;
import app.transfer.DreamFragment;

import android.view.View;

public final class EventClickListener implements View.OnClickListener
{
    public final EpgSingleAdapter adapter;
    public final ProgramEvent event;

    public EventClickListener(EpgSingleAdapter epgsingleadapter, ProgramEvent programevent)
    {
        this.adapter = epgsingleadapter;
        this.event = programevent;
    }

    @Override
    public final void onClick(View view)
    {
        EventListAdapter epgsingleadapter = adapter;

        epgsingleadapter.fragment.refresh();
        AppUtils instance = AppUtils.getInstance(epgsingleadapter.activity);
        ProgramEvent programevent = event;

        Service2 service = instance.findService(null, programevent.getServiceRef());
        if (service != null)
        {
            boolean wasForced = DreamFragment.forceReload;
            AppUtils.getInstance(null).playService(service, null, false, programevent);
        }
    }
}
