/*
 * Carries a notification builder with a message and a count under a caller-chosen name and
 * priority. It does not override execute, so running it does nothing.
 */
package app.action;

import androidx.core.app.NotificationCompat;

public final class NotificationBuilderAction extends Action2 {
	public final String mMessage;
	public final NotificationCompat.Builder mBuilder;
	public final int mCount;

	public NotificationBuilderAction(String name, final int priority, final String message, final NotificationCompat.Builder builder, final int count) {
		super(name, priority);
		mMessage = message;
		mBuilder = builder;
		mCount = count;
	}

	public final NotificationCompat.Builder getBuilder() {
		return mBuilder;
	}

	public final int getCount() {
		return mCount;
	}

	public final String getMessage() {
		return mMessage;
	}
}
