/*
 * Runnable of TaskManager: kind 0 adds the task to the queue (posted with a delay by
 * addTaskDelayed), kind 1 runs the task's UI step (execute, then refreshData) on the UI thread.
 */
package app.action;

public final class TaskRunnable implements Runnable {
	public final TaskManager taskManager;
	public final Action2 action;
	public final int kind;

	public TaskRunnable(TaskManager taskManager, Action2 action, int kind) {
		this.taskManager = taskManager;
		this.action = action;
		this.kind = kind;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				taskManager.addTask(action);
				break;
			default:
				action.execute(taskManager.activity);
				action.refreshData(taskManager.context);
				break;
		}
	}
}
