package settings;

import android.os.Build;
import android.provider.Settings;

import androidx.preference.Preference;

import app.dialog.ConfirmListener;
import app.livesession.PermissionUtils;
import app.player.DialogHelper;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class AutostartOverlayListener implements Preference.OnPreferenceChangeListener
{

    public final AdvancedSettingsFragment owner;

    public AutostartOverlayListener(AdvancedSettingsFragment owner)
    {
        this.owner = owner;
    }

    /**
     * Called when a Preference has been changed by the user. This is
     * called before the state of the Preference is about to be updated and
     * before the state is persisted.
     *
     * @param preference The changed Preference.
     * @param newValue   The new value of the Preference.
     * @return True to update the state of the Preference with the new value.
     */
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        if (((Boolean) newValue).booleanValue())
        {
            try
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    AdvancedSettingsFragment owner = this.owner;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Settings.canDrawOverlays(owner.getActivity()))
                    {
                        DialogHelper.showWithOptionalButtons(owner.getActivity(), R.string.autostart_overlay_title, R.string.autostart_overlay_msg, R.string.ok, null, null, new ConfirmListener(this, 5));
                    } else
                    {
                        if (!Settings.canDrawOverlays(owner.getActivity()))
                        {
                            if (PermissionUtils.checkOverlayPermission(owner.getActivity()) == -1)
                            {
                                PermissionUtils.requestPermissions(owner, new String[]{"android.permission.SYSTEM_ALERT_WINDOW"});
                            }
                            DialogHelper.showWithOptionalButtons(owner.getActivity(), R.string.autostart_workaround_title, R.string.autostart_workaround_msg, R.string.ok, null, null, null);
                        }
                    }
                }
            } catch (Exception e)
            {
            }
        }
        return true;
    }
}
