/*
 * DiffUtil callback for search results that treats two rows as the same event by service reference
 * and start second, and as unchanged by title.
 */
package app.search;

import androidx.recyclerview.widget.DiffUtil;

import app.epg.ProgramEvent;

public final class EventDiffCallback extends DiffUtil.ItemCallback
{
    @Override
    public final boolean areContentsTheSame(final Object o, final Object o2) {
        return ((ProgramEvent)o).getTitle() != null && ((ProgramEvent)o).getTitle().equals(((ProgramEvent)o2).getTitle());
    }
    
    @Override
    public final boolean areItemsTheSame(final Object o, final Object o2) {
        // A null service reference on the first item never matches, so that row is always treated
        // as a new item.
        return ((ProgramEvent)o).getServiceRef() != null && ((ProgramEvent)o).getServiceRef().equals(((ProgramEvent)o2).getServiceRef()) && ((ProgramEvent)o).getStartSeconds() == ((ProgramEvent)o2).getStartSeconds();
    }
}
