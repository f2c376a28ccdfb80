/*
 * Reads and switches the display mode (resolution and refresh rate) of the screen the player is
 * on, in the shape of Amazon's UhdHelper: getCurrentMode/getSupportedModes read the display,
 * findMode picks the mode that suits a video, and PlayerActivity.changeDisplayMode starts a switch
 * with this helper's state (switchInProgress, handler, displayListener, overlay fields), which
 * applyPreferredMode ends by setting the window's preferred mode; DisplayModeHandler tells the
 * listener how it ended.
 */
package display;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicBoolean;

import de.zenrotec.dreamplayer.uhdhelper.Display;

public final class DisplayModeHelper {
    public final WeakReference<Context> contextRef;
    public final DisplayManager displayManager;
    public final DisplayModeHandler handler;
    public final AtomicBoolean switchInProgress = new AtomicBoolean(false);
    public DisplayModeListener listener;
    public DisplayManager.DisplayListener displayListener;
    public Window targetWindow;
    public boolean modeSwitchRequested;
    public boolean overlayRequired;
    public boolean overlayShown;
    public int aspectRatio;

    public final BroadcastReceiver overlayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (modeSwitchRequested && overlayRequired && !overlayShown) {
                handler.removeMessages(5);
                handler.sendMessage(handler.obtainMessage(5));
            }
        }
    };

    public DisplayModeHelper(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        this.handler = new DisplayModeHandler(this, Looper.getMainLooper());
    }

    public final android.view.Display getDisplay() {
        Context context = contextRef.get();
        if (context instanceof Activity) {
            return ((Activity) context).getWindowManager().getDefaultDisplay();
        }
        return displayManager.getDisplay(android.view.Display.DEFAULT_DISPLAY);
    }

    public static Display.Mode toMode(android.view.Display.Mode mode) {
        return new Display.Mode(mode.getModeId(), mode.getPhysicalWidth(), mode.getPhysicalHeight(), mode.getRefreshRate());
    }

    public final Display.Mode getCurrentMode() {
        return toMode(getDisplay().getMode());
    }

    public final Display.Mode[] getSupportedModes() {
        android.view.Display.Mode[] modes = getDisplay().getSupportedModes();
        Display.Mode[] result = new Display.Mode[modes.length];
        for (int i = 0; i < modes.length; i++) {
            result[i] = toMode(modes[i]);
        }
        return result;
    }

    /**
     * The mode for a video of the given size (width or height) and frame rate: autoRes 0 (off)
     * or autoRefresh below 0 (off) give none; 1 keeps the current resolution and matches the
     * refresh rate (the rate itself, else twice it); 2 also takes the resolution of that size when
     * the display has it.
     */
    public final Display.Mode findMode(int size, BigDecimal refreshRate, int autoRes, int autoRefresh) {
        if (autoRes == 0 || autoRefresh < 0) {
            return null;
        }
        Display.Mode current = getCurrentMode();
        Display.Mode[] modes = getSupportedModes();
        double rate = refreshRate.doubleValue();
        boolean sizeAvailable = false;
        if (autoRes == 2) {
            for (Display.Mode mode : modes) {
                sizeAvailable |= mode.width == size || mode.height == size;
            }
        }
        Display.Mode doubled = null;
        for (Display.Mode mode : modes) {
            boolean resolution = sizeAvailable ? mode.width == size || mode.height == size
                    : mode.width == current.width && mode.height == current.height;
            if (!resolution) {
                continue;
            }
            if (Math.abs(mode.refreshRate - rate) < 0.05) {
                return mode;
            }
            if (doubled == null && Math.abs(mode.refreshRate - 2 * rate) < 0.05) {
                doubled = mode;
            }
        }
        return doubled;
    }

    /** Sets the window's preferred display mode and waits up to 15 s for the display to follow. */
    public final void applyPreferredMode(int modeId, Field field) {
        try {
            WindowManager.LayoutParams attributes = targetWindow.getAttributes();
            field.setInt(attributes, modeId);
            targetWindow.setAttributes(attributes);
            handler.sendMessageDelayed(handler.obtainMessage(2), 15000L);
        } catch (Exception e) {
            Log.e("dreamPlayer", "Setting the preferred display mode failed: " + e.getMessage());
            finishSwitch();
            handler.sendMessage(handler.obtainMessage(3, null));
        }
    }

    /** Ends the switch in progress: stops listening to the display and the overlay. */
    public final void finishSwitch() {
        handler.removeMessages(2);
        handler.removeMessages(5);
        if (displayListener != null) {
            displayManager.unregisterDisplayListener(displayListener);
            displayListener = null;
        }
        if (modeSwitchRequested) {
            try {
                contextRef.get().unregisterReceiver(overlayReceiver);
            } catch (Exception e) {
                // not registered
            }
        }
        modeSwitchRequested = false;
        switchInProgress.set(false);
    }
}
