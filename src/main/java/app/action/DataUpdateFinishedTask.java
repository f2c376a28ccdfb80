/*
 * Its refreshData closes a data update. It calls finishUpdate, clears
 * BackgroundService.updateRunning and broadcasts DATA_UPDATE_FINISHED. It can then set the power
 * state and switch the active profile before refreshing the UI.
 */
package app.action;

import android.content.Context;

import app.AppUtils;
import app.WebifConnection;
import app.StringUtils;
import app.connection.AppPreferences;
import de.zenrotec.dreamepg.BackgroundService;

/**
 * Data update finished
 */
public final class DataUpdateFinishedTask extends Action2 {

    public final boolean refresh;

    public final int targetId;

    public DataUpdateFinishedTask(String message, int priority, boolean refresh, int targetId) {
        super(message, priority);

        this.refresh = refresh;
        this.targetId = targetId;
    }

    @Override
    public void refreshData(Context context) {

        AppUtils.log("doAfterTask DataUpdateFinishedTask", false, false, false);

        AppUtils.getApp(context).finishUpdate();

        // Let service know it is finished
        BackgroundService.updateRunning = false;
        AppUtils.getApp(context).sendBroadcast("", "DATA_UPDATE_FINISHED");

        // Update power status
        if (refresh) {
            // This is called only when refresh is true.
            WebifConnection.getInstance().setPowerState(6);
        }

        // Set active profile id to load correct information
        if (targetId >= 0) {
            AppUtils.getApp(context);
            if (!AppUtils.updating) {
                AppPreferences.init(context).setActiveProfileId(targetId);
            }
        }

        // A failing UI refresh is logged and swallowed, so the steps above are not undone.
        try {
            AppUtils.getApp(context).refreshUi(null);
        } catch (Exception ex) {
            StringUtils.logException(ex, new StringBuilder("Exception DataUpdateFinishedTask: "), false, false, false);
        }
    }

}
