/*
 * Decides, for a RecyclerView list diff, whether two program events are the same auto timer and
 * whether its row must be redrawn; both checks cast each item to AutoTimer.
 */
package app.timer.edit;

import androidx.recyclerview.widget.DiffUtil;

import app.autotimer.AutoTimer;
import app.epg.ProgramEvent;

public final class AutoTimerDiffCallback extends DiffUtil.ItemCallback<ProgramEvent> {
    @Override
    public boolean areItemsTheSame(final ProgramEvent item1, final ProgramEvent item2) {
        final AutoTimer autoTimer1 = (AutoTimer) item1;
        final AutoTimer autoTimer2 = (AutoTimer) item2;
        return autoTimer1.autoTimerId != null && autoTimer1.autoTimerId.equals(autoTimer2.autoTimerId);
    }

    @Override
    public boolean areContentsTheSame(final ProgramEvent program1, final ProgramEvent program2) {
        // A null title or fingerprint on the first item counts as changed, so such a row is always
        // rebound.
        return program1.getTitle() != null && program1.getTitle().equals(program2.getTitle())
                && ((AutoTimer) program1).getFingerprint() != null
                && ((AutoTimer) program1).getFingerprint().equals(((AutoTimer) program2).
                getFingerprint());
    }
}
