/*
 * Task that, run after a short pause, tells the listeners that a search finished
 * (SEARCH_COMPLETED); the event details queue it once their view is set up.
 */
package app.action;

public final class UpdateEvent extends Action2 {

	public UpdateEvent() {
		super("Search completed", 4);
	}
}
