/*
 * Builds the view for one row of a tree whose items hold no data. It inflates the row layout,
 * blanks the label and icon, shows the expand arrow only when the node has children, and hides the
 * delete button on level-1 rows. Clicks on the arrow and the icon go to listeners that read the
 * item and the context back through the static accessors and then fire an event. The tree calls
 * toggle to switch the arrow glyph, and this only works after createNodeView has run, because that
 * is where the arrow view is stored.
 */
package de.zenrotec.dreamepg.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.unnamed.b.atv.model.TreeNode;

import de.zenrotec.dreamepg.tvh.tv.player.R;

public class IconTreeItemHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {
    private PrintView arrowView;

    public IconTreeItemHolder(Context context) {
        super(context);
    }

    public static IconTreeItem getTreeItem(IconTreeItemHolder holder) {
        return holder.treeItem;
    }

    /**
     * Both context accessors return the same context that was passed to the constructor.
     */
    public static Context getArrowContext(IconTreeItemHolder holder) {
        return holder.context;
    }

    public static Context getIconContext(IconTreeItemHolder holder) {
        return holder.context;
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItem value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(getLayout(), null, false);

        // The item carries no label or icon of its own
        final TextView tvValue = (TextView) view.findViewById(R.id.node_value);
        tvValue.setText(null);

        final PrintView iconView = (PrintView) view.findViewById(R.id.icon);
        iconView.setIconText("");

        arrowView = (PrintView) view.findViewById(R.id.arrow_icon);

        treeItem = value;

        if (node.getChildren().size() == 0)
            arrowView.setVisibility(View.INVISIBLE);
        else
            arrowView.setVisibility(View.VISIBLE);

        arrowView.setOnClickListener(new ArrowClickListener(this));
        iconView.setOnClickListener(new IconClickListener(this));

        // Rows at level 1 lose the delete button, while deeper rows keep the one from the layout.
        if (node.getLevel() == 1)
            view.findViewById(R.id.btn_delete).setVisibility(View.GONE);

        return view;
    }

    public int getLayout() {
        return R.layout.tree_item_node;
    }

    @Override
    public void toggle(boolean active) {
        arrowView.setIconText(context.getResources().getString(active ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
    }

    public static class IconTreeItem {

    }

    private IconTreeItem treeItem;

}
