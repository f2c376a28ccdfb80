/*
 * Carries a power command, or a MAC and host for wake-on-LAN. When skipped is set, execute shows a
 * toast chosen by whether a MAC is present. It always broadcasts POWER_TASK_FINISHED with the
 * command.
 */
package app.action;

import android.app.Activity;

import app.AppUtils;
import de.zenrotec.dreamepg.tvh.tv.player.R;

/**
 * Switch power state
 */
public final class PowerChangeTask extends Action2 {

    public String mac;

    public String host;

    /**
     * The MAC/host constructor leaves this at 0.
     */
    public int command = 0;

    public PowerChangeTask(int command) {
        super("Change power", 2);

        this.command = command;
    }

    public PowerChangeTask(String mac, String host) {
        super("Change power", 2);

        this.mac = mac;
        this.host = host;
    }

    @Override
    public void execute(Activity activity) {
        // Toast
        if (skipped) {
            // A non-empty MAC selects the wake-on-LAN toast; null or empty selects the
            // power-command toast.
            if (mac != null && mac.length() > 0) {
                showToast(activity, activity.getString(R.string.wol_send), -1);
            } else {
                showToast(activity, activity.getString(R.string.power_command_send), -1);
            }
        }
        // This runs whether or not skipped is set.
        AppUtils.getApp(activity).sendBroadcast(command, "POWER_TASK_FINISHED");
    }

    public String getHost() {
        return host;
    }

    public String getMac() {
        return mac;
    }

    public int getCommand() {
        return command;
    }

}
