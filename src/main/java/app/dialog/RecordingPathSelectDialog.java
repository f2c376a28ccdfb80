/*
 * Shows a folder tree for choosing a recording directory. addNode recursively turns FolderNode
 * data into TreeNodes, labels them, and marks folders at maxDepth with the selected icon,
 * remembering such a node as selectedNode. onCreateDialog creates the FolderRepository and sizes
 * the tree container. When LOCATIONS_TREE_DATA_AVAILABLE fires, TaskRunnable mode 17 runs on the
 * UI thread. Clicks via clickListener report the path to treeAdapter and close the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.unnamed.b.atv.model.TreeNode;

import app.AppUtils;
import app.connection.DialogClickHandler;
import app.epg.FolderNode;
import app.epg.rows.FolderRepository;
import app.timer.edit.BaseTimerFragment;

import de.zenrotec.dreamepg.treeview.IconTreeItemHolderDialog;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class RecordingPathSelectDialog extends BaseDialogFragment implements PropertyChangeListener
{
  public String                                     selectedPath;

  public FolderRepository                       treeView;

  public TreeNode                                   selectedNode;

  public BaseTimerFragment                    treeAdapter;

  public AlertDialog                                dialog;

  public View                                       contentView;

  /**
   * Built during field initialisation; it reads this dialog's fields only when clicked.
   */
  public final PathTreeClickListener clickListener = new PathTreeClickListener(this);

  public RecordingPathSelectDialog()
  {
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Registered in onCreate and removed in onDestroy.
    AppUtils.getInstance(getHostActivity()).addPropertyChangeListener(this);
  }

  public void addNode(FolderNode folder, TreeNode parent, View contentView, String defaultPath, String defaultPathUntranslated, boolean useUntranslated, int maxDepth)
  {
    // Label choice: a folder whose path equals defaultPath shows defaultPathUntranslated.
    // Otherwise useUntranslated shows the full path, and failing that the folder name. Children
    // always recurse with useUntranslated false.
    String name = folder.getName();

    if (defaultPath.equals(folder.path))
      name = defaultPathUntranslated;
    else if (useUntranslated)
      name = folder.path;

    int stringId = R.string.ic_folder;

    // Folders at maxDepth get the selected icon.
    if (folder.depth == maxDepth)
      stringId = R.string.ic_folder_sel;

    IconTreeItemHolderDialog.IconTreeItemDialog item = new IconTreeItemHolderDialog.IconTreeItemDialog(stringId, folder.path, name);
    TreeNode node = new TreeNode(item);
    item.node = node;

    parent.addChildren(node);

    for (FolderNode f : folder.children)
    {
      if (!f.equals(null))
        addNode(f, node, contentView, defaultPath, defaultPathUntranslated, false, maxDepth);
    }

    // Set after the children are processed, so the last maxDepth folder in depth-first order
    // becomes selectedNode.
    if (folder.depth == maxDepth)
      selectedNode = node;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    LayoutInflater inflater = LayoutInflater.from(getHostActivity());
    contentView = inflater.inflate(R.layout.fragment_dialog_recordingpath_select, null);

    treeView = new FolderRepository(getHostActivity(), false);

    AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), AppUtils.getInstance(getHostActivity()).getDialogTheme()).setTitle(R.string.recording_dir_title).setView(contentView)
        .setCancelable(true).setPositiveButton(R.string.close, new DialogClickHandler(this, 12));

    dialog = builder.create();

    // The tree height is the screen height divided by 1.5, at least 100 px, rounded down to whole
    // 40dp rows. For example, 1000 gives 666, and with 80 px rows that is 8 rows, so 640. If the
    // value is below one row, the height becomes 0.
    int width = (int) (AppUtils.getInstance(getHostActivity()).getScreenHeight() / 1.5);

    if (width < 100)
      width = 100;

    // Round the tree height down to a whole number of 40dp rows
    int cellHeight = AppUtils.dpToPx(40);
    int cellCount = width / cellHeight;
    width = cellCount * cellHeight;

    View r = contentView.findViewById(R.id.treecontainer);
    ViewGroup.LayoutParams params = r.getLayoutParams();
    params.height = width;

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
    // Only this event is handled; loading the tree happens on the UI thread through TaskRunnable
    // mode 17.
    if ("LOCATIONS_TREE_DATA_AVAILABLE".equals(evt.getPropertyName()))
    {
      getHostActivity().runOnUiThread(new app.tasks.TaskRunnable(this, 17));
    }
  }
}
