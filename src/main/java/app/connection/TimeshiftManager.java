/*
 * Keeps timeshift state as one shared instance, including the active and paused flags that stop
 * clears. It also builds the segment directory and file names, checks disk space and write access,
 * and cleans up segment files. The directory comes from the timeshift_location preference, and
 * both delete methods do nothing when dont_delete_timeshift is set.
 */
package app.connection;

import android.content.Context;
import android.os.Environment;

import app.AppUtils;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.TimeshiftService;

import java.io.File;
import java.util.Date;

public final class TimeshiftManager {
    public static TimeshiftManager instance = null;

    public final Class mainActivityClass;
    public final Class timeshiftServiceClass;

    public long startTime = 0;
    public long defaultStartTime = 0;
    public boolean active = false;
    public boolean paused = false;
    public int channelId = 0;
    public int segmentLimit = 0;
    public Context context = null;

    public TimeshiftManager(Context context) {
        this.context = context;
        mainActivityClass = MainActivityTV.class;
        timeshiftServiceClass = TimeshiftService.class;
    }

    /**
     * Creates the instance on first call and then swaps in any non-null context, so newer contexts
     * replace older ones while the state stays.
     */
    public static TimeshiftManager getInstance(Context context) {
        if (instance == null) {
            instance = new TimeshiftManager(context);
        }

        if (context != null) {
            instance.context = context;
        }

        return instance;
    }

    public static boolean hasFreeSpace(String directory) {

        try {
            File file = new File(directory);
            long freeSpace = file.getFreeSpace();
            // 4000 * 1024 * 1024 = 4,194,304,000 bytes; free space must be strictly greater, and a
            // path getFreeSpace cannot resolve reports 0 and fails.
            long requiredSpace = 4000L * 1024 * 1024;
            if (freeSpace > requiredSpace) {
                return true;
            }
        } catch (Exception e) {
            AppUtils.logError("Free space", e);
        }

        return false;
    }

    public static boolean canWriteTo(String directory) {

        try {
            // A trailing slash is added so the probe lands inside the directory, e.g. "/data/ts"
            // gives "/data/ts/timeshift.ts".
            if (!directory.endsWith("/")) {
                directory += "/";
            }

            File f = new File(directory + "timeshift.ts");

            // The probe uses the first segment's own name, so an existing timeshift.ts is deleted
            // once found writable.
            if (!f.exists()) {
                f.createNewFile();
            }

            if (f.canWrite()) {
                f.delete();
                return true;
            }
        } catch (Exception e) {
            AppUtils.logError("Write access", e);
        }

        return false;
    }

    public void deleteFilesUpTo(int maxNumber) {

        AppPreferences prefs = AppPreferences.init(context);
        if (prefs.getBoolean2("dont_delete_timeshift", false)) {
            return;
        }

        // The bound is inclusive and index 0 is the unnumbered file, so maxNumber 2 removes
        // timeshift.ts, timeshift1.ts and timeshift2.ts; a negative value removes nothing.
        for (int i = 0; i <= maxNumber; i++) {
            if (new File(getTimeshiftPath(i, true)).exists()) {
                new File(getTimeshiftPath(i, true)).delete();
            }
        }
    }

    public void deleteAllFiles() {

        AppPreferences prefs = AppPreferences.init(context);
        if (prefs.getBoolean2("dont_delete_timeshift", false)) {
            return;
        }

        TimeshiftFileFilter filter = new TimeshiftFileFilter();
        String directory = getTimeshiftDirectory();
        File listFile[] = new File(directory).listFiles(filter);

        // listFiles gives null for a missing or unreadable directory, which makes this a no-op.
        if (listFile != null) {
            for (File file : listFile) {
                file.delete();
            }
        }
    }

    public String getTimeshiftPath(int number, boolean plain) {
        String result = null;

        if (plain) {
            if (number > 0) {
                result = getTimeshiftDirectory() + "timeshift" + number + ".ts";
            } else {
                result = getTimeshiftDirectory() + "timeshift.ts";
            }
        } else {
            if (number > 0) {
                result = "file://" + getTimeshiftDirectory() + "timeshift" + number + ".ts";
            } else {
                result = "file://" + getTimeshiftDirectory() + "timeshift.ts";
            }
        }

        return result;
    }

    public String getTimeshiftDirectory() {

        AppPreferences preferences = AppPreferences.init(context);
        String location = preferences.getStringWithDefault("timeshift_location", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());

        // The literal "Downloads" stands for the public Downloads directory.
        if ("Downloads".equals(location)) {
            location = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }

        // Fallback
        try {
            // If the path still doesn't exist after mkdirs, the public Downloads directory is used
            // instead.
            File f = new File(location);
            f.mkdirs();

            if (!f.exists()) {
                AppUtils.log("Using fallback timeshift location because configured location is not available: " + location, false, false, false);
                location = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            }
        } catch (Exception e) {
            // Empty because of fallback
        }

        // The result always ends in a slash, which the name concatenations rely on.
        if (!location.endsWith("/")) {
            location += "/";
        }

        return location;
    }

    public long getStartTime() {

        // A per-channel time in DownloadUtil.startTimes wins over defaultStartTime; the stored
        // value must be a Date.
        if (DownloadUtil.startTimes != null && DownloadUtil.startTimes.containsKey(channelId)) {
            return ((Date) DownloadUtil.startTimes.get(channelId)).getTime();
        }

        return defaultStartTime;
    }

    public boolean isEnabled() {
        // True only when use_timeshift (default true) is on and timeshift is not both active and
        // unpaused.
        boolean running = active && !paused;

        AppPreferences prefs = AppPreferences.init(context);
        return prefs.getBoolean2("use_timeshift", true) && !running;
    }

    public void stop() {
        String msg = "StopTimeshift";
        AppUtils.log(msg, false, false, false);

        // Listeners hear of the stop before files go; numbered segments up to segmentLimit are
        // removed first, then all filter matches, and the flags are cleared last.
        AppUtils.timeshiftStopped = true;
        AppUtils.getInstance(context).notifyListeners(null, "TIMESHIFT_STOPPED");

        deleteFilesUpTo(segmentLimit);
        deleteAllFiles();
        active = false;
        paused = false;
    }
}
