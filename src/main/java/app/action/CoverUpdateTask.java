/*
 * Its refreshData announces that cover data is ready. It first broadcasts DATA_UPDATE_FINISH_OTHER
 * tagged "Cover", then MOVIE_DATA_AVAILABLE with no payload.
 */
package app.action;

import android.content.Context;

import app.AppUtils;

/**
 * Cover update finished
 */
public final class CoverUpdateTask extends Action2 {

    public CoverUpdateTask(int priority) {
        super("Cover Update", priority);
    }

    @Override
    public void refreshData(Context context) {
        AppUtils.getApp(context).sendBroadcast("Cover", "DATA_UPDATE_FINISH_OTHER");
        AppUtils.getApp(context).sendBroadcast(null, "MOVIE_DATA_AVAILABLE");
    }

}
