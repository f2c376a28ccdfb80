package app.search;

import androidx.recyclerview.widget.DiffUtil;

import app.epg.ProgramEvent;

public final class ServiceDiffCallback extends DiffUtil.ItemCallback
{
    @Override
    public final boolean areContentsTheSame(final Object o, final Object o2) {
        // Services compare by reference only, and a null reference on the first item never
        // matches.
        return ((ProgramEvent)o).getServiceRef() != null && ((ProgramEvent)o).getServiceRef().equals(((ProgramEvent)o2).getServiceRef());
    }
    
    @Override
    public final boolean areItemsTheSame(final Object o, final Object o2) {
        // Identity also needs equal non-null long descriptions, so it is stricter than the content
        // check above.
        return ((ProgramEvent)o).getServiceRef() != null && ((ProgramEvent)o).getServiceRef().equals(((ProgramEvent)o2).getServiceRef()) && ((ProgramEvent)o).longDescription != null && ((ProgramEvent)o).longDescription.equals(((ProgramEvent)o2).longDescription);
    }
}
