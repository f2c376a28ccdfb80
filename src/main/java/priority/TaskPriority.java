/*
 * The task priorities of TaskManager: 1 real time (error), 2 high (run at once), 3 first in the
 * queue, 4 normal, 5 last, 6 move/download queue, 7 custom queue, 8 parallel. matches tells
 * whether a task's priority is the given one.
 */
package priority;

public final class TaskPriority {

	public static boolean matches(int expected, int priority) {
		return expected == priority;
	}
}
