/*
 * OK handler of the log-to-file dialog. It opens MainActivityTV through AppUtils.openActivity,
 * starting from the activity that hosts the parent listener's fragment, and ignores the button
 * index.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.content.DialogInterface;

import app.AppUtils;
import app.connection.BaseActivity;

public final class OpenLogActivityClickListener implements DialogInterface.OnClickListener {
    public final LogToFileChangeListener parent;

    public OpenLogActivityClickListener(LogToFileChangeListener logToFileChangeListener) {
        this.parent = logToFileChangeListener;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        LogToFileChangeListener logToFileChangeListener = this.parent;
        // The activity is fetched from the fragment at click time, because this listener keeps
        // only a reference to its parent listener.
        Activity activity = logToFileChangeListener.fragment.getActivity();
        logToFileChangeListener.fragment.getClass();
        AppUtils.openActivity(activity, MainActivityTV.class);
    }
}
