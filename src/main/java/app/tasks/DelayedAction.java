/*
 * Runs one of several small actions when player or dialog callbacks fire, chosen by the integer
 * type fixed at construction. The value field holds the object each action works on, and each
 * callback casts it to the class its type expects. The type also decides what the int constructor
 * stores in value and how toString describes the object. Types a callback does not handle fall
 * through to a default branch, which does nothing except in onDialogShown.
 */
package app.tasks;

import android.app.Dialog;
import de.zenrotec.dreamepg.HbbTVActivity;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import app.connection.AppPreferences;
import app.connection.MainActivityTask;
import app.connection.PlayerUpdateTask;
import epg.RecordedProgram;
import app.player.PlayerCallbacks;
import app.AppUtils;

public final class DelayedAction implements PlayerCallbacks {
    public final int type;
    public Object value;

    /**
     * The router argument is not stored, so type is 0 and value stays null.
     */
    public DelayedAction(androidx.mediarouter.media.c_2 mediaRouter) {
        type = 0;
    }

    public DelayedAction(int mode) {
        this.type = mode;
        Object obj = null;
        switch(mode) {
            case 13:
                obj = new HashMap<>();
                break;
            case 18:
                obj = null;
                break;
            case 22:
                obj = new RecordedProgram();
                break;
            default:
                // Uses the two-argument constructor with type 10, so building the nested object
                // does not run this switch again.
                obj = new DelayedAction(this, 10);
                break;
        }
        this.value = obj;
    }

    public DelayedAction(Object object, int i) {
        type = i;
        value = object;
    }

    @Override
    public void onPlayerResumed() {
        switch (type) {
            case 28:
                // Deletes default_services rows that have a player set, or an hw value that is
                // present and not -1, then logs how many rows were removed.
                AppUtils.log("removePlayerSettings " + AppUtils.getInstance(((MainActivityTask) value).activity).database.database
                        .delete("default_services", "player IS NOT NULL OR (hw IS NOT NULL AND hw != -1)", null), false,
                        false, false);
                break;
            default:
                break;
                
        }
    }
    @Override
    public void onPlayerStopped() {
        switch (type) {
          case 27:
              ((HbbTVActivity)value).finish();
              break;  
          default:
              break;
          }
    }

    @Override
    public void onPlayerPaused() {
    }

    @Override
    public void onDialogShown(Dialog dialog) {
        switch (type) {
            case 27:
                break;
            case 28:
                break;
            default:
                // Every type except 27 and 28 ends up here, so value must be a PlayerUpdateTask
                // for those types or the cast throws. The manual sleep timer setting is cleared,
                // the last interaction time is reset to now, and the running timer is cancelled.
                AppPreferences.init(((PlayerUpdateTask)value).activity).setString("sleeptimer_manual", "");
                ((PlayerUpdateTask)value).activity.lastInteraction = new Date();
                ((PlayerUpdateTask)value).activity.sleepTimer.cancel();
                break;
        }
            
    }

    public String toString() {
        switch (this.type) {
            case 16:
                return super.toString() + "{fragment=" + this.value + "}";
            case 17:
                return super.toString() + "{fragment=" + this.value + "}";
            case 24: {
                String valueOf = String.valueOf((File) this.value);
                // The 20 extra characters cover "Files.asByteSource(" (19) plus ")" (1). For a
                // path string "a.txt" (5 characters) the capacity is 25, exactly the result's
                // length.
                int capacity = valueOf.length() + 20;
                return new StringBuilder(capacity).append("Files.asByteSource(").append(valueOf).append(")").toString();
            }
            default:
                return super.toString();
        }
    }

}
