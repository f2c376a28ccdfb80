/*
 * Action that only carries an integer code at fixed priority 5; executing it does nothing.
 */
package app.action;

import android.app.Activity;

public final class CodeAction extends Action2 {
	public final int mCode;

	public CodeAction(final String name, int code) {
		super(name, 5);
		mCode = code;
	}

	@Override
	public final void execute(final Activity activity) {
	}

	public final int getCode() {
		return mCode;
	}
}
