package app.search;

import androidx.recyclerview.widget.DiffUtil;

import app.epg.EpgEvent;

public final class EventDiffCallback extends DiffUtil.ItemCallback
{
    @Override
    public final boolean areContentsTheSame(final Object o, final Object o2) {
        // Two events hold the same content only if the first has a non-null title equal to the
        // second's; two null titles count as different.
        return ((EpgEvent)o).getTitle() != null && ((EpgEvent)o).getTitle().equals(((EpgEvent)o2).getTitle());
    }
    
    @Override
    public final boolean areItemsTheSame(final Object o, final Object o2) {
        // Identity needs the same service reference and the same start second; a null reference on
        // the first item never matches.
        return ((EpgEvent)o).getServiceRef() != null && ((EpgEvent)o).getServiceRef().equals(((EpgEvent)o2).getServiceRef()) && ((EpgEvent)o).getStartSeconds() == ((EpgEvent)o2).getStartSeconds();
    }
}
