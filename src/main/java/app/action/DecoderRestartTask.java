/*
 * Task that reloads the picons (all of them, or only the missing ones) and the EPG state after
 * the bouquets were reloaded.
 */
package app.action;

public final class DecoderRestartTask extends Action2 {

	public DecoderRestartTask() {
		super("Decoder restart", 5);
	}
}
