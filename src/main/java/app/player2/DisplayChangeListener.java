/*
 * Forwards Android display change callbacks to a DisplayModeHelper. Additions and removals are
 * ignored, while each change is logged with the display's description and sent as message 1 to the
 * helper's handler, so the helper processes it on that handler's thread.
 */
package app.player2;

import android.hardware.display.DisplayManager;
import android.util.Log;

import display.DisplayModeHelper;

public final class DisplayChangeListener implements DisplayManager.DisplayListener {
    public final DisplayModeHelper owner;

    public DisplayChangeListener(DisplayModeHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void onDisplayAdded(int displayId) {
    }

    @Override
    public final void onDisplayRemoved(int displayId) {
    }

    @Override
    public final void onDisplayChanged(int displayId) {
        Log.i("dreamPlayer", "onDisplayChanged. id= " + displayId + " " + this.owner.displayManager.getDisplay(displayId).toString());
        this.owner.handler.obtainMessage(1).sendToTarget();
    }
}
