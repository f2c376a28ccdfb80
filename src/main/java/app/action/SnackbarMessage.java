/*
 * What a SHOW_SNACKBAR post carries: the text, the label of the action button, the event the
 * button posts and the duration code.
 */
package app.action;

public final class SnackbarMessage {
	public final String text;
	public final String actionText;
	public final String actionEvent;
	public final int duration;

	public SnackbarMessage(String text, String actionText, String actionEvent, int duration) {
		this.text = text;
		this.actionText = actionText;
		this.actionEvent = actionEvent;
		this.duration = duration;
	}
}
