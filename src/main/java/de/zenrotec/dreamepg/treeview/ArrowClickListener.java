/*
 * Forwards a click on a tree row's arrow to AppUtils as a "TREE_ARROW_CLICK" event that carries
 * the holder's tree item, getting the AppUtils instance from the holder's context.
 */
package de.zenrotec.dreamepg.treeview;

import app.AppUtils;

import android.view.View;

public final class ArrowClickListener implements View.OnClickListener {
    public final IconTreeItemHolder holder;

    public ArrowClickListener(IconTreeItemHolder iconTreeItemHolder) {
        this.holder = iconTreeItemHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        IconTreeItemHolder iconTreeItemHolder = holder;
        AppUtils.getInstance(IconTreeItemHolder.getArrowContext(iconTreeItemHolder)).fireEvent(IconTreeItemHolder.getTreeItem(iconTreeItemHolder), "TREE_ARROW_CLICK");
    }
}
