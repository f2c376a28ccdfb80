/*
 * Makes a click on a tree row's icon fire the same "TREE_ARROW_CLICK" event as the arrow does,
 * sending the holder's tree item through the AppUtils instance for the holder's context.
 */
package de.zenrotec.dreamepg.treeview;

import app.AppUtils;

import android.view.View;

public final class IconClickListener implements View.OnClickListener {
    public final IconTreeItemHolder holder;

    public IconClickListener(IconTreeItemHolder iconTreeItemHolder) {
        this.holder = iconTreeItemHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        IconTreeItemHolder iconTreeItemHolder = holder;
        AppUtils.getInstance(IconTreeItemHolder.getIconContext(iconTreeItemHolder)).fireEvent(IconTreeItemHolder.getTreeItem(iconTreeItemHolder), "TREE_ARROW_CLICK");
    }
}
