package app.search;

import androidx.recyclerview.widget.DiffUtil;

import app.epg.ProgramEvent;

public final class ServiceDiffCallback extends DiffUtil.ItemCallback
{
    @Override
    public final boolean areContentsTheSame(final Object o, final Object o2) {
        // Reference and bouquet already match (areItemsTheSame), so contents compare the shown
        // title; a null title on the first item never matches.
        return ((ProgramEvent)o).getTitle() != null && ((ProgramEvent)o).getTitle().equals(((ProgramEvent)o2).getTitle());
    }
    
    @Override
    public final boolean areItemsTheSame(final Object o, final Object o2) {
        // Identity also needs equal non-null long descriptions.
        return ((ProgramEvent)o).getServiceRef() != null && ((ProgramEvent)o).getServiceRef().equals(((ProgramEvent)o2).getServiceRef()) && ((ProgramEvent)o).longDescription != null && ((ProgramEvent)o).longDescription.equals(((ProgramEvent)o2).longDescription);
    }
}
