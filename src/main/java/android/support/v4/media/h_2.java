/*
 * Implements two unrelated runnables in one class; the int mode fixed at construction picks which
 * one an instance is, and the other fields hold that runnable's collaborators.
 * Mode 1 (MainFragmentTV, on the UI thread): shows the network indicator image of the main screen
 * while the receiver answers (a ResultList whose hasNext flag is false) and hides it otherwise.
 * Mode 2 (AppUtils.postToHandler, run on the posting thread): delivers the event (name, value) to
 * every PropertyChangeListener in the helper's listeners2 as a PropertyChangeEvent from the helper,
 * on the main thread: directly when posted there, otherwise through a Handler on the main looper
 * (a listener removed before its turn there gets none).
 */
package android.support.v4.media;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import app.AppUtils;
import app.epg.ResultList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class h_2 implements Runnable {
    private static Handler mainHandler;

    public final int mode;
    public final Object owner;
    public final Object first;
    public final Object second;

    public h_2(Object owner, Object first, Object second, int mode) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 1: {
                ResultList result = (ResultList) first;
                ImageView indicator = (ImageView) second;
                if (indicator != null) {
                    indicator.setVisibility(result != null && !result.hasNext ? View.VISIBLE : View.GONE);
                }
                return;
            }
            case 2: {
                AppUtils helper = (AppUtils) owner;
                final PropertyChangeEvent event = new PropertyChangeEvent(helper, (String) first, null, second);
                // The list is copy-on-write, so this walks a snapshot even if a listener
                // registers or removes one while the event is delivered.
                for (Object item : helper.listeners2) {
                    final PropertyChangeListener listener = (PropertyChangeListener) item;
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        listener.propertyChange(event);
                    } else {
                        synchronized (h_2.class) {
                            if (mainHandler == null) {
                                mainHandler = new Handler(Looper.getMainLooper());
                            }
                        }
                        mainHandler.post(new h_2(listener, event, helper, 3));
                    }
                }
                return;
            }
            case 3:
                // One delivery posted by mode 2, to a listener that has not left the helper meanwhile
                if (((AppUtils) second).listeners2.contains(owner))
                    ((PropertyChangeListener) owner).propertyChange((PropertyChangeEvent) first);
                return;
            default:
        }
    }
}
