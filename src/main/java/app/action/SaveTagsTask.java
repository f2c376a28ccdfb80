/*
 * Holds the tag list to save. On success it queues a TagsUpdateAction; otherwise it shows a
 * save-failed error.
 */
package app.action;

import android.app.Activity;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;
import java.util.List;

import app.AppUtils;

/** Save tags */
public final class SaveTagsTask extends Action2 {

    public final List tags;

    public SaveTagsTask(ArrayList tags) {
        super("Save tags", 2);

        this.tags = tags;
    }

    @Override
    public void execute(Activity activity) {

        // The error path passes an empty detail, so no server text is shown.
        if (skipped) {
            TaskManager.getInstance(activity).addTask(new TagsUpdateAction("Update tags", 2));
        } else {
            // Error Handling
            AppUtils.getApp(activity).showError(activity, activity.getString(R.string.tags_save_failed), "", true);
        }

    }

    public List getTags() {
        return tags;
    }

}
