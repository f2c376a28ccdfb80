/*
 * Marker action with a fixed name, priority 5 and no behaviour of its own.
 */
package app.action;

public final class DuplicationLocationsAction extends Action2 {

	public DuplicationLocationsAction() {
		super("Duplication locations", 5);
	}
}
