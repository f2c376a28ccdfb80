/*
 * Holds the Bouquet that an EPG update came from. Its refreshData broadcasts
 * DATA_UPDATE_FINISH_OTHER tagged "EPG".
 */
package app.action;

import android.content.Context;

import app.AppUtils;
import app.epg.Bouquet;

/** EPG update call finished */
public final class EpgUpdateTask extends Action2 {

    public final Bouquet source;

    public EpgUpdateTask(String message, int priority, Bouquet source) {
        super(message, priority);

        this.source = source;
    }

    @Override
    public void refreshData(Context context) {
        AppUtils.getApp(context).sendBroadcast("EPG", "DATA_UPDATE_FINISH_OTHER");
    }

    public Bouquet getSource() {
        return source;
    }

}
