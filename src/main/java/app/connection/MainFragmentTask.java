/*
 * A Runnable whose run performs one job for the main TV fragment, chosen by the action index fixed
 * at construction. The jobs are doing nothing, refreshing the clock text, queueing EPG updates for
 * the shown services, restarting the activity, or showing a toast. Every job reads the fragment
 * and its activity at the moment run is called, not at construction.
 */
package app.connection;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.AppUtils;
import app.action.DataUpdateAction;
import app.action.TaskManager;
import app.epg.Bouquet;
import app.epg.Service2;
import app.format.Database;
import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

public final class MainFragmentTask implements Runnable {
    
    public final int action;
    public final MainFragmentTV fragment;

    public MainFragmentTask(MainFragmentTV fragment, final int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        final int action = this.action;
        final MainFragmentTV fragment = this.fragment;
        switch (action) {
            case 0:
                return;
            case 1:
                // The clock shows the current time when the show_clock check passes (default true)
                // and is hidden otherwise.
                final TextView textView = this.fragment.getActivity().findViewById(R.id.time_text);
                if (androidx.mediarouter.media.c_2.r(this.fragment, "show_clock", true)) {
                    textView.setText(Database.getInstance().formatTime(new Date()));
                    textView.setVisibility(View.VISIBLE);
                    return;
                }
                textView.setVisibility(View.GONE);
                return;
            case 2:
                // Queues one EPG update task per distinct service name across all displayed
                // bouquets. The set keeps a service listed in several bouquets from being queued
                // twice; two different services sharing a name also get only one task.
                final HashSet<String> set = new HashSet<String>();
                final Iterator<Bouquet> iterator = this.fragment.displayedBouquets.iterator();
                while (iterator.hasNext()) {
                    final Iterator<Service2> iterator2 = iterator.next().getServices().iterator();
                    while (iterator2.hasNext()) {
                        final Service2 obj = iterator2.next();
                        if (!set.contains(obj.name)) {
                            TaskManager.getInstance(this.fragment.getActivity()).addTask(new DataUpdateAction("EPG Update " + obj.name, 5, obj, false, false, false, false, false));
                            set.add(obj.name);
                        }
                    }
                }
                return;
            case 3:
                this.fragment.restartActivity();
                return;
            // Any other action index shows a long toast saying a download was added.
            default:
                AppUtils.getInstance(fragment.getActivity()).showMessage(fragment.getActivity(), Toast.LENGTH_LONG, R.color.tv_brand_blue_darker, fragment.getString(R.string.download_added));
        }
    }
}
