/*
 * Holds a message label with visible and dismissable flags at priority 3. It does not override
 * execute, so running it does nothing.
 */
package app.action;

public final class MessageAction extends Action2 {
	public final boolean mIsVisible;
	public final String mLabel;
	public final boolean mIsDismissable;

	public MessageAction(final String name, final String label, final boolean visible, final boolean dismissable) {
		super(name, 3);
		mIsVisible = visible;
		mLabel = label;
		mIsDismissable = dismissable;
	}

	public final String getLabel() {
		return mLabel;
	}

	public final boolean isVisible() {
		return mIsVisible;
	}

	public final boolean isDismissable() {
		return mIsDismissable;
	}
}
