/*
 * Told by DisplayModeHelper how a display mode switch ended: the mode now set, or null when the
 * switch failed or timed out.
 */
package display;

import de.zenrotec.dreamplayer.uhdhelper.Display;

public interface DisplayModeListener {
    default void onModeChanged(Display.Mode mode) {
    }
}
