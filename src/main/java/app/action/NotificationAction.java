/*
 * Bundles a notification builder, its id, a Bouquet and alert, urgent and ongoing flags at
 * priority 5 for whoever handles the action. It does not override execute, so running it does
 * nothing.
 */
package app.action;

import androidx.core.app.NotificationCompat;

import app.epg.Bouquet;

public final class NotificationAction extends Action2 {

	public final Bouquet mRecorder;
	public final boolean mIsAlert;
	public final boolean mIsOngoing;
	/**
	 * The builder reference is kept, not copied, so the creator and the handler share one builder
	 * object.
	 */
	public final NotificationCompat.Builder mNotification;
	public final int mNotificationId;
	public final boolean mIsUrgent;

	public NotificationAction(final String name, final Bouquet recorder, final boolean isAlert, final boolean isUrgent, final boolean isOngoing,
							  final NotificationCompat.Builder notification, final int notificationId) {
		super(name, 5);
		mRecorder = recorder;
		mIsAlert = isAlert;
		mIsOngoing = isOngoing;
		mNotification = notification;
		mNotificationId = notificationId;
		mIsUrgent = isUrgent;
	}

	public final Bouquet getRecorder() {
		return mRecorder;
	}

	public final NotificationCompat.Builder getNotification() {
		return mNotification;
	}

	public final int getNotificationId() {
		return mNotificationId;
	}

	public final boolean isOngoing() {
		return mIsOngoing;
	}

	public final boolean isAlert() {
		return mIsAlert;
	}

	public final boolean isUrgent() {
		return mIsUrgent;
	}
}
