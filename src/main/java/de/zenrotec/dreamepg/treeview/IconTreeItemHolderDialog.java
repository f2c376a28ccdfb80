/*
 * Builds one row of a dialog tree from an item's label and icon string resource, showing the arrow
 * only for nodes with children and hiding the delete button on level-1 rows. Clicks on the arrow
 * and on the icon both toggle the node's expansion through listeners that read the node from the
 * public treeItem stored here during createNodeView. toggle swaps the arrow glyph and only works
 * after createNodeView has assigned the arrow view.
 */
package de.zenrotec.dreamepg.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.unnamed.b.atv.model.TreeNode;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public class IconTreeItemHolderDialog extends TreeNode.BaseNodeViewHolder<IconTreeItemHolderDialog.IconTreeItemDialog> {
    private PrintView arrowView;

    public IconTreeItemHolderDialog(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItemDialog value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(getLayout(), null, false);
        final TextView tvValue = (TextView) view.findViewById(R.id.node_value);
        tvValue.setText(value.label);

        final PrintView iconView = (PrintView) view.findViewById(R.id.icon);
        // iconResId names a string resource whose text is used as the icon glyph; it is not a
        // drawable.
        iconView.setIconText(context.getResources().getString(value.iconResId));

        arrowView = (PrintView) view.findViewById(R.id.arrow_icon);

        treeItem = value;

        if (node.getChildren().size() == 0)
            arrowView.setVisibility(View.INVISIBLE);
        else
            arrowView.setVisibility(View.VISIBLE);

        arrowView.setOnClickListener(new DialogArrowClickListener(this));
        iconView.setOnClickListener(new DialogIconClickListener(this));

        if (node.getLevel() == 1)
            view.findViewById(R.id.btn_delete).setVisibility(View.GONE);

        return view;
    }

    public int getLayout() {
        return R.layout.tree_item_node_dialog;
    }

    @Override
    public void toggle(boolean active) {
        arrowView.setIconText(context.getResources().getString(active ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
    }

    public static class IconTreeItemDialog {

        public IconTreeItemDialog(int iconResId, String key, String label) {
            this.iconResId = iconResId;
            this.label = label;
            // The key argument is stored as description.
            this.description = key;
        }

        public final int iconResId;
        public final String label;
        public final String description;
        /**
         * Left null by the constructor and by createNodeView; the click listeners dereference it,
         * so it must be set before the row can be clicked.
         */
        public TreeNode node;
    }

    public IconTreeItemDialog treeItem;
}
