/*
 * DiffUtil callback for program events: two items are the same event when their start seconds
 * match, and unchanged when title and live flag also match; a null old title always counts as
 * changed.
 */
package epg.ui;

import androidx.recyclerview.widget.DiffUtil;

import app.epg.ProgramEvent;

public final class EpgDiffCallback extends DiffUtil.ItemCallback<ProgramEvent>
{
    @Override
    public final boolean areContentsTheSame(ProgramEvent oldItem, ProgramEvent newItem)
    {
        return oldItem.getStartSeconds() == newItem.getStartSeconds() && oldItem.getTitle() != null && oldItem.getTitle().equals(newItem.getTitle()) && oldItem.isLive() == newItem.isLive();
    }

    @Override
    public final boolean areItemsTheSame(ProgramEvent oldItem, ProgramEvent newItem)
    {
        return oldItem.getStartSeconds() == newItem.getStartSeconds();
    }
}
