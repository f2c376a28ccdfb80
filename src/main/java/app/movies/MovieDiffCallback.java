/*
 * Diff callback of the movie lists: the same recording file is the same item; its content is
 * unchanged while title, length and size stay the same.
 */
package app.movies;

import androidx.recyclerview.widget.DiffUtil;

import app.epg.ProgramEvent;

import java.util.Objects;

public final class MovieDiffCallback extends DiffUtil.ItemCallback<ProgramEvent> {
    @Override
    public final boolean areContentsTheSame(ProgramEvent oldItem, ProgramEvent newItem) {
        return Objects.equals(oldItem.getTitle(), newItem.getTitle()) && oldItem.durationSeconds == newItem.durationSeconds
                && Objects.equals(oldItem.eventId, newItem.eventId);
    }

    @Override
    public final boolean areItemsTheSame(ProgramEvent oldItem, ProgramEvent newItem) {
        return oldItem.subtitle != null && oldItem.subtitle.equals(newItem.subtitle);
    }
}
