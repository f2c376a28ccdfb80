/*
 * Callback for the magazine view's contextual action bar. It inflates the timeline action menu,
 * passes item clicks to the current activity's options handler, and resets the view's selection
 * and action mode when the bar closes.
 */
package app.norlefen;

import app.AppUtils;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import de.zenrotec.dreamepg.tvh.tv.player.R;

public final class MagazineHelper implements ActionMode.Callback {
    public final DreamMagazineView magazineView;

    public MagazineHelper(DreamMagazineView view) {
        magazineView = view;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The web-search item is reported as unhandled here, and the selection is left in place.
        if (item != null && item.getItemId() == R.id.menu_searchweb) {
            return false;
        }
        boolean result = AppUtils.obtain(magazineView.context).getActivity().onOptionsItemSelected(item);
        magazineView.clearSelection();
        return result;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        AppUtils.log("DEBUG: onCreateActionMode", false, false, false);
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_actionbar_timeline, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        AppUtils.log("DEBUG: onDestroyActionMode", false, false, false);
        magazineView.actionMode = null;
        // contextMenuAnchor is static on DreamMagazineView, so this deactivates the one shared button.
        DreamMagazineView.contextMenuAnchor.setActivated(false);
        magazineView.clearSelection();
        // invalidate redraws the view without the cleared selection.
        magazineView.invalidate();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells ActionMode that the menu was not changed.
        return false;
    }
}
