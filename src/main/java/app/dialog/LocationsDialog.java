/*
 * Dialog for managing recording locations as a selectable folder tree. onCreateDialog shows a
 * loading bar and creates a FolderRepository. The dialog is registered with AppUtils for property
 * events: on LOCATIONS_TREE_DATA_AVAILABLE a TreeUpdateRunnable rebuilds the tree on the UI thread
 * through addTreeNode, and LOCATIONS_DATA_SEARCH_STARTED opens a progress dialog. When an add or
 * delete finishes, that progress dialog is closed and the result count is shown in a new alert.
 * getSelectedPaths reads the checked nodes back and writes every location's enabled state to the
 * database.
 */
package app.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import app.epg.FolderNode;
import app.epg.rows.FolderRepository;
import de.zenrotec.dreamepg.treeview.IconTreeItemHolderSelectable;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import app.AppUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public final class LocationsDialog extends BaseDialogFragment implements PropertyChangeListener {
    /**
     * Raw list filled from the repository's locations by TreeUpdateRunnable, only while it is
     * still empty.
     */
    public final ArrayList locations = new ArrayList<>();
    public TreeNode rootNode;
    public FolderRepository treeManager;
    public AndroidTreeView treeView;
    public View dialogView;
    public ProgressDialog progressDialog;
    /**
     * Replaced after each tree rebuild with the keys of the nodes that are not selected at that
     * moment.
     */
    public List selectedPaths = new ArrayList<>();
    /**
     * Set by addTreeNode to a node whose folder has depth 0; after a rebuild the tree selects and
     * expands to it.
     */
    public TreeNode selectedNode;

    public LocationsDialog() {
        // Events are received from construction onwards; onDestroy removes the registration.
        AppUtils.getInstance(getHostActivity()).registerListener(this);
    }

    /**
     * Walks the tree depth-first, adding a node's key after its children's keys when its selection
     * state equals selected. A node is skipped if its view holder is missing, is not the
     * selectable type, or holds a disabled item. A null node, or one with a null children list,
     * yields an empty list. Example: children A (selected) and B (unselected) give A's key for
     * true and B's key for false.
     */
    public static ArrayList collectSelected(TreeNode node, boolean selected) {
        ArrayList result = new ArrayList<>();

        if (node != null && node.getChildren() != null) {
            for (TreeNode child : node.getChildren()) {
                result.addAll(collectSelected(child, selected));
            }

            if (node.isSelected() == selected && node.getViewHolder() != null) {
                if (node.getViewHolder() instanceof IconTreeItemHolderSelectable) {
                    if (!(((IconTreeItemHolderSelectable) node.getViewHolder()).treeItem.disabled)) {
                        result.add(((IconTreeItemHolderSelectable) node.getViewHolder()).treeItem.key);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Adds a TreeNode for folder under parent and recurses into its children. The title is chosen
     * in this order: defaultTitle when the path equals defaultString; otherwise the full path for
     * a top-level call; otherwise the folder name. So a root call for "/media/hdd" that is not the
     * default is titled "/media/hdd". The node starts selected when folder.playable is true.
     */
    public void addTreeNode(FolderNode folder, TreeNode parent, View containerView, String defaultString, String defaultTitle, boolean root, int level) {
        String title = folder.getName();
        String key = folder.path;

        if (defaultString.equals(key))
            title = defaultTitle;
        else if (root)
            title = key;

        // Icon: the selected-folder icon for depth 0, the plain one otherwise; an expanded folder
        // gets the support-folder icon regardless.
        int iconId;
        if (folder.depth == 0)
            iconId = R.string.ic_folder_sel;
        else
            iconId = R.string.ic_folder;

        if (folder.expanded)
            iconId = R.string.ic_support_folder;

        IconTreeItemHolderSelectable.IconTreeItemSelectable selectable = new IconTreeItemHolderSelectable.IconTreeItemSelectable(iconId, key, title, folder.expanded);

        TreeNode child = new TreeNode(selectable);
        child.setSelected(folder.playable);
        selectable.node = child;
        parent.addChildren(child);
        // Children are added with root false, so only top-level folders show their full path.
        for (FolderNode f : folder.children) {
            if (!(f.equals(null)))
                addTreeNode(f, child, containerView, defaultString, defaultTitle, false, 0);
        }

        // Assigned after the children are added, so a depth-0 folder overrides any depth-0
        // descendant, and the last such folder visited overall is kept.
        if (folder.depth == 0)
            selectedNode = child;
    }

    /**
     * Returns the keys of the selected nodes. As a side effect, every selected location is marked
     * enabled and every unselected one disabled in the database. The tree is walked three times,
     * and the first walk's list is the one returned.
     */
    public List getSelectedPaths() {
        List paths = collectSelected(rootNode, true);

        AppUtils.getInstance(getHostActivity()).database.setLocationsEnabled(collectSelected(rootNode, true), true);
        AppUtils.getInstance(getHostActivity()).database.setLocationsEnabled(collectSelected(rootNode, false), false);

        return paths;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(getHostActivity());
        dialogView = inflater.inflate(R.layout.fragment_dialog_recordingpath, null);
        ((TextView) dialogView.findViewById(R.id.textViewAddLocation)).setOnTouchListener(new ActionPresenter(this, 0));

        ((TextView) dialogView.findViewById(R.id.textViewRemoveLocation)).setOnTouchListener(new ActionPresenter(this, 1));

        // The tree stays hidden behind a progress bar until TreeUpdateRunnable fills it.
        dialogView.findViewById(R.id.treecontainer).setVisibility(View.GONE);
        dialogView.findViewById(R.id.progressBarLoadingTV).setVisibility(View.VISIBLE);

        // The tree is drawn only when LOCATIONS_TREE_DATA_AVAILABLE arrives while this field is
        // non-null.
        treeManager = new FolderRepository(getHostActivity(), true);
        AlertDialog dialog = new AlertDialog.Builder(getHostActivity(), AppUtils.getInstance(getHostActivity()).getDialogTheme())
                .setTitle(R.string.menu_managepaths)
                .setView(dialogView)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new ChannelLetterFragment(this, 3))
                .setNegativeButton(R.string.cancel, new ChannelLetterFragment(this, 2))
                .create();
        // When AppUtils.stopped is set, the add and remove controls and their separators are
        // hidden, leaving only the tree and the OK and cancel buttons.
        if (AppUtils.stopped) {
            dialogView.findViewById(R.id.lineSeparator1).setVisibility(View.GONE);
            dialogView.findViewById(R.id.lineSeparator2).setVisibility(View.GONE);
            dialogView.findViewById(R.id.linearLayoutAddDirectories).setVisibility(View.GONE);
            dialogView.findViewById(R.id.linearLayoutRemoveDirectories).setVisibility(View.GONE);
        }

        return dialog;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in the constructor, so a destroyed dialog stops receiving
        // events.
        AppUtils.getInstance(getHostActivity()).unregisterListener(this);

        super.onDestroy();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("LOCATIONS_TREE_DATA_AVAILABLE".equals(evt.getPropertyName())) {
            if (treeManager != null) {
                // Tree and progress views are changed only inside runOnUiThread, here and in the
                // next branch.
                getHostActivity().runOnUiThread(new TreeUpdateRunnable(this, 0));
            }
        } else if ("LOCATIONS_DATA_SEARCH_STARTED".equals(evt.getPropertyName())) {
            getHostActivity().runOnUiThread(new TreeUpdateRunnable(this, 1));
        } else if ("LOCATIONS_FOLDER_FINISHED".equals(evt.getPropertyName()) || "LOCATIONS_FOLDER_DELETE_FINISHED".equals(evt.getPropertyName())) {
            // Closes the progress dialog opened when the search started. Dismissal errors are
            // ignored, and the field is cleared so a later event does not try again.
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ignored) {
                }
                progressDialog = null;
            }

            // A null value takes the notice path: if defaultDir is set, it is added as a location
            // and LOCATIONS_FOLDER_FINISHED is fired with 1, a value this method handles in the
            // count branch below. The FTP notice is then shown and the method returns.
            if (evt.getNewValue() == null) {
                if (RecordingPathDialog.defaultDir != null) {
                    AppUtils.getInstance(getHostActivity()).addLocation(RecordingPathDialog.defaultDir);
                    AppUtils.getInstance(getHostActivity()).setSearching(false);
                    AppUtils.getInstance(getHostActivity()).firePropertyChange(1, "LOCATIONS_FOLDER_FINISHED");
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), AppUtils.getInstance(getHostActivity()).getDialogTheme());
                builder.setTitle(R.string.ftp_recommended);
                builder.setMessage(getResources().getText(R.string.folder_ftp_disabled));
                builder.setNeutralButton(R.string.ok, new ChannelLetterFragment(this, 0));

                try {
                    getHostActivity().runOnUiThread(new ShowDialogTask(builder));
                } catch (Exception e) {
                    AppUtils.logException("Exception", e);
                }
                return;
            } else {
                // The value must be an Integer here. Example: 1 gives the single-location message,
                // 0 the up-to-date message, and 5 is passed to MessageFormat as argument 0 of the
                // plural pattern.
                Integer count = (Integer) evt.getNewValue();

                // A new repository is created after every finished add or delete.
                treeManager = new FolderRepository(getHostActivity(), true);
                AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), AppUtils.getInstance(getHostActivity()).getDialogTheme());
                // Both events use the added_dir title; only the message strings differ between
                // delete and add.
                if ("LOCATIONS_FOLDER_DELETE_FINISHED".equals(evt.getPropertyName())) {
                    builder.setTitle(R.string.added_dir);
                    if (count == 1) {
                        builder.setMessage(R.string.new_location_deleted);
                    } else if (count == 0) {
                        builder.setMessage(R.string.dirs_uptodate);
                    } else {
                        String pattern = getHostActivity().getString(R.string.new_locations_deleted);
                        builder.setMessage(MessageFormat.format(pattern, count));
                    }
                } else {
                    builder.setTitle(R.string.added_dir);

                    if (count == 1) {
                        builder.setMessage(R.string.new_location_added);
                    } else if (count == 0) {
                        builder.setMessage(R.string.dirs_uptodate);
                    } else {
                        String pattern = getHostActivity().getString(R.string.new_locations_added);
                        builder.setMessage(MessageFormat.format(pattern, count));
                    }
                }

                builder.setNeutralButton(R.string.ok, new ChannelLetterFragment(this, 1));

                try {
                    // The alert is built here but shown on the UI thread by ShowDialogTask; a
                    // failure to post it is logged, not thrown.
                    getHostActivity().runOnUiThread(new ShowDialogTask(builder));
                } catch (Exception e) {
                    AppUtils.logException("Exception", e);
                }
            }
        }
    }
}
