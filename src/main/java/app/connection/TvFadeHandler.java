/*
 * Reacts to an overlay fading out or in, with mode choosing the behaviour. Mode 0 only logs, for
 * the movie list. Mode 1 tracks channel-list visibility in FragmentNavigator.channelListActive,
 * and sends "HIDE_UI" on fade out. Any other mode tracks main-screen visibility in
 * FragmentNavigator.mainScreenActive. On fade in it starts a fresh StopTask on the playback
 * fragment held by TVVideoActivity.activityRef and clears its initialized flag. On fade out it
 * sets the flag and cancels that task, then sends "HIDE_UI".
 */
package app.connection;

import app.AppUtils;
import app.playback.StopTask;
import app.ui.AppLog;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.leanback.VideoPlaybackFragment;

public final class TvFadeHandler extends AppLog {
    /**
     * 0 is the movie list, 1 the channel list, and any other value the main screen.
     */
    public final int mode;

    public TvFadeHandler(int mode) {
        this.mode = mode;
    }

    @Override
    public void onFadeOut() {
        switch (mode) {
            case 0:
                AppUtils.log("Fade Out MovieList", false, false, false);
                break;
            case 1:
                AppUtils.log("Fade Out Channels", false, false, false);
                FragmentNavigator.channelListActive = false;
                AppUtils.getDefault().sendEvent(null, "HIDE_UI");
                break;
            default:
                AppUtils.log("Fade Out", false, false, false);
                FragmentNavigator.mainScreenActive = false;
                // Both the static reference and its target are checked, since the fragment may
                // already be gone; the "HIDE_UI" event is still sent when it is.
                if (TVVideoActivity.activityRef != null && TVVideoActivity.activityRef.get() != null) {
                    VideoPlaybackFragment activity = (VideoPlaybackFragment) TVVideoActivity.activityRef.get();
                    activity.initialized = true;
                    if (activity.transportHelper != null)
                        activity.transportHelper.cancel(true);
                }
                AppUtils.getDefault().sendEvent(null, "HIDE_UI");
                break;
        }
    }

    @Override
    public void onFadeIn() {
        switch (mode) {
            case 0:
                AppUtils.log("Fade In MovieList", false, false, false);
                break;
            case 1:
                AppUtils.log("Fade In Channels", false, false, false);
                FragmentNavigator.channelListActive = true;
                break;
            default:
                AppUtils.log("Fade In", false, false, false);
                FragmentNavigator.mainScreenActive = true;
                if (TVVideoActivity.activityRef != null && TVVideoActivity.activityRef.get() != null) {
                    VideoPlaybackFragment activity = (VideoPlaybackFragment) TVVideoActivity.activityRef.get();
                    // A new StopTask replaces the old one on each fade in; it runs on executor 1
                    // and is cancelled by the next fade out.
                    activity.transportHelper = new StopTask(activity);
                    activity.initialized = false;
                    activity.transportHelper.executeOnExecutor(AppUtils.getInstance(activity.getContext()).getExecutor(1));
                }
                break;
        }
    }
}
