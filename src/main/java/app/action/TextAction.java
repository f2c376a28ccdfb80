/*
 * Carries a text string under a caller-chosen name and priority; executing it does nothing.
 */
package app.action;

public final class TextAction extends Action2 {
	public final String mText;

	public TextAction(final String name, final int priority, final String text) {
		super(name, priority);
		mText = text;
	}

	public final String getText() {
		return mText;
	}
}
