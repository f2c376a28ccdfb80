/*
 * Manages the contextual action bar for the event list adapter. Creating it inflates the adapter's
 * menu resource, and clicks and prepare both return false. Destroying it resets the selection
 * state that the callback shares with the adapter through the adapter's public fields.
 */
package app.epg.list;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;

import app.transfer.DreamFragment;

import java.util.ArrayList;

public final class ActionModeCallback implements ActionMode.Callback {
	public final EventListAdapter fragment;
	
    /** {@inheritDoc} */
    @Override
	public final boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
        // Returning false reports every action item click as unhandled.
        return false;
    }

    /** {@inheritDoc} */
    @Override
	public final boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        // Inflate a menu resource providing context menu items
        final MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(fragment.getMenuRes(), menu);
        return true;
    }

    /** {@inheritDoc} */
    @Override
	public final void onDestroyActionMode(final ActionMode mode) {
    	final EventListAdapter fragment = this.fragment;
        // Cleared first, so the adapter no longer holds the finished mode.
        fragment.actionMode = null;
        
        if (fragment.isContextMode()) {
    		// remove view marks
        	final ArrayList<View> selectedViews = fragment.selectedViews;
    		for (final View view : selectedViews) {
				view.setActivated(false);
				// Relies on selectedEvent still being set; it is nulled only after this loop.
				view.setBackgroundDrawable(fragment.getSelectionBackground(fragment.selectedEvent));
    		}
			selectedViews.clear();
    	}
        fragment.selectedEvents.clear();
        fragment.selectedEvent = null;
        
        final DreamFragment actions = fragment.fragment;
		if (actions != null) {
			if (fragment.getListView() != null) {
				fragment.getListView();
			}
		}
        
    	// The static flag is shared by all adapters, so ending one action mode clears it for all
    	// of them.
    	if (EventListAdapter.sContextActive)
    		EventListAdapter.sContextActive = false;
    }

    /** {@inheritDoc} */
    @Override
	public final boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        return false;
    }
    
    public ActionModeCallback(final EventListAdapter fragment) {
    	this.fragment = fragment;
    }
}
