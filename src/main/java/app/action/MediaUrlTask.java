/*
 * Holds a media request: a name, a folder, a source, a StorageInfo target and an autoStart flag.
 * Its execute does nothing.
 */
package app.action;

import android.app.Activity;

import app.epg.StorageInfo;

public final class MediaUrlTask extends Action2 {

    public final String name2;

    public final StorageInfo target;

    public final long duration;

    public final String source;

    public final boolean autoStart;

    public String folder;

    public MediaUrlTask(String message, String name2, String folder, String source, StorageInfo target, boolean autoStart) {
        super(message, 6);

        this.name2 = name2;
        this.folder = folder;
        // The folder is normalised to end in "/", so "media" becomes "media/". A null folder is
        // kept.
        if (folder != null && !folder.endsWith("/")) {
            this.folder = folder + "/";
        }
        this.source = source;
        // Duration is final and fixed at 0, so getDuration always returns 0.
        this.duration = 0;
        this.target = target;
        this.autoStart = autoStart;
    }

    @Override
    public void execute(Activity activity) {
        // nothing to do
    }

    public String getFolder() {
        return folder;
    }

    public StorageInfo getTarget() {
        return target;
    }

    public String getName2() {
        return name2;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public String getSource() {
        return source;
    }

    public long getDuration() {
        return duration;
    }

}
