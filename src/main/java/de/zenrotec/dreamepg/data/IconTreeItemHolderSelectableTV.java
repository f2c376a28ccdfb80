/*
 * Adds remote-control focus handling to selectable tree rows. Each created row gets a focus
 * listener on its checkbox. When the workaround flag is on, that checkbox is also stored in a
 * static map keyed by the node key. Static helpers later move focus between stored checkboxes by
 * asking the repository for the neighbouring key, or they focus the first one. The map and the
 * flag are shared by all instances: every constructor recomputes the flag, and the map keeps its
 * entries until reset is called.
 */
package de.zenrotec.dreamepg.data;

import app.AppUtils;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import app.epg.TreeFocusListener;

import com.unnamed.b.atv.model.TreeNode;

import de.zenrotec.dreamepg.treeview.IconTreeItemHolderSelectable;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.tasks.TaskRunnable;

import app.connection.ListingHelper;

public class IconTreeItemHolderSelectableTV extends IconTreeItemHolderSelectable {

    /**
     * A TreeMap keeps the keys in natural String order, which is the order focusFirstCheckbox
     * walks; a repeated key replaces the earlier checkbox.
     */
    private static Map<String, CheckBox> checkBoxMap = new TreeMap<>();
    /**
     * Static, so the most recently constructed holder decides the flag for all holders and for
     * every static helper.
     */
    private static boolean androidTVWorkaround;


    public IconTreeItemHolderSelectableTV(Context context) {
        super(context);

        // True only when AppUtils.stopped is set and the settings report no direct touch.
        androidTVWorkaround = AppUtils.stopped && !AppUtils.getSettings(context).hasDirectTouch();

    }

    @Override
    public final void onCheckboxClicked(View view, IconTreeItemHolderSelectable.IconTreeItemSelectable tree, CheckBox nodeSelector) {
        super.onCheckboxClicked(view, tree, nodeSelector);
        // The checked state is read after the base handler has run: checked saves TREENODE_EXPAND
        // and unchecked saves TREENODE_COLLAPSE for the clicked node.
        if (!nodeSelector.isChecked()) {
            AppUtils.getSettings(context).saveTreeState(tree.node, "TREENODE_COLLAPSE");
        } else if (nodeSelector.isChecked()) {
            AppUtils.getSettings(context).saveTreeState(tree.node, "TREENODE_EXPAND");
        }
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItemHolderSelectable.IconTreeItemSelectable value) {
        View view = super.createNodeView(node, value);
        CheckBox nodeSelector = view.findViewById(R.id.node_selector);
        // Every row's checkbox gets a focus listener, whether or not the workaround is on.
        nodeSelector.setOnFocusChangeListener(new TreeFocusListener(this, node, value));

        // Rows are registered only under the flag; with it off the map stays empty, so the static
        // focus helpers return null or do nothing.
        if (androidTVWorkaround) {
            checkBoxMap.put(value.key, nodeSelector);
        }

        return view;
    }

    @Override
    public boolean isDefaultNodeDisabled() {
        return false;
    }

    /**
     * Passes true to findAdjacentKey for the previous key. Returns the focused key, or null when
     * the workaround is off, the map is empty, or no stored checkbox has the neighbouring key.
     */
    public static String focusCheckboxUp(Context context, String key, List<TreeNode> nodeLoop) {
        if (androidTVWorkaround && checkBoxMap.size() > 0) {
            String prevKey = ListingHelper.getInstance().getRepository(context).findAdjacentKey(key, nodeLoop, true);
            return selectCheckbox(prevKey);
        }
        return null;
    }

    /**
     * Same as focusCheckboxUp, but passes false to ask for the following key.
     */
    public static String focusCheckboxDown(Context context, String key, List<TreeNode> nodeLoop) {
        if (androidTVWorkaround && checkBoxMap.size() > 0) {
            String nextKey = ListingHelper.getInstance().getRepository(context).findAdjacentKey(key, nodeLoop, false);
            return selectCheckbox(nextKey);
        }
        return null;
    }


    /**
     * Does not check the workaround flag itself. A linear scan finds the entry whose key equals
     * key, and a TaskRunnable is posted on that checkbox's view queue, so the focusing runs after
     * this call returns. Returns the matched key, or null when nothing matches, including a null
     * key.
     */
    public static String selectCheckbox(String key) {

        Iterator<Map.Entry<String, CheckBox>> iterator = checkBoxMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CheckBox> entry = iterator.next();

            if (entry.getKey().equals(key)) {
                AppUtils.logMessage("Focusing " + key, false, false, false);
                entry.getValue().post(new TaskRunnable(entry, 16));
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * TreeMap iteration starts at the smallest key, so the loop focuses that one checkbox and
     * stops; e.g. keys "a2", "a10", "b" focus "a10", because Strings compare character by
     * character.
     */
    public static void focusFirstCheckbox(Context context) {
        if (androidTVWorkaround && checkBoxMap.size() > 0) {
            Iterator<Map.Entry<String, CheckBox>> iterator = checkBoxMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, CheckBox> entry = iterator.next();
                AppUtils.logMessage("Focus first checkbox: " + entry.getKey(), false, false, false);
                entry.getValue().requestFocus();
                break;
            }
        }
    }

    public static void reset() {
        // Drops every stored checkbox reference; the workaround flag keeps its value.
        checkBoxMap.clear();
    }


}
