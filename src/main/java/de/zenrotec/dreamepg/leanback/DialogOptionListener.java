/*
 * Acts on the shown dialog according to the option index it was built with: 0 opens the record
 * settings screen, 1 and 2 download the stream of VideoDetailsFragment.currentVideo, and any other
 * value deletes that video. Options 1, 2 and the default first run the same three c_2.s checks,
 * and when they call for it a PasswordDialog is shown in place of the action. Every branch except
 * 0 then calls launchPlayer on the host's fragment, whichever path was taken. The stop, pause and
 * resume player callbacks are empty, so only onDialogShown does any work.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Dialog;
import android.content.Intent;

import androidx.mediarouter.media.c_2;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.settings.SettingsRecordActivity;
import app.dialog.PasswordDialog;
import app.download.DownloadUrlHandler;
import app.player.PlayerCallbacks;

public final class DialogOptionListener implements PlayerCallbacks {

    /**
     * Chooses the branch in onDialogShown; any value other than 0, 1 or 2, negative numbers
     * included, falls to the default delete branch.
     */
    public final int option;

    /**
     * Supplies the fragment whose host activity, fragment manager and launchPlayer every branch
     * uses.
     */
    public final ActionClickListener host;

    public DialogOptionListener(ActionClickListener owner, int option) {
        this.option = option;
        this.host = owner;
    }

    @Override
    public final void onDialogShown(Dialog playerMessageDialog) {
        switch (this.option) {
            case 0: {
                // Option 0 only starts SettingsRecordActivity; unlike the other options it neither
                // checks for a password nor launches the player.
                Intent i = new Intent(this.host.fragment.getHostActivity(), SettingsRecordActivity.class);
                this.host.fragment.startActivity(i);
            }
            return;
            case 1: {
                // The PasswordDialog replaces the download only when the first two checks return
                // true and the third returns false; with true, true, true the download starts
                // directly.
                if (c_2.s(this.host.fragment, "check_password_protection", false) && c_2.s(this.host.fragment, "check_password_protect_settings", false) && !c_2.s(this.host.fragment, "pin_success", false)) {
                    PasswordDialog dialog = new PasswordDialog();
                    dialog.mode = 2;
                    dialog.pinPosition = 15;
                    dialog.activity = this.host.fragment.getHostActivity();
                    try {
                        // Any exception from show is swallowed, so launchPlayer on the next line
                        // runs whether or not the dialog appeared.
                        dialog.show(this.host.fragment.getFragmentManager(), "fragment_change_pin_dialog");
                    } catch (Exception exception) {
                        // empty catch block
                    }
                    this.host.fragment.launchPlayer();
                } else {
                    // buildStreamUrl is called with both boolean arguments false for the current
                    // video, and the resulting URL goes to the DownloadUrlHandler instance for the
                    // host activity.
                    DownloadUrlHandler.getInstance(this.host.fragment.getHostActivity()).startDownload(TVVideoActivity.buildStreamUrl(this.host.fragment.getHostActivity(), false, false, VideoDetailsFragment.currentVideo));
                    this.host.fragment.launchPlayer();
                }
            }
            return;
            case 2: {
                // Same checks, dialog settings and download as option 1, so both indices behave
                // identically.
                if (c_2.s(this.host.fragment, "check_password_protection", false) && c_2.s(this.host.fragment, "check_password_protect_settings", false) && !c_2.s(this.host.fragment, "pin_success", false)) {
                    PasswordDialog dialog = new PasswordDialog();
                    dialog.mode = 2;
                    dialog.pinPosition = 15;
                    dialog.activity = this.host.fragment.getHostActivity();
                    try {
                        dialog.show(this.host.fragment.getFragmentManager(), "fragment_change_pin_dialog");
                    } catch (Exception exception) {
                        // empty catch block
                    }
                    this.host.fragment.launchPlayer();
                } else {
                    DownloadUrlHandler.getInstance(this.host.fragment.getHostActivity()).startDownload(TVVideoActivity.buildStreamUrl(this.host.fragment.getHostActivity(), false, false, VideoDetailsFragment.currentVideo));
                    this.host.fragment.launchPlayer();
                }
            }
            return;
            default: {
                if (c_2.s(this.host.fragment, "check_password_protection", false) && c_2.s(this.host.fragment, "check_password_protect_settings", false) && !c_2.s(this.host.fragment, "pin_success", false)) {
                    PasswordDialog dialog = new PasswordDialog();
                    dialog.mode = 2;
                    // The delete branch passes pinPosition 14, unlike the 15 used by options 1 and
                    // 2.
                    dialog.pinPosition = 14;
                    dialog.activity = this.host.fragment.getHostActivity();
                    try {
                        dialog.show(this.host.fragment.getFragmentManager(), "fragment_change_pin_dialog");
                    } catch (Exception exception) {
                        // empty catch block
                    }
                    this.host.fragment.launchPlayer();
                } else {
                    // Removes VideoDetailsFragment.currentVideo through TVVideoActivity, then
                    // still launches the player.
                    TVVideoActivity.deleteMovie(this.host.fragment.getHostActivity(), VideoDetailsFragment.currentVideo);
                    this.host.fragment.launchPlayer();
                }
            }
            return;
        }
    }

    @Override
    public final void onPlayerStopped() {
    }

    @Override
    public final void onPlayerPaused() {
    }

    @Override
    public final void onPlayerResumed() {
    }
}
