/*
 * Cancel handler of the log-to-file dialog. It writes false to the "logToFileNew" preference,
 * reversing the switch-on that LogToFileChangeListener already accepted, and ignores the button
 * index it receives.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;

import app.connection.AppPreferences;

public final class LogToFileDisableClickListener implements DialogInterface.OnClickListener {
    public final LogToFileChangeListener parent;

    public LogToFileDisableClickListener(LogToFileChangeListener logToFileChangeListener) {
        this.parent = logToFileChangeListener;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        AppPreferences.init(this.parent.fragment.getActivity()).setBoolean("logToFileNew", false);
    }
}
