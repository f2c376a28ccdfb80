/*
 * Task named "Receiver switch" whose refreshData is overridden to do nothing.
 */
package app.action;

import android.content.Context;

/**
 * Receiver switch
 */
public final class ReceiverSwitchTask extends Action2 {

    public ReceiverSwitchTask() {
        super("Receiver switch", 7);
    }

    @Override
    public void refreshData(Context context) {

    }

}
