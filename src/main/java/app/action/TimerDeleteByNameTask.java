/*
 * Task that removes the timers of a name from the database.
 */
package app.action;

public final class TimerDeleteByNameTask extends Action2 {
	public final String value;

	public TimerDeleteByNameTask(String name, String value) {
		super(name, 4);
		this.value = value;
	}

	public final String getValue() {
		return value;
	}
}
