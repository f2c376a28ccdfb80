/*
 * Holds the target of a timeshift download: a directory, a file name and two classes read back
 * through getters. Its execute does nothing.
 */
package app.action;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

/** Download timeshift stream */
public final class DownloadTimeshiftTask extends Action2 {

    public final Class stopClass;

    public final String fileName;

    public final Class startClass;

    public final long size;

    public final Uri uri;

    public String directory;

    public DownloadTimeshiftTask(String directory, String fileName, Class startClass, Class stopClass) {
        super("Download timeshift.ts", 3);

        this.startClass = startClass;
        this.stopClass = stopClass;
        // The literal "Downloads" is replaced with the absolute path of the public Downloads
        // directory. Any other value is kept as given.
        if ("Downloads".equals(directory)) {
            directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }
        this.directory = directory;
        // A trailing slash is appended so a file name can be joined directly; for example,
        // "/sdcard/x" becomes "/sdcard/x/". Null stays null.
        if (directory != null && !directory.endsWith("/")) {
            this.directory = directory + "/";
        }
        this.fileName = fileName;
        // Both fields are final and set only here, so getSize always returns 0 and getUri always
        // returns null.
        this.size = 0;
        this.uri = null;
    }

    @Override
    public void execute(Activity activity) {
        // nothing to do
    }

    public Uri getUri() {
        return uri;
    }

    public String getDirectory() {
        return directory;
    }

    public Class getStartClass() {
        return startClass;
    }

    public long getSize() {
        return size;
    }

    public Class getStopClass() {
        return stopClass;
    }

    public String getFileName() {
        return fileName;
    }

}
