/*
 * Marker action named Locations changed at priority 5, with no behaviour of its own.
 */
package app.action;

public final class LocationsChangedAction extends Action2 {

	public LocationsChangedAction() {
		super("Locations changed", 5);
	}
}
