/*
 * Carries the data for a retried contact: a title, a path, the activity, an optional file and a
 * cancelled flag. The second constructor stores buttonLabel as title and method as path. It leaves
 * file null and cancelled false by default.
 */
package app.action;

import android.app.Activity;

import java.io.File;

/**
 * Try to contact again
 */
public final class ContactAgainTask extends Action2 {

    public final Activity activity;

    public final String path;

    public final String title;

    /**
     * This stays non-final, unlike the other fields, and is set only by the first constructor.
     */
    public File file;

    public boolean cancelled;

    public ContactAgainTask(String title, String path, Activity activity, File file) {
        super("Contact again", 3);

        this.title = title;
        this.path = path;
        this.file = file;
        this.activity = activity;
        this.cancelled = false;
    }

    public ContactAgainTask(String message, String buttonLabel, String method, Activity activity) {
        super(message, 3);

        title = buttonLabel;
        path = method;
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isCancelled() {
        return cancelled;
    }

}
