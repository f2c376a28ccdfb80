/*
 * Turns player and dialog callbacks into actions on one TVVideoActivity, with kind choosing the
 * branch in each callback. When a dialog is shown, kind 0 closes the activity; kinds 2 and any
 * unlisted value release the player first; kind 3 opens the channel list; kind 4 opens recording
 * settings; and kind 5 restarts the stream without timeshift. On pause, kind 0 flags a pending
 * channel switch and kind 1 shows device details. On resume, kind 0 plays the next recording after
 * the current one, while kinds 3 and 5 restart the stream with timeshift. onPlayerStopped does
 * nothing.
 */
package app.connection;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;

import app.AppUtils;
import app.epg.ProgramEvent;
import app.epg.rows.RowCursorMapper;
import app.player.DialogHelper;
import app.player.PlayerCallbacks;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.leanback.ChannelListFragment2;
import de.zenrotec.dreamepg.settings.SettingsRecordActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class TvVideoActionListener implements PlayerCallbacks {
    public final TVVideoActivity activity;
    public final int kind;

    public TvVideoActionListener(TVVideoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onDialogShown(Dialog dialog) {
        switch (kind) {
            case 0:
                dialog.dismiss();
                activity.finish();
                break;
            case 1:
                break;
            case 2:
            // Kind 2 and every kind without its own label share this path, which releases the
            // player if one exists before dismissing and finishing.
            default:
                ProgramEvent selChannel = TVVideoActivity.currentChannel;
                if (activity.player != null)
                    activity.player.releasePlayer();
                dialog.dismiss();
                activity.finish();
                break;
            case 3:
                FragmentNavigator.getInstance().showChannelList(activity, R.id.mainLayout, false, TVVideoActivity.currentServiceRef, false, true, false, false, TVVideoActivity.currentChannel);
                break;
            case 4: {
                // pipDisabled is set before the settings screen opens.
                activity.pipDisabled = true;
                Intent i2 = new Intent(activity, SettingsRecordActivity.class);
                activity.startActivity(i2);
                break;
            }
            case 5:
                activity.isTimeshift = false;
                activity.startStream();
                break;
        }
    }

    @Override
    public void onPlayerPaused() {
        switch (kind) {
            case 0:
                TVVideoActivity.channelSwitchPending = true;
                activity.resetLayout();
                break;
            case 1:
                // Shows a single-button details dialog built from the device name and the
                // activity's info text.
                DialogHelper.showWithTexts(activity, activity.getString(R.string.details), TVVideoActivity.getDeviceName() + " " + activity.getInfoText(), activity.getString(R.string.ok), null, null, null);
                break;
        }
    }

    @Override
    public void onPlayerResumed() {
        switch (kind) {
            case 0: {
                // Scans the movie list (category 3, current search filter) for the row whose
                // servicereffile equals the current channel's folderPath.
                Cursor cursor = AppUtils.getInstance(activity).database.getMoviesCursor(3, ChannelListFragment2.searchFilter);
                ProgramEvent programEvent = null;
                try {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String currentFolder = cursor.getString(cursor.getColumnIndexOrThrow("servicereffile"));
                        if (TVVideoActivity.currentChannel.folderPath.equals(currentFolder)) {
                            if (!cursor.isAfterLast()) {
                                // Steps to the following row and wraps to the first when the
                                // current one was last. With rows A, B, C and C playing, A is
                                // chosen; with a single row, the same recording plays again.
                                cursor.moveToNext();
                                if (cursor.isAfterLast())
                                    cursor.moveToFirst();
                            } else
                                cursor.moveToFirst();
                            programEvent = RowCursorMapper.recordingFromCursor(cursor);
                            break;
                        }
                        cursor.moveToNext();
                    }
                } finally {
                    // The cursor is closed in finally, even if mapping the row throws.
                    cursor.close();
                }
                // When no row matches, nothing is played.
                if (programEvent != null)
                    activity.playEvent(programEvent);
                break;
            }
            case 1:
                break;
            case 2:
            default:
                break;
            case 3:
                activity.isTimeshift = true;
                activity.startStream();
                break;
            case 4: {
                break;
            }
            case 5:
                activity.isTimeshift = true;
                activity.startStream();
                break;
        }
    }

    @Override
    public void onPlayerStopped() {
    }
}
