/*
 * DiffUtil callback for ProgramEvent lists. Two events count as the same item, and as unchanged,
 * exactly when their titles are equal. An old event with a null title never matches, so DiffUtil
 * treats it as a different item.
 */
package app.dialog;

import androidx.recyclerview.widget.DiffUtil;

import app.epg.ProgramEvent;

public final class ItemDiffCallback extends DiffUtil.ItemCallback<ProgramEvent> {
    @Override
    public boolean areItemsTheSame(ProgramEvent oldItem, ProgramEvent newItem) {
        return oldItem.getTitle() != null && oldItem.getTitle().equals(newItem.getTitle());
    }

    @Override
    public boolean areContentsTheSame(ProgramEvent oldItem, ProgramEvent newItem) {
        return oldItem.getTitle() != null && oldItem.getTitle().equals(newItem.getTitle());
    }
}
