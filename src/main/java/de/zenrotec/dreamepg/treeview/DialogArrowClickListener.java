/*
 * Toggles the expansion of the dialog holder's tree node when its arrow is clicked, collapsing an
 * expanded node and expanding a collapsed one through the holder's tree view.
 */
package de.zenrotec.dreamepg.treeview;

import android.view.View;

import com.unnamed.b.atv.model.TreeNode;

public final class DialogArrowClickListener implements View.OnClickListener {
    public final IconTreeItemHolderDialog holder;

    public DialogArrowClickListener(IconTreeItemHolderDialog iconTreeItemHolderDialog) {
        this.holder = iconTreeItemHolderDialog;
    }

    @Override
    public final void onClick(View view) {
        IconTreeItemHolderDialog iconTreeItemHolderDialog = holder;
        // The node is read from the item, not from the holder; createNodeView does not fill it in,
        // so the item's node field must already point at this row's node.
        TreeNode treeNode = iconTreeItemHolderDialog.treeItem.node;
        if (treeNode.isExpanded()) {
            iconTreeItemHolderDialog.getTreeView().collapseNode(treeNode);
        } else {
            iconTreeItemHolderDialog.getTreeView().expandNode(treeNode);
        }
    }
}
