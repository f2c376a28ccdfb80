/*
 * Task that rewrites the stored events for the current channel list.
 */
package app.action;

public final class ReplaceEventsTask extends Action2 {

	public ReplaceEventsTask() {
		super("Replace events", 5);
	}
}
