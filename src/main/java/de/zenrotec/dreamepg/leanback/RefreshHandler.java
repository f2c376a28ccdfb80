package de.zenrotec.dreamepg.leanback;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class RefreshHandler extends Handler {
	@Override
	public void handleMessage(final Message msg) {
		if (msg.what == 1) {
			final BaseRowsFragment fragment = (BaseRowsFragment) ((WeakReference<?>) msg.obj).get();
			if (fragment != null && fragment.refreshEnabled)
				fragment.refreshRows(false);
		}
	}
}
