/*
 * Tells the list differ that two entries are the same item, and have the same content, when their
 * titles are equal. Both checks use only the title, and an old entry with a null title never
 * counts as the same, even against another null title.
 */
package app.services;

import androidx.recyclerview.widget.DiffUtil;

import app.epg.ProgramEvent;

public final class BouquetDiffCallback extends DiffUtil.ItemCallback {
    @Override
    public final boolean areContentsTheSame(Object oldItem, Object newItem) {
        ProgramEvent programEvent = (ProgramEvent) oldItem;
        ProgramEvent programEvent2 = (ProgramEvent) newItem;
        return programEvent.getTitle() != null && programEvent.getTitle().equals(programEvent2.getTitle());
    }

    @Override
    public final boolean areItemsTheSame(Object oldItem, Object newItem) {
        ProgramEvent programEvent = (ProgramEvent) oldItem;
        ProgramEvent programEvent2 = (ProgramEvent) newItem;
        return programEvent.getTitle() != null && programEvent.getTitle().equals(programEvent2.getTitle());
    }
}
