/*
 * UI-thread work for LocationsDialog. Action 0 rebuilds the folder tree from the dialog's
 * FolderRepository and swaps it into the tree container. Any other action opens the
 * adding-directories progress dialog and stores it on the owner. The rebuild reads and replaces
 * the owner's rootNode, treeView, selectedNode and selectedPaths.
 */
package app.dialog;

import android.view.View;
import android.widget.RelativeLayout;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import app.epg.FolderNode;
import app.epg.rows.FolderRepository;
import de.zenrotec.dreamepg.treeview.IconTreeItemHolderSelectable;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import app.AppUtils;

import java.util.Iterator;

public final class TreeUpdateRunnable implements Runnable {
    public final int action;
    public final LocationsDialog owner;

    public TreeUpdateRunnable(LocationsDialog owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                // LOCATIONS_TREE_DATA_AVAILABLE
                FolderNode treeNode;
                // Filled only while empty, so later rebuilds keep the first list.
                if (owner.locations.size() == 0)
                    owner.locations.addAll(owner.treeManager.locations);

                // An existing tree is removed and the container cleared before the new one is
                // added, so repeated data events do not stack trees.
                if (owner.treeView != null) {
                    owner.treeView.removeNode(owner.rootNode);
                    RelativeLayout layout = owner.dialogView.findViewById(R.id.treecontainer);
                    layout.removeAllViews();
                }

                View containerView = owner.dialogView.findViewById(R.id.treecontainer);

                owner.rootNode = TreeNode.root();
                // defaultString and defaultTitle let addTreeNode give the default path its label.
                String defaultString = AppUtils.getInstance(owner.getHostActivity()).getDefaultPath(true);
                String defaultTitle = owner.getHostActivity().getString(R.string.location_default);

                if (owner.treeManager != null && owner.treeManager.folders != null) {
                    // Each top-level folder is added with root true: the loop body assigns
                    // treeNode and the update clause then calls addTreeNode with it.
                    for (Iterator treeNodeIter = owner.treeManager.folders.iterator(); treeNodeIter.hasNext(); owner.addTreeNode(treeNode, owner.rootNode, containerView, defaultString, defaultTitle, true, 0))
                        treeNode = (FolderNode) treeNodeIter.next();
                }

                // Built with getActivity(), not getHostActivity(), and with selection mode on so
                // that nodes can be checked.
                owner.treeView = new AndroidTreeView(owner.getActivity(), owner.rootNode);
                owner.treeView.setDefaultAnimation(false);
                owner.treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
                owner.treeView.setDefaultViewHolder(IconTreeItemHolderSelectable.class);

                owner.treeView.setUseAutoToggle(true);
                owner.treeView.setSelectionModeEnabled(true);
                RelativeLayout container = owner.dialogView.findViewById(R.id.treecontainer);
                container.addView(owner.treeView.getView());

                // Selecting and expanding to selectedNode happen only after the tree view is
                // attached to the container.
                if (owner.selectedNode != null)
                    FolderRepository.selectNode(owner.treeView, owner.selectedNode);

                owner.dialogView.findViewById(R.id.treecontainer).setVisibility(View.VISIBLE);
                owner.dialogView.findViewById(R.id.progressBarLoadingTV).setVisibility(View.GONE);
                // Snapshot of the unselected keys taken right after the build, before the user
                // changes anything.
                owner.selectedPaths = LocationsDialog.collectSelected(owner.rootNode, false);

                if (owner.selectedNode != null) {
                    FolderRepository.expandToNode(owner.treeView, owner.selectedNode);
                }

                break;

            default:
                // LOCATIONS_DATA_SEARCH_STARTED
                owner.progressDialog = AppUtils.getInstance(owner.getHostActivity()).showProgressDialog(owner.getHostActivity(), R.string.adding_directories);
                break;
        }
    }
}
