/*
 * Holds an Android Service object under a caller-chosen name and priority, so handlers of the
 * action can reach it through getService.
 */
package app.action;

import android.app.Activity;
import android.app.Service;

/**
 * Carries a service; executing it does nothing.
 */
public final class ServiceAction extends Action2 {
	public final Service mService;

	public ServiceAction(String name, final int priority, final Service service) {
		super(name, priority);
		mService = service;
	}

	@Override
	public final void execute(final Activity activity) {
	}

	public final Service getService() {
		return mService;
	}
}
