/*
 * The message handler of a display mode switch (UhdHelper's work handler): 1 the display changed
 * (done when it now shows the requested mode), 2 the switch timed out, 3 report the mode in obj
 * at once, 5 the mode switch overlay had its time and the mode is set now.
 */
package display;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import de.zenrotec.dreamplayer.uhdhelper.Display;

public final class DisplayModeHandler extends Handler {
    public final DisplayModeHelper helper;
    public DisplayModeListener listener;
    public int requestedModeId = -1;

    public DisplayModeHandler(DisplayModeHelper helper, Looper looper) {
        super(looper);
        this.helper = helper;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                Display.Mode mode = helper.getCurrentMode();
                if (mode != null && mode.modeId == requestedModeId) {
                    Log.i("dreamPlayer", "Display mode changed to " + mode.toShortString());
                    helper.finishSwitch();
                    report(mode);
                }
                return;
            }
            case 2:
                Log.e("dreamPlayer", "Display mode switch timed out");
                helper.finishSwitch();
                report(null);
                return;
            case 3:
                report((Display.Mode) msg.obj);
                return;
            case 5:
                helper.overlayShown = true;
                try {
                    helper.applyPreferredMode(requestedModeId, helper.targetWindow.getAttributes().getClass().getDeclaredField("preferredDisplayModeId"));
                } catch (Exception e) {
                    helper.finishSwitch();
                    report(null);
                }
                return;
            default:
        }
    }

    public void report(Display.Mode mode) {
        if (listener != null) {
            listener.onModeChanged(mode);
        }
    }
}
