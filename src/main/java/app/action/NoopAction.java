package app.action;

import android.app.Activity;

/**
 * Does nothing ;-)
 */
public final class NoopAction extends Action2 {

	protected NoopAction() {
		super(null, 0);
	}

	@Override
	public final void execute(final Activity activity) {
		// intentionally blank
	}
}
