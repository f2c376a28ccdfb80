/*
 * The recording-location tree: the root FolderNodes and the location paths that
 * AppUtils.loadLocationTree builds from the receiver's listing, plus helpers that find a folder by
 * path and expand, select or step through nodes of an AndroidTreeView built from it. The dialogs
 * load it in the background (ExportImportTask, then LOCATIONS_TREE_DATA_AVAILABLE); the movie
 * listing loads it at once.
 */
package app.epg.rows;

import android.content.Context;

import app.AppUtils;
import app.epg.FolderNode;
import app.epg.PathHelper;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import de.zenrotec.dreamepg.treeview.IconTreeItemHolderSelectable;

import java.util.List;

public final class FolderRepository {
    public final Context activity;
    public List folders;
    public List locations;
    public FolderNode rootNode;

    public FolderRepository(Context activity, boolean includeHidden) {
        this.activity = activity;
        new ExportImportTask(this, activity, includeHidden).executeOnExecutor(AppUtils.getInstance(activity).getExecutor(0));
    }

    public FolderRepository(Context activity) {
        this.activity = activity;
        Object[] lists = AppUtils.getInstance(activity).loadLocationTree(false);
        this.folders = (List) lists[0];
        this.locations = (List) lists[1];
        this.rootNode = new FolderNode("/", -1, false);
        this.rootNode.children.addAll(this.folders);
    }

    public static FolderNode findFolder(String path, List folders) {
        if (path == null || folders == null) {
            return null;
        }
        for (FolderNode folder : (List<FolderNode>) folders) {
            if (PathHelper.isSamePath(folder.path, path)) {
                return folder;
            }
            FolderNode child = findFolder(path, folder.children);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    public static FolderNode getFolder(String path, FolderNode root) {
        return root == null ? null : findFolder(path, root.children);
    }

    /**
     * Expands every parent of node, so that node is shown.
     */
    public static void expandToNode(AndroidTreeView treeView, TreeNode node) {
        for (TreeNode parent = node.getParent(); parent != null; parent = parent.getParent()) {
            treeView.expandNode(parent);
        }
    }

    public static void selectNode(AndroidTreeView treeView, TreeNode node) {
        treeView.selectNode(node, true);
    }

    /**
     * The key of the node before (up) or after the node with the given key in nodes, or null at
     * either end.
     */
    public final String findAdjacentKey(String key, List<TreeNode> nodes, boolean up) {
        for (int i = 0; i < nodes.size(); i++) {
            Object value = nodes.get(i).getValue();
            if (value instanceof IconTreeItemHolderSelectable.IconTreeItemSelectable && key != null
                    && key.equals(((IconTreeItemHolderSelectable.IconTreeItemSelectable) value).key)) {
                int next = up ? i - 1 : i + 1;
                if (next < 0 || next >= nodes.size() || !(nodes.get(next).getValue() instanceof IconTreeItemHolderSelectable.IconTreeItemSelectable)) {
                    return null;
                }
                return ((IconTreeItemHolderSelectable.IconTreeItemSelectable) nodes.get(next).getValue()).key;
            }
        }
        return null;
    }
}
