/*
 * Loads the picon of one service (an entry service reference → service of the map of services
 * without picon) while the picons are downloaded in parallel: the service name, normalized as in
 * AppUtils.mapPiconNames, is looked up in the file map (kind 0: local picon files, path by name;
 * kind 1: the picon site's file list, file name by name). A picon found is stored and its width
 * kept when it is the largest; the progress counter always advances and the latch is counted down.
 */
package app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.epg.Service2;
import app.format.Database;

public final class PiconDownloadTask implements Runnable {
    public final HashMap files;
    public final Map.Entry entry;
    public final Context context;
    public final Database database;
    public final int[] maxWidth;
    public final int[] counter;
    public final CountDownLatch latch;
    public final int kind;

    public PiconDownloadTask(HashMap files, Map.Entry entry, Context context, Database database, int[] maxWidth, int[] counter,
                             CountDownLatch latch, int kind) {
        this.files = files;
        this.entry = entry;
        this.context = context;
        this.database = database;
        this.maxWidth = maxWidth;
        this.counter = counter;
        this.latch = latch;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            Service2 service = (Service2) entry.getValue();
            Object file = files == null ? null : files.get(AppUtils.normalizeChannelName(service.getServiceName().toLowerCase().replace(".png", "")) + ".png");
            if (file != null) {
                Bitmap bitmap;
                if (kind == 0) {
                    bitmap = BitmapFactory.decodeFile(file.toString());
                } else {
                    InputStream in = new URL("https://files.example/images/picons/2.0/tv/" + file).openStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                }
                if (bitmap != null) {
                    int width = database.savePicon(service.getServiceRef(), bitmap);
                    synchronized (maxWidth) {
                        if (width > maxWidth[0])
                            maxWidth[0] = width;
                    }
                    synchronized (WebifConnection.class) {
                        WebifConnection.piconCount++;
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logError("Error downloading picon", e);
        } finally {
            synchronized (counter) {
                counter[0]++;
                AppUtils.getInstance(context).postEvent(counter[0], "PROGRESS_PICON_COUNT");
            }
            latch.countDown();
        }
    }
}
