/*
 * Broadcast receiver shared by three owners, chosen by kind: 0 the live channel setup screen
 * (ScanFragment) hearing how far the channel sync got, 1 the TV input service hearing that the
 * blocked ratings or parental controls changed, 3 the player in picture-in-picture hearing its
 * media control actions (control_type 1 play/pause, 2 previous and 3 next event, 4 rewind,
 * 5 forward).
 */
package receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.TaskRunnable;

import app.AppUtils;
import app.player.PlayerActivity;

public final class ScanReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object fragment;

    public ScanReceiver(Object owner, int kind) {
        this.kind = kind;
        this.fragment = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0: {
                Activity activity = ((tvinput.ScanFragment) this.fragment).getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new TaskRunnable(this, intent, 9));
                }
                return;
            }
            case 1:
                AppUtils.log("LIVECHANNELS: " + intent.getAction(), false, false, false);
                return;
            default: {
                PlayerActivity activity = (PlayerActivity) this.fragment;
                switch (intent.getIntExtra("control_type", 0)) {
                    case 1:
                        activity.isTvDevice();
                        return;
                    case 2:
                        activity.hideOverlay();
                        return;
                    case 3:
                        activity.showOverlay();
                        return;
                    case 4:
                        activity.setSeekSteps(-30);
                        return;
                    case 5:
                        activity.setSeekSteps(30);
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
