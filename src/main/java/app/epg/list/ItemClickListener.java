package app.epg.list;

import android.view.View;

import app.epg.ProgramEvent;

public final class ItemClickListener implements View.OnClickListener {
    public final int mode;
    public final String key;
    public final EventListAdapter fragment;

	public ItemClickListener(EventListAdapter fragment, String key, ProgramEvent event, int mode) {
		this.mode = mode;
		this.fragment = fragment;
		this.key = key;
	}

	@Override
	public void onClick(View v) {
		EventListAdapter fragment = this.fragment;
		String key = this.key;
		if (key != null) {
			fragment.clear();
			fragment.onPiconClick(key, false);
		}
	}
}
