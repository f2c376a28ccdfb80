/*
 * Runnable whose mode picks one of three UI jobs on the main TV activity: hiding the bottom status
 * text (mode 0), showing a timezone warning (mode 1), or, in any other mode, offering to clear
 * stored per-channel decoder settings.
 */
package app.connection;

import android.database.Cursor;
import android.view.View;

import app.AppUtils;
import app.player.DialogHelper;
import app.tasks.DelayedAction;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class MainActivityTask implements Runnable {
    public final MainActivityTV activity;
    public final int mode;

    public MainActivityTask(MainActivityTV mainActivityTV, int i) {
        this.mode = i;
        this.activity = mainActivityTV;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i;
        switch (this.mode) {
            case 0:
                try {
                    // Any exception, such as the view being absent from the current layout, is
                    // ignored.
                    this.activity.findViewById(R.id.bottomLayoutStatusText).setVisibility(View.INVISIBLE);
                    break;
                } catch (Exception e) {
                    break;
                }
            case 1:
                // The message ends with the default timezone ID and the current local time, e.g.
                // "Europe/Berlin (14:05)".
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                MainActivityTV mainActivityTV = this.activity;
                DialogHelper.showWithTexts(mainActivityTV, mainActivityTV.getString(R.string.wrong_timezone_title), this.activity.getString(R.string.wrong_timezone_msg) + "\n" + TimeZone.getDefault().getID() + " (" + simpleDateFormat.format(new Date()) + ")", this.activity.getString(R.string.ok), null, null, null);
                break;
            default:
                // Counts default_services rows that have a player set, or a hardware value that is
                // present and not -1; the cursor is closed in finally even if counting fails.
                Cursor cursorQuery = AppUtils.getAppState(this.activity).database.database.query("default_services", null, "player IS NOT NULL OR (hw IS NOT NULL AND hw != -1)", null, null, null, null);
                try {
                    i = cursorQuery.getCount();
                } finally {
                    cursorQuery.close();
                }
                // The dialog is offered only when at least one such row exists; the remove option
                // gets a DelayedAction built from this task with mode 28, and the keep option has
                // no action.
                if (i > 0) {
                    DialogHelper.showWithOptionalButtons(this.activity, R.string.decoder_title, R.string.channel_settings_exist, R.string.keep_settings, null, R.string.remove_settings, new DelayedAction(this, 28));
                    break;
                }
                break;
        }
    }
}
