/*
 * Connects the overlay seek bar to the player. User drags record the bar position in menuCounter,
 * and releasing the bar seeks there and restarts progress updates.
 */
package app.player;

import android.widget.SeekBar;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final PlayerOverlayActivity player;

    public SeekBarListener(PlayerOverlayActivity player) {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            this.player.menuCounter = progress;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (this.player.player != null) {
            // With duration 0 the position is passed as a fraction, so a bar value of 50 becomes
            // 0.5. Otherwise menuCounter is used as seconds.
            if (this.player.duration == 0) {
                this.player.player.restorePosition(this.player.duration, this.player.menuCounter / 100.0F);
                this.player.startProgressUpdates();
                return;
            }
            this.player.player.seekToSeconds(this.player.menuCounter);
            this.player.startProgressUpdates();
        }
    }
}
