/*
 * Handles tree node clicks for RecordingPathSelectDialog by passing the clicked item's description
 * to the dialog's treeAdapter, then dismissing the dialog. A null value skips the selection but
 * still dismisses.
 */
package app.dialog;

import com.unnamed.b.atv.model.TreeNode;

import de.zenrotec.dreamepg.treeview.IconTreeItemHolderDialog;

public class PathTreeClickListener implements TreeNode.TreeNodeClickListener
{
  /**
   * The treeAdapter and dialog fields of this dialog are read at click time, so both must be set
   * by then.
   */
  public final RecordingPathSelectDialog dialog;

  @Override
  public void onClick(TreeNode node, Object value)
  {
    if (value != null)
    {
      IconTreeItemHolderDialog.IconTreeItemDialog item = (IconTreeItemHolderDialog.IconTreeItemDialog) value;

      dialog.treeAdapter.onPathSelected(item.description);
    }
    try
    {
      dialog.dialog.dismiss();
    }
    catch (Exception e)
    {
    }
  }

  public PathTreeClickListener(RecordingPathSelectDialog dialog)
  {
    this.dialog = dialog;
  }
}
