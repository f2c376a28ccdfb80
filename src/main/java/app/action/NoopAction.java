/*
 * Action with a caller-chosen name and priority whose execute has no effect.
 */
package app.action;

import android.app.Activity;

/**
 * Does nothing ;-)
 */
public final class NoopAction extends Action2 {

	public NoopAction(String name, int priority) {
		super(name, priority);
	}

	@Override
	public final void execute(final Activity activity) {
		// intentionally blank
	}
}
