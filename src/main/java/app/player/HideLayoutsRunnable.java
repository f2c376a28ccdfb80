/*
 * Runs on the UI thread of PlayerOverlayActivity and does one of three jobs chosen by action: 0
 * stops the main player, 1 stops the picture-in-picture player, and any other value hides the
 * overlay panels and resets focus and seek state.
 */
package app.player;

import android.view.View;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class HideLayoutsRunnable implements Runnable {
    public final int action;
    public final PlayerOverlayActivity player;

    public HideLayoutsRunnable(PlayerOverlayActivity player, int action) {
        this.action = action;
        this.player = player;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                this.player.player.stopMedia(true, false, true);
                return;
            case 1:
                this.player.pipPlayer.stopMedia(true, false, true);
                return;
            default:
                PlayerOverlayActivity activity = this.player;
                activity.findViewById(R.id.buttonBarLayoutServices).setVisibility(View.GONE);
                activity.findViewById(R.id.layoutTime).setVisibility(View.GONE);
                activity.findViewById(R.id.progressBarLayout).setVisibility(View.GONE);
                activity.findViewById(R.id.tableRowStreamDetails).setVisibility(View.GONE);
                activity.findViewById(R.id.intermediateMenu).setVisibility(View.GONE);
                activity.findViewById(R.id.layoutSubtitles).setVisibility(View.GONE);
                activity.findViewById(R.id.intermediateMenu).getVisibility();
                activity.findViewById(R.id.detailsLayout).setVisibility(View.GONE);
                activity.findViewById(R.id.tableRowHelp).setVisibility(View.GONE);
                // Focus goes back to the activity's default id and seekBarActive is cleared;
                // PlaybackMonitorTask checks that flag before it posts seek-bar updates.
                activity.focusedButtonId = activity.getDefaultFocusId();
                activity.seekBarActive = false;
        }
    }
}
