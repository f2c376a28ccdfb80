/*
 * Lets a RecyclerView diff match timer rows by their kind id, and redraws a row only when its
 * title, start seconds or end seconds change.
 */
package app.timer.edit;

import androidx.recyclerview.widget.DiffUtil;

import app.epg.ProgramEvent;

// Compares timer list items
public final class TimerDiffCallback extends DiffUtil.ItemCallback<ProgramEvent> {
    @Override
    public boolean areItemsTheSame(final ProgramEvent p0, final ProgramEvent p1) {
        // A null kind on the first item never matches anything.
        return p0.kind != null && p0.kind.equals(p1.kind);
    }

    @Override
    public boolean areContentsTheSame(final ProgramEvent p0, final ProgramEvent p1) {
        return p0.getTitle() != null && p0.getTitle().equals(p1.getTitle())
                && p0.getStartSeconds() == p1.getStartSeconds()
                && p0.getEndSeconds() == p1.getEndSeconds();
    }
}
