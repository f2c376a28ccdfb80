/*
 * Marker action named Timezone check at priority 5, with no behaviour of its own.
 */
package app.action;

public final class TimezoneCheckAction extends Action2 {

	public TimezoneCheckAction() {
		super("Timezone check", 5);
	}
}
