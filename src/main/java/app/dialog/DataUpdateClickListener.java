/*
 * Handles button clicks for DataUpdateDialog, with the action picked by actionType. Mode 0 resets
 * the content checkboxes, saves them, and shows a new DataUpdateDialog with the same activity and
 * forceUpdate flag. Mode 1 cancels the dialog interface. Other modes save settings and, unless
 * forceUpdate is set, restart BackgroundService with one boolean extra per content box and per
 * bouquet.
 */
package app.dialog;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.mediarouter.media.c_2;

import java.util.HashMap;

import app.AppUtils;
import app.action.TaskManager;
import app.epg.Bouquet;

import de.zenrotec.dreamepg.BackgroundService;

public class DataUpdateClickListener implements DialogInterface.OnClickListener
{
  /**
   * Inside onClick the parameter named dialog shadows this field, so this.dialog is the
   * DataUpdateDialog and the bare dialog is the clicked DialogInterface.
   */
  public final DataUpdateDialog dialog;

  public final int              actionType;

  public DataUpdateClickListener(DataUpdateDialog dialog, int actionType)
  {
    this.actionType = actionType;
    this.dialog = dialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    switch (actionType)
    {
      case 0:
      {
        // Forced updates fix the selection to timer, EPG and bouquets on, and everything else off.
        if (this.dialog.forceUpdate)
        {
          this.dialog.timerCheckBox.setChecked(true);
          this.dialog.moviesCheckBox.setChecked(false);
          this.dialog.movieLocationsCheckBox.setChecked(false);
          this.dialog.tagsCheckBox.setChecked(false);
          this.dialog.providerCheckBox.setChecked(false);
          this.dialog.coverCheckBox.setChecked(false);
          this.dialog.epgCheckBox.setChecked(true);
          this.dialog.bouquetsCheckBox.setChecked(true);
        }
        else
        {
          // Otherwise each box is set through the same helper with its own key and default.
          // Defaults are true for timer, movies, tags, EPG and bouquets, and false for movie
          // locations, provider and cover.
          c_2.setCheckedFromPreference(this.dialog, "DATAUPDATE_CONTENT_TIMER", true, this.dialog.timerCheckBox);
          c_2.setCheckedFromPreference(this.dialog, "DATAUPDATE_CONTENT_MOVIES", true, this.dialog.moviesCheckBox);
          c_2.setCheckedFromPreference(this.dialog, "DATAUPDATE_CONTENT_MOVIELOCATIONS", false, this.dialog.movieLocationsCheckBox);
          c_2.setCheckedFromPreference(this.dialog, "DATAUPDATE_CONTENT_TAGS", true, this.dialog.tagsCheckBox);
          c_2.setCheckedFromPreference(this.dialog, "DATAUPDATE_CONTENT_PROVIDER", false, this.dialog.providerCheckBox);
          c_2.setCheckedFromPreference(this.dialog, "DATAUPDATE_CONTENT_COVER", false, this.dialog.coverCheckBox);
          c_2.setCheckedFromPreference(this.dialog, "DATAUPDATE_CONTENT_EPG", true, this.dialog.epgCheckBox);
          c_2.setCheckedFromPreference(this.dialog, "DATAUPDATE_CONTENT_BOUQUETS", true, this.dialog.bouquetsCheckBox);
        }

        // The reset state is saved before the replacement dialog is created and shown.
        this.dialog.saveSettings();

        FragmentManager fm = this.dialog.getFragmentManager();
        DataUpdateDialog newFragment = new app.dialog.DataUpdateDialog();
        newFragment.activity = this.dialog.getActivity();        
        newFragment.forceUpdate = this.dialog.forceUpdate;

        newFragment.show(fm, "fragment_dataupdate_dialog");

        break;
      }

      case 1:
      {
        dialog.cancel();
        break;
      }
      default:
      {
        this.dialog.saveSettings();

        // In forceUpdate mode this branch only saves settings; no service is started here.
        if (!this.dialog.forceUpdate)
        {
          Intent intent = new Intent(this.dialog.getHostActivity(), BackgroundService.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          intent.putExtra("UPDATE_EPG", this.dialog.epgCheckBox.isChecked());
          intent.putExtra("UPDATE_TIMER", this.dialog.timerCheckBox.isChecked());
          intent.putExtra("UPDATE_MOVIES", this.dialog.moviesCheckBox.isChecked());
          intent.putExtra("UPDATE_MOVIELOCATIONS", this.dialog.movieLocationsCheckBox.isChecked());
          // This extra is true only when both movies and movie locations are unchecked. For
          // example, movies off with locations on gives false.
          intent.putExtra("NO_MOVIES_UPDATE", (this.dialog.movieLocationsCheckBox.isChecked() || this.dialog.moviesCheckBox.isChecked()) ? false : true);
          intent.putExtra("UPDATE_TAGS", this.dialog.tagsCheckBox.isChecked());
          intent.putExtra("UPDATE_PROVIDER", this.dialog.providerCheckBox.isChecked());
          // Picons are never requested from this dialog.
          intent.putExtra("UPDATE_PICONS", false);
          intent.putExtra("UPDATE_BOUQUETS", this.dialog.bouquetsCheckBox.isChecked());
          intent.putExtra("UPDATE_COVER", this.dialog.coverCheckBox.isChecked());
          HashMap<Bouquet, CheckBox> chechBoxes = this.dialog.checkBoxes;
          for (Bouquet b : chechBoxes.keySet())
          {
            CheckBox c = chechBoxes.get(b);
            // Each bouquet's name is used as an extra key. Bouquets sharing a name, or a name
            // equal to a fixed key such as UPDATE_EPG, overwrite each other, and the winner
            // depends on HashMap iteration order.
            intent.putExtra(b.bouquetName, c.isChecked());
          }

          // Queued tasks are cancelled and the running service is stopped first, so the service
          // starts again with this intent.
          TaskManager.getInstance(this.dialog.getHostActivity()).cancelAll();

          this.dialog.getHostActivity().stopService(new Intent(this.dialog.getHostActivity(), BackgroundService.class));

          AppUtils.getInstance(this.dialog.getHostActivity()).startBackgroundService(this.dialog.getHostActivity(), intent);
        }
      }
    }
  }
}
