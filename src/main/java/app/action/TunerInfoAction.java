/*
 * Marker action named Tuner info at a caller-given priority, with no behaviour of its own.
 */
package app.action;

public final class TunerInfoAction extends Action2 {

	public TunerInfoAction(final int priority) {
		super("Tuner info", priority);
	}
}
