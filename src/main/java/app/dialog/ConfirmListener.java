/*
 * Callback of the confirm and hint dialogs that the settings screens show through DialogHelper
 * and PasswordDialog (onDialogShown is the positive button, onPlayerResumed the negative one,
 * onPlayerStopped every dismissal). The kind tells the caller: 0 PIN entry locked, 1 reset to
 * defaults, 2 live channels setup hint, 3 web service disabled, 4 log to file, 5 overlay permission
 * for autostart, 6 recording folder set, 7 theme changed. Kind 8 is CastManager's listener of the cast state.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.preference.TwoStatePreference;

import com.google.android.gms.cast.framework.CastStateListener;

import app.AppUtils;
import app.connection.AppPreferences;
import app.player.CastManager;
import app.player.PlayerCallbacks;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.WebService;
import settings.AutostartOverlayListener;
import settings.LiveChannelsFragment;
import settings.LogToFileChangeListener;
import settings.RecordDirChangeListener;
import settings.ResetDefaultsClickListener;
import settings.ThemeChangeListener;
import settings.WebServiceChangeListener;

public final class ConfirmListener implements PlayerCallbacks, CastStateListener {
    public final Object target;
    public final int kind;

    public ConfirmListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onDialogShown(Dialog dialog) {
        switch (this.kind) {
            case 1:
                ((ResetDefaultsClickListener) this.target).fragment.resetDefaults();
                return;
            case 3:
                Activity activity = ((WebServiceChangeListener) this.target).fragment.getActivity();
                activity.stopService(new Intent(activity, WebService.class));
                return;
            case 5:
                Activity owner = ((AutostartOverlayListener) this.target).owner.getActivity();
                owner.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + owner.getPackageName())));
                return;
            case 6:
                // A writable download folder is set: the details' download (action 13) may start
                AppPreferences.init(((RecordDirChangeListener) this.target).fragment.getActivity()).setBoolean("recording_dir_set", true);
                ((RecordDirChangeListener) this.target).fragment.refreshLocations("download_location", false);
                return;
            case 7:
                AppUtils.restartApp(((ThemeChangeListener) this.target).fragment.getActivity(), MainActivityTV.class);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onPlayerResumed() {
        if (this.kind == 4) {
            LogToFileChangeListener listener = (LogToFileChangeListener) this.target;
            AppPreferences.init(listener.fragment.getActivity()).setBoolean("logToFileNew", false);
            ((TwoStatePreference) listener.fragment.findPreference("logToFileNew")).setChecked(false);
        }
    }

    @Override
    public final void onPlayerPaused() {
    }

    @Override
    public final void onPlayerStopped() {
        if (this.kind == 0) {
            ((PasswordDialog) this.target).dialog.dismiss();
        } else if (this.kind == 2) {
            ((LiveChannelsFragment) this.target).openGoogleTv();
        }
    }

    @Override
    public final void onCastStateChanged(int state) {
        ((CastManager) this.target).notifyListeners("Chromecast: State " + state);
    }
}
