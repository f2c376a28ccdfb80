/*
 * Marker action named Movie Locations Update at priority 5, with no behaviour of its own.
 */
package app.action;

public final class MovieLocationsUpdateAction extends Action2 {

	public MovieLocationsUpdateAction() {
		super("Movie Locations Update", 5);
	}
}
