/*
 * Lists recording locations for the current profile as checkboxes and ticks those already active.
 * On save it writes enabled and disabled paths back and queues update tasks for newly enabled
 * ones. It listens for AppUtils property changes and pushes view updates onto the UI thread.
 * checkBoxes maps each path to its box, and selectedPaths snapshots the paths active when the
 * dialog opened, which saveSelection compares against.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.media.TaskRunnable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.action.LocationsChangedAction;
import app.action.RecordingsUpdateAction;
import app.action.TaskManager;
import app.connection.AppPreferences;
import app.epg.PathHelper;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;

public class RecordingPathManagerDialog extends BaseDialogFragment implements PropertyChangeListener
{
  /**
   * Keyed by path string; a duplicate path keeps only the last checkbox created for it.
   */
  public final HashMap<String, CheckBox> checkBoxes = new HashMap<String, CheckBox>();

  /**
   * Filled only when populateLocations is called with markSelected true, which onCreateDialog
   * does.
   */
  public final ArrayList<String>         selectedPaths = new ArrayList<String>();

  public LinearLayout                    dirsLayout;

  public View                            dialogView;

  public RecordingPathManagerDialog()
  {
    // The listener is registered during construction and removed in onDestroy.
    AppUtils.getInstance(getHostActivity()).addPropertyChangeListener(this);
  }

  public void populateLocations(PathHelper pathHelper, boolean markSelected)
  {
    // Only the map is cleared here; new checkboxes are appended to dirsLayout, which
    // onCreateDialog must have set first.
    checkBoxes.clear();
    int profileId = AppPreferences.init(getHostActivity()).getProfileIdIfOther();
    // The lookup with flag true decides each box's initial state, while onCreateDialog passes
    // false to get the full path list.
    ArrayList<String> activePaths = AppUtils.getInstance(getHostActivity()).database.getLocations(profileId, true).paths;

    for (String path : pathHelper.paths)
    {
      CheckBox checkbox = new CheckBox(new ContextThemeWrapper(getHostActivity(), R.style.WizardFormLabelCheckboxNoCaps));
      checkbox.setText(path);

      // A theme colour of 0 is treated as unset, so the style's default text colour is kept.
      if (AppUtils.getInstance(getHostActivity()).getThemeColor(R.attr.color_text_title) != 0)
        checkbox.setTextColor(AppUtils.getInstance(getHostActivity()).getThemeColor(R.attr.color_text_title));

      boolean isChecked = activePaths.contains(path);
      checkbox.setChecked(isChecked);

      AppUtils.getInstance(getHostActivity()).styleCheckBox(checkbox, getHostActivity());

      dirsLayout.addView(checkbox);

      checkBoxes.put(path, checkbox);

      AppUtils.getInstance(getHostActivity());
      // The mode-1 listener only fetches AppUtils; check states are read later, in saveSelection.
      checkbox.setOnCheckedChangeListener(new CheckedChangeListener(this, checkbox, 1));
    }

    // addAll appends without clearing, so repeated calls add duplicates, which the contains check
    // in saveSelection tolerates.
    if (markSelected)
      selectedPaths.addAll(activePaths);
  }

  public void saveSelection()
  {
    // Every listed path ends up in exactly one of the two lists, by its current check state.
    ArrayList<String> activePaths = new ArrayList<String>();
    ArrayList<String> noActivePaths = new ArrayList<String>();

    for (String key : checkBoxes.keySet())
    {
      CheckBox c = checkBoxes.get(key);

      if (c.isChecked())
        activePaths.add(key);
      else
        noActivePaths.add(key);
    }

    AppUtils.getInstance(getHostActivity()).database.setLocationsEnabled(activePaths, true);
    AppUtils.getInstance(getHostActivity()).database.setLocationsEnabled(noActivePaths, false);

    // Get new paths
    ArrayList<String> newPaths = new ArrayList<String>();
    // New paths are those checked now but not active at open. For example, active [A] and now
    // checked [A, B] gives [B].
    for (String path : activePaths)
      if (!selectedPaths.contains(path))
        newPaths.add(path);

    // setMovieLocationsChanged(true) runs in both branches, but tasks are queued only for new
    // paths: one LocationsChangedAction, then one RecordingsUpdateAction per path.
    if (newPaths.size() > 0)
    {
      AppUtils.getInstance(getHostActivity()).setMovieLocationsChanged(true);
      TaskManager.getInstance(getActivity()).addTask(new LocationsChangedAction());

      for (String path : newPaths)
      {
        TaskManager.getInstance(getActivity()).addTask(new RecordingsUpdateAction("Movie Update " + path, 5, path, false));
      }
    }
    else
      AppUtils.getInstance(getHostActivity()).setMovieLocationsChanged(true);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    LayoutInflater inflater = LayoutInflater.from(getHostActivity());
    dialogView = inflater.inflate(R.layout.fragment_dialog_recordingpath_tv, null);
    dirsLayout = (LinearLayout) dialogView.findViewById(R.id.linearLayoutDirs);

    PathHelper pathHelper = AppUtils.getInstance(getHostActivity()).database.getLocations(AppPreferences.init(getHostActivity()).getProfileIdIfOther(), false);
    populateLocations(pathHelper, true);

    ScrollView scrollView = (ScrollView) dialogView.findViewById(R.id.scrollViewDetailsContent);
    // Posting defers the scroll work until the view has been laid out.
    scrollView.post(new TaskRunnable(this, scrollView, 12));

    // Uses a fixed leanback theme rather than getDialogTheme. Neutral, negative and positive
    // buttons map to RecordingPathClickListener modes 0, 1 and 2.
    AlertDialog dialog = new AlertDialog.Builder(getHostActivity(), R.style.Theme_ZenroTec_Leanback_AlertDialog_Player).setTitle(R.string.menu_managepaths).setView(dialogView).setCancelable(true)
        .setPositiveButton(R.string.ok, new RecordingPathClickListener(this, 2)).setNegativeButton(R.string.cancel, new RecordingPathClickListener(this, 1)).setNeutralButton(R.string.excludenone, new RecordingPathClickListener(this, 0)).create();

    dialog.setOnKeyListener(new PinKeyListener(this, 0));

    return dialog;
  }

  @Override
  public void onDestroy()
  {
    AppUtils.getInstance(getHostActivity()).removePropertyChangeListener(this);
    super.onDestroy();
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt)
  {
    // Events may arrive off the UI thread, so view work goes through runOnUiThread: mode 0 when
    // data is available, mode 1 when a search starts.
    if ("LOCATIONS_DATA_AVAILABLE".equals(evt.getPropertyName()))
      getHostActivity().runOnUiThread(new ViewUpdateTask(this, 0));
    else if ("LOCATIONS_DATA_SEARCH_STARTED".equals(evt.getPropertyName()))
      getHostActivity().runOnUiThread(new ViewUpdateTask(this, 1));
  }

}
