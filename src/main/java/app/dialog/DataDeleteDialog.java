/*
 * Inflates the delete-data layout and exposes its nine checkboxes as public fields, so the OK
 * handler can read the user's choices. OK goes to DialogActionListener2 in mode 14 with the host
 * activity, and Cancel goes to DialogClickHandler in mode 9. The dialog is themed through AppUtils
 * and can be cancelled.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.connection.DialogActionListener2;
import app.connection.DialogClickHandler;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public class DataDeleteDialog extends BaseDialogFragment
{
  /**
   * All checkbox fields stay null until onCreateDialog runs, so handlers must not read them before
   * the dialog is built.
   */
  public CheckBox epgCheckBox;

  public CheckBox providerCheckBox;

  public CheckBox timerCheckBox;

  public CheckBox moviesCheckBox;

  public CheckBox piconsCheckBox;

  public CheckBox searchHistoryCheckBox;

  public CheckBox coverCheckBox;

  public CheckBox bouquetsCheckBox;
  
  public CheckBox locationsCheckBox;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    LayoutInflater inflater = LayoutInflater.from(getHostActivity());

    // The activity is captured once here and handed to the OK listener, so the listener does not
    // look it up at click time.
    final Activity a = getHostActivity();
    View v = inflater.inflate(R.layout.fragment_dialog_datadelete, null);

    epgCheckBox = (CheckBox) v.findViewById(R.id.checkBoxEPG);
    moviesCheckBox = (CheckBox) v.findViewById(R.id.checkBoxMovies);
    timerCheckBox = (CheckBox) v.findViewById(R.id.checkBoxTimer);
    piconsCheckBox = (CheckBox) v.findViewById(R.id.checkBoxPicons);
    coverCheckBox = (CheckBox) v.findViewById(R.id.checkBoxCover);
    searchHistoryCheckBox = (CheckBox) v.findViewById(R.id.checkBoxSearchHistory);
    bouquetsCheckBox = (CheckBox) v.findViewById(R.id.checkBoxBouquets);
    providerCheckBox = (CheckBox) v.findViewById(R.id.checkBoxProvider);
    locationsCheckBox = (CheckBox) v.findViewById(R.id.checkBoxLocations);

    AlertDialog dialog = new AlertDialog.Builder(getHostActivity(), AppUtils.getInstance(getHostActivity()).getDialogTheme()).setTitle(R.string.delete_data).setView(v).setCancelable(true)
        .setPositiveButton(R.string.ok, new DialogActionListener2(this, a, 14)).setNegativeButton(R.string.cancel, new DialogClickHandler(this, 9)).create();

    return dialog;
  }
}
