/*
 * Carries a recordings update request with a service reference and trash and silent flags.
 * refreshData fires DATA_UPDATE_FINISH_OTHER with the Aufnahmen tag.
 */
package app.action;

import android.content.Context;

import app.AppUtils;

/**
 * Notifies listeners that the recordings data update has finished.
 */
public final class RecordingsUpdateAction extends Action2 {

	public final boolean mTrash;
	public final String mServiceRef;
	public final boolean mSilent;

	/**
	 * The argument order differs between the two constructors; this one puts name before priority
	 * and delegates with silent set to false.
	 */
	public RecordingsUpdateAction(final String name, int priority, final String serviceRef, final boolean trash) {
		this(priority, name, serviceRef, trash, false);
	}

	public RecordingsUpdateAction(final int priority, final String name, final String serviceRef, final boolean trash, final boolean silent) {
		super(name, priority);
		mServiceRef = serviceRef;
		mTrash = trash;
		mSilent = silent;
	}

	@Override
	public final void refreshData(final Context ctx) {
		AppUtils.getInstance(ctx).fireEvent("Aufnahmen", "DATA_UPDATE_FINISH_OTHER");
	}

	public final String getServiceRef() {
		return mServiceRef;
	}

	public final boolean isSilent() {
		return mSilent;
	}

	public final boolean isTrash() {
		return mTrash;
	}
}
