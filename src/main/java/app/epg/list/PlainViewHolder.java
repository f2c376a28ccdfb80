/*
 * Adds nothing to EpgAdapterHost; the constructor passes the fragment and mode straight through.
 */
package app.epg.list;

import app.transfer.DreamFragment;

public abstract class PlainViewHolder extends EpgAdapterHost {
    public PlainViewHolder(DreamFragment dreamFragment, int mode) {
        super(dreamFragment, mode);
    }
}
