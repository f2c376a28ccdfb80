/*
 * Progress dialog driven by AppUtils property events for picon, cover, movie, group and IPTV
 * channel updates. Start events, and IPTV_CHANNELS_SAVED, set the maximum from their Integer
 * value. Count events, and IPTV_CHANNEL_PROGRESS, set the current progress. Several of them also
 * post a ProgressMessageRunnable to the UI thread to change the text. The dialog registers itself
 * with AppUtils on construction.
 */
package app.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import app.AppUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class PiconProgressDialog extends ProgressDialog implements PropertyChangeListener {

    /**
     * Stays null when the context is not an Activity; message updates are then skipped, while
     * maximum and progress still change.
     */
    public Activity activity = null;

    public PiconProgressDialog(Context context, int theme) {
        super(context, theme);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        AppUtils.getInstance(context).registerListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("PROGRESS_PICON_START".equals(evt.getPropertyName())) {
            // Each event must carry an Integer new value. Maximum and progress are set on the
            // calling thread, and only the message goes through runOnUiThread.
            setMax((Integer) evt.getNewValue());
            if (activity != null)
                activity.runOnUiThread(new ProgressMessageRunnable(this, 0));
        } else if ("PROGRESS_COVER_START".equals(evt.getPropertyName())) {
            setMax((Integer) evt.getNewValue());
            if (activity != null)
                activity.runOnUiThread(new ProgressMessageRunnable(this, 1));
        } else if ("PROGRESS_PICON_COUNT".equals(evt.getPropertyName())) {
            // Only the picon count update catches exceptions; a failure here is ignored and the
            // message is not updated.
            try {
                setProgress((Integer) evt.getNewValue());
                if (activity != null)
                    activity.runOnUiThread(new ProgressMessageRunnable(this, 2));
            } catch (Exception ignored) {
            }
        } else if ("PROGRESS_COVER_COUNT".equals(evt.getPropertyName())) {
            // Cover counts and movie starts change only the numbers, leaving the message as it is.
            setProgress((Integer) evt.getNewValue());
        } else if ("PROGRESS_MOVIE_START".equals(evt.getPropertyName())) {
            setMax((Integer) evt.getNewValue());
        } else if ("PROGRESS_GROUPS_START".equals(evt.getPropertyName()) || "IPTV_CHANNELS_SAVED".equals(evt.getPropertyName())) {
            setMax((Integer) evt.getNewValue());
        } else if ("PROGRESS_GROUPS_COUNT".equals(evt.getPropertyName()) || "IPTV_CHANNEL_PROGRESS".equals(evt.getPropertyName())) {
            setProgress((Integer) evt.getNewValue());
            // Group and IPTV events share action 3, the groups message. Movie counts use action 4,
            // which the runnable's default branch turns into the locations message.
            if (activity != null)
                activity.runOnUiThread(new ProgressMessageRunnable(this, 3));
        } else if ("PROGRESS_MOVIE_COUNT".equals(evt.getPropertyName())) {
            setProgress((Integer) evt.getNewValue());
            if (activity != null)
                activity.runOnUiThread(new ProgressMessageRunnable(this, 4));
        }
    }
}
