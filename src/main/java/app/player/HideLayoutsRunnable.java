package app.player;

import android.widget.TableRow;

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
                activity.findViewById(R.id.buttonBarLayoutServices).setVisibility(8);
                activity.findViewById(R.id.layoutTime).setVisibility(8);
                activity.findViewById(R.id.progressBarLayout).setVisibility(8);
                activity.findViewById(R.id.tableRowStreamDetails).setVisibility(8);
                activity.findViewById(R.id.intermediateMenu).setVisibility(8);
                activity.findViewById(R.id.layoutSubtitles).setVisibility(8);
                activity.findViewById(R.id.intermediateMenu).getVisibility();
                activity.findViewById(R.id.detailsLayout).setVisibility(8);
                ((TableRow) activity.findViewById(R.id.tableRowHelp)).setVisibility(8);
                activity.focusedButtonId = activity.getDefaultFocusId();
                activity.seekBarActive = false;
        }
    }
}
