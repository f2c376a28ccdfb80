/*
 * The channel list of one bouquet for the TV channel list overlay: one EventHolder per service
 * with the event airing now. refresh starts a ChannelLoadTask (mode 1), which reads the bouquet's
 * now-events through Database.getEpgChannels, stores the holders in channels and announces
 * CHANNEL_DATA_AVAILABLE. getChannels hands out what is loaded so far, starting the first load,
 * and marks the holder of the channel that is playing as selected.
 */
package app.tasks;

import android.app.Activity;

import app.AppUtils;
import app.epg.Bouquet;
import app.epg.EventHolder;
import app.epg.ProgramEvent;
import app.format.Database;
import app.services.ChannelLoadTask;

import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ChannelData {
    public final Activity context;
    public final Bouquet bouquet;
    public CopyOnWriteArrayList channels;

    public ChannelData(Activity context, Bouquet bouquet) {
        this.context = context;
        this.bouquet = bouquet;
    }

    public final CopyOnWriteArrayList getChannels(Bouquet bouquet, ProgramEvent current) {
        if (this.channels == null) {
            this.channels = new CopyOnWriteArrayList();
            refresh(this.context, bouquet, false);
        }
        for (Object item : this.channels) {
            EventHolder holder = (EventHolder) item;
            holder.selected = current != null && current.getServiceRef() != null && current.getServiceRef().equals(holder.subtitle);
        }
        return this.channels;
    }

    public final void refresh(Activity activity, Bouquet bouquet, boolean updateNowNext) {
        new ChannelLoadTask(this, activity, bouquet, updateNowNext).executeOnExecutor(AppUtils.getInstance(activity).getExecutor(0));
    }

    public static Date parseDate(String value) throws ParseException {
        return Database.parseDate(value);
    }
}
