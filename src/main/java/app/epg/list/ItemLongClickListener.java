/*
 * Long-press twin of the click listener: for a non-null key it clears the callbacks' state, then
 * reports the picon click with the long flag set to true.
 */
package app.epg.list;

import android.view.View;

import app.epg.ProgramEvent;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final int mode;
    public final String key;
    public final EventListCallbacks fragment;

	public ItemLongClickListener(EventListCallbacks fragment, String key, int mode) {
		this(fragment, key, null, mode);
	}

	public ItemLongClickListener(EventListCallbacks fragment, String key, ProgramEvent event, int mode) {
		this.mode = mode;
		this.fragment = fragment;
		this.key = key;
	}

	@Override
	public boolean onLongClick(View v) {
		EventListCallbacks fragment = this.fragment;
        String key = this.key;
        
    	if (key != null) {
			fragment.clear();
			
			fragment.onPiconClick(key, true);
    	}
		// Returning true consumes the long press even when the key is null, so Android fires no
		// click afterwards.
		return true;
	}
}
