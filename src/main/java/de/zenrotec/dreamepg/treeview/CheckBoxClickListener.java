/*
 * Passes a checkbox click back to the selectable holder that built the row, along with the clicked
 * view, the row's item and the holder's own checkbox, so the holder can apply the new state to the
 * node's subtree.
 */
package de.zenrotec.dreamepg.treeview;

import android.view.View;

public final class CheckBoxClickListener implements View.OnClickListener {
    public final IconTreeItemHolderSelectable holder;
    public final IconTreeItemHolderSelectable.IconTreeItemSelectable item;

    public CheckBoxClickListener(IconTreeItemHolderSelectable iconTreeItemHolderSelectable, IconTreeItemHolderSelectable.IconTreeItemSelectable iconTreeItemSelectable) {
        this.holder = iconTreeItemHolderSelectable;
        this.item = iconTreeItemSelectable;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        IconTreeItemHolderSelectable iconTreeItemHolderSelectable = holder;
        IconTreeItemHolderSelectable.IconTreeItemSelectable iconTreeItemSelectable = item;
        // The holder reads the checkbox's checked state, which Android has already toggled before
        // calling onClick; onCheckboxClicked does not use the item argument.
        iconTreeItemHolderSelectable.onCheckboxClicked(view, iconTreeItemSelectable, IconTreeItemHolderSelectable.getCheckbox(iconTreeItemHolderSelectable));
    }
}
