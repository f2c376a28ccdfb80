/*
 * refreshData fires two events with the Tags tag, DATA_UPDATE_FINISH_OTHER first and then
 * TAGS_UPDATED; execute keeps the base no-op.
 */
package app.action;

import android.content.Context;

import app.AppUtils;

/**
 * Notifies listeners that the tags were updated.
 */
public final class TagsUpdateAction extends Action2 {

	public TagsUpdateAction(String name, int priority) {
		super(name, priority);
	}

	@Override
	public final void refreshData(final Context ctx) {
		AppUtils.getInstance(ctx).fireEvent("Tags", "DATA_UPDATE_FINISH_OTHER");
		AppUtils.getInstance(ctx).fireEvent("Tags", "TAGS_UPDATED");
	}
}
