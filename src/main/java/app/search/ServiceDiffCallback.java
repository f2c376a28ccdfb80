package app.search;

import androidx.recyclerview.widget.DiffUtil;

import app.epg.EpgEvent;

public final class ServiceDiffCallback extends DiffUtil.ItemCallback
{
    @Override
    public final boolean areContentsTheSame(final Object o, final Object o2) {
        // Services compare by reference only, and a null reference on the first item never
        // matches.
        return ((EpgEvent)o).getServiceRef() != null && ((EpgEvent)o).getServiceRef().equals(((EpgEvent)o2).getServiceRef());
    }
    
    @Override
    public final boolean areItemsTheSame(final Object o, final Object o2) {
        // Identity also needs equal non-null long descriptions, so it is stricter than the content
        // check above.
        return ((EpgEvent)o).getServiceRef() != null && ((EpgEvent)o).getServiceRef().equals(((EpgEvent)o2).getServiceRef()) && ((EpgEvent)o).longDescription != null && ((EpgEvent)o).longDescription.equals(((EpgEvent)o2).longDescription);
    }
}
