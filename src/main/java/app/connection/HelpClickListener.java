/*
 * Handles two buttons of a connection error dialog. Kind 0 opens the setup help page in a browser
 * through an ACTION_VIEW intent, using the player help link when AppUtils.usePlayerHelp is set.
 * Any other kind builds a support report and queues it as a ContactAgainTask. The report holds the
 * dialog's result, the WebifConnection's last error and last message, the dialog message, and
 * every line in AppUtils.listeners.
 */
package app.connection;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.AppUtils;
import app.WebifConnection;
import app.action.ContactAgainTask;
import app.action.TaskManager;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.Iterator;

public final class HelpClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ConnectionErrorDialog data;

    public HelpClickListener(ConnectionErrorDialog data, int kind) {
        this.kind = kind;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int kind = this.kind;
        ConnectionErrorDialog data = this.data;
        switch (kind) {
            case 0:
                String defaultLink = data.host.context.getString(R.string.help_link_setup);
                ProfileChangeListener host = data.host;
                AppUtils.forContext(host.context).getClass();
                Context context = host.context;
                String link = AppUtils.usePlayerHelp ? context.getString(R.string.help_link_setup_player) : defaultLink;
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(link));
                // If no installed app can handle the link, startActivity throws
                // ActivityNotFoundException, and nothing here catches it.
                context.startActivity(intent);
                return;
            default:
                Context hostContext = data.host.context;
                // activity stays null when the host context is not an Activity, and that null is
                // passed to both TaskManager.getInstance and the task.
                Activity activity = null;
                if (hostContext instanceof Activity) {
                    activity = (Activity) hostContext;
                }
                AppUtils appUtils = AppUtils.forContext(hostContext);
                StringBuilder builder = new StringBuilder();
                builder.append("\n");
                // The report starts with an empty line, then "Result: <includeDetails>", the
                // device error, the dialog message and the last connection message, each on its
                // own line. One line per log entry follows.
                String lines = "Result: " + data.includeDetails + " \nDevice Error: " + WebifConnection.getInstance().lastError + "\n" + data.message + "\n" + WebifConnection.getInstance().getLastMessage() + "\n";
                StringBuilder lastLogs = new StringBuilder();
                Iterator<String> it = AppUtils.listeners.iterator();
                while (it.hasNext()) {
                    String next = it.next();
                    lastLogs.append(next);
                    lastLogs.append("\n");
                }
                String logs = lastLogs.toString();
                builder.append(lines).append(logs);
                String s = builder.toString();
                appUtils.getClass();
                TaskManager.getInstance(activity).addTask(new ContactAgainTask("Contact support", "Connection", s, activity));
                return;
        }
    }
}
