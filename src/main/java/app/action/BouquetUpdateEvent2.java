/*
 * Task that reloads the bouquets and their services from the server (forced: also when they
 * seem unchanged).
 */
package app.action;

import android.content.Context;

import app.AppUtils;

public final class BouquetUpdateEvent2 extends Action2 {
	public final boolean forced;

	public BouquetUpdateEvent2(String name, int priority, boolean forced) {
		super(name, priority);
		this.forced = forced;
	}

	public final boolean isForced() {
		return forced;
	}

	@Override
	public void refreshData(Context context) {
		AppUtils.getInstance(context).postEvent("Bouquets", "DATA_UPDATE_FINISH_OTHER");
	}
}
