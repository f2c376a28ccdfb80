/*
 * Builds one row of a tree whose nodes carry checkboxes, labels and string-resource icons, and
 * spreads a checkbox change to the node's whole subtree. createNodeView stores the node, item,
 * checkbox and arrow view on the holder, and onCheckboxClicked later uses that stored node to set
 * every descendant's selection and visible checkbox. The item whose key matches AppUtils' default
 * key is forced on and locked, and disabled items are shown unchecked and are locked unless this
 * holder is an IconTreeItemHolderSelectableTV.
 */
package de.zenrotec.dreamepg.treeview;

import app.AppUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.unnamed.b.atv.model.TreeNode;

import de.zenrotec.dreamepg.data.IconTreeItemHolderSelectableTV;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public class IconTreeItemHolderSelectable extends TreeNode.BaseNodeViewHolder<IconTreeItemHolderSelectable.IconTreeItemSelectable> {
    private TreeNode node;

    public IconTreeItemHolderSelectable(Context context) {
        super(context);
    }

    public static CheckBox getCheckbox(IconTreeItemHolderSelectable holder) {
        return holder.checkbox;
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItemSelectable value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(getLayout(), null, false);
        final TextView tvValue = (TextView) view.findViewById(R.id.node_value);

        tvValue.setText(value.label);

        final PrintView iconView = (PrintView) view.findViewById(R.id.icon);
        iconView.setIconText(context.getResources().getString(value.iconResId));

        arrowView = (PrintView) view.findViewById(R.id.arrow_icon);

        treeItem = value;

        if (node.getChildren().size() == 0)
            arrowView.setVisibility(View.INVISIBLE);
        else
            arrowView.setVisibility(View.VISIBLE);

        checkbox = (CheckBox) view.findViewById(R.id.node_selector);
        checkbox.setChecked(node.isSelected());

        // The default-key check runs first, so a default item that is also marked disabled is
        // locked on rather than off; only this branch writes the node's selection.
        if (AppUtils.getInstance().getDefaultKey(true).equals(treeItem.key) && isDefaultNodeDisabled()) {
            // Cannot be changed!
            node.setSelected(true);
            checkbox.setChecked(true);
            checkbox.setEnabled(false);
        } else if (treeItem.disabled) {
            // Disabled
            checkbox.setChecked(false);
            // The checkbox stays clickable only when this holder is an
            // IconTreeItemHolderSelectableTV instance.
            checkbox.setEnabled(this instanceof IconTreeItemHolderSelectableTV);
        } else
            checkbox.setEnabled(true);

        checkbox.setOnClickListener(new CheckBoxClickListener(this, value));

        this.node = node;

        if (node.getLevel() == 1)
            view.findViewById(R.id.btn_delete).setVisibility(View.GONE);

        return view;
    }

    public void onCheckboxClicked(View v, IconTreeItemSelectable value, CheckBox cb) {
        updateChildState(node, cb.isChecked());
    }

    private void updateChildState(TreeNode node, boolean flag) {
        // Both branches call setStateRecursive, so the node and all of its descendants take the
        // new state whatever the check returns.
        if (areAllChildrenInState(node, !flag, true)) {
            setStateRecursive(node, flag);
        } else {
            setStateRecursive(node, flag);
        }
    }

    /**
     * Walks up from the node and checks each ancestor's checkbox when all of that ancestor's
     * descendants are in flag; it stops at the first ancestor that has no view holder.
     */
    private void updateParentState(TreeNode node, boolean flag) {
        if (node.getParent() != null) {
            if (node.getParent().getViewHolder() == null)
                return;

            if (areAllChildrenInState(node.getParent(), flag, false)) {
                ((IconTreeItemHolderSelectable) node.getParent().getViewHolder()).checkbox.setChecked(flag);
            }
            updateParentState(node.getParent(), flag);
        }
    }

    /**
     * Depth-first, this returns false at the first descendant whose selection differs from flag.
     * When checkParent is false, the starting node's own state is ignored, but every descendant is
     * still compared.
     */
    private boolean areAllChildrenInState(TreeNode node, boolean flag, boolean checkParent) {
        for (TreeNode child : node.getChildren()) {
            if (child.isSelected() != flag) {
                return false;
            }
            if (!areAllChildrenInState(child, flag, true)) {
                return false;
            }
        }
        return !checkParent || node.isSelected() == flag;
    }

    /**
     * Each child is set before its own subtree and the node itself comes last; a descendant's
     * checkbox is updated only while that descendant has a view holder.
     */
    private void setStateRecursive(TreeNode node, boolean flag) {
        for (TreeNode n : node.getChildren()) {
            n.setSelected(flag);
            if (n.getViewHolder() != null)
                ((IconTreeItemHolderSelectable) n.getViewHolder()).checkbox.setChecked(flag);
            setStateRecursive(n, flag);
        }
        node.setSelected(flag);
    }

    public int getLayout() {
        return R.layout.tree_item_node_selectable;
    }

    @Override
    public void toggle(boolean active) {
        arrowView.setIconText(context.getResources().getString(active ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
    }

    public static class IconTreeItemSelectable {

        public IconTreeItemSelectable(int iconResId, String key, String label, boolean disabled) {
            this.iconResId = iconResId;
            this.label = label;
            this.key = key;
            this.disabled = disabled;
        }

        public final int iconResId;
        public final String label;
        public final String key;
        public final boolean disabled;
        public TreeNode node;
    }

    public IconTreeItemSelectable treeItem;

    private CheckBox checkbox;
    private PrintView arrowView;

    /**
     * Returning true here keeps the default-key item locked on; a subclass can override this.
     */
    public boolean isDefaultNodeDisabled() {
        return true;
    }

}
