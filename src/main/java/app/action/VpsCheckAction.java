/*
 * Marker action named VPS check at priority 3, with no behaviour of its own.
 */
package app.action;

public final class VpsCheckAction extends Action2 {

	public VpsCheckAction() {
		super("VPS check", 3);
	}
}
