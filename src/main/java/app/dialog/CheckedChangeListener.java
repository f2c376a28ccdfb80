/*
 * Builds one checked-change handler whose behaviour is fixed by actionType at construction. Mode 0
 * keeps the data-update dialog's EPG box in line with its bouquet boxes. Mode 1 only fetches the
 * AppUtils instance for the recording path manager. Any other value mirrors the new state onto a
 * Switch and can open a VPS dialog from the timer editor. The fragment passed in must be of the
 * type its mode casts to.
 */
package app.dialog;

import android.app.Fragment;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;

import app.AppUtils;
import app.connection.AppPreferences;
import app.epg.Bouquet;
import app.timer.edit.TimerEditFragment;

public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
  public final Fragment fragment;

  public final CompoundButton switchButton;

  public final int  actionType;

  public CheckedChangeListener(Fragment fragment, CompoundButton switchButton, int actionType)
  {
    this.actionType = actionType;
    this.fragment = fragment;
    this.switchButton = switchButton;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    // Each case casts fragment to a different class, so a listener built with the wrong mode for
    // its fragment throws ClassCastException on the first toggle.
    switch (actionType)
    {
      case 0:
      {
        // Checking any bouquet forces EPG on.
        if (isChecked)
        {
          DataUpdateDialog d = (DataUpdateDialog) fragment;

          if (!d.epgCheckBox.isChecked())
          {
            // The listener is detached around setChecked so this programmatic change does not fire
            // DataUpdateCheckListener, and a fresh mode-0 listener is attached afterwards.
            d.epgCheckBox.setOnCheckedChangeListener(null);
            d.epgCheckBox.setChecked(true);
            d.epgCheckBox.setOnCheckedChangeListener(new DataUpdateCheckListener(d, 0));
          }
        }
        else
        {
          DataUpdateDialog d = (DataUpdateDialog) fragment;

          // On uncheck, EPG stays checked only if some bouquet box is still checked. For example,
          // three bouquets with one checked gives true, and none checked or an empty map gives
          // false.
          boolean hasActiveBouquets = false;

          for (Bouquet b : d.checkBoxes.keySet())
          {
            CheckBox c = d.checkBoxes.get(b);

            if (c.isChecked())
              hasActiveBouquets = true;
          }

          d.epgCheckBox.setOnCheckedChangeListener(null);
          d.epgCheckBox.setChecked(hasActiveBouquets);
          d.epgCheckBox.setOnCheckedChangeListener(new DataUpdateCheckListener(d, 0));
        }
        BaseDialogFragment f = (DataUpdateDialog) fragment;
        AppUtils.getInstance(f.getHostActivity());
        break;
      }
      case 1:
      {
        BaseDialogFragment f = (RecordingPathManagerDialog) fragment;
        AppUtils.getInstance(f.getHostActivity());
        break;
      }
      default:

        if (isChecked)
        {
          ((Switch) switchButton).setChecked(true);

          Fragment f = fragment;
          TimerEditFragment s = (TimerEditFragment) f;

          // The VPS dialog opens each time the switch turns on while the preference
          // check_timer_vps is false or missing.
          if (!AppPreferences.init(null).getBoolean("check_timer_vps", false))
          {
            VpsDialog vpsDialog = new VpsDialog();
            vpsDialog.timerFragment = s;
            vpsDialog.activity = null;
            vpsDialog.show(s.getFragmentManager(), "fragment_vps_dialog");
          }
        }
        else
        {
          ((Switch) switchButton).setChecked(false);
        }
        break;
    }
  }
}
