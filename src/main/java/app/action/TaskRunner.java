/*
 * Worker of a TaskManager queue: kind 0 the main queue, 1 the custom queue, 2 the move/download
 * queue, 3 the snackbar queue. It runs the queue's tasks one after the other (executeTask),
 * removes each when done and hands it on as TASK_COMPLETED_DO_AFTER for its UI step; at the end it
 * clears the queue's busy flag and looks for tasks that came in meanwhile.
 */
package app.action;

import android.os.AsyncTask;

import java.util.concurrent.CopyOnWriteArrayList;

import app.AppUtils;

public final class TaskRunner extends AsyncTask<Object, Action2, Object> {
	public final TaskManager taskManager;
	public final int kind;

	public TaskRunner(TaskManager taskManager, int kind, int ignored) {
		this.taskManager = taskManager;
		this.kind = kind;
	}

	public final CopyOnWriteArrayList<Action2> getQueue() {
		switch (kind) {
			case 0:
				return taskManager.tasks;
			case 1:
				return taskManager.customTasks;
			case 2:
				return taskManager.moveTasks;
			default:
				return taskManager.snackbarTasks;
		}
	}

	@Override
	public final Object doInBackground(Object[] params) {
		CopyOnWriteArrayList<Action2> queue = getQueue();
		while (queue.size() > 0) {
			Action2 task = queue.get(0);
			AppUtils.log("Taskmanager: Executing task " + task.name, false, false, false);
			TaskManager.executeTask(task, taskManager.context, taskManager.activity, true, taskManager);
			queue.remove(task);
			publishProgress(task);
		}
		return null;
	}

	@Override
	public final void onProgressUpdate(Action2... done) {
		for (Action2 task : done) {
			AppUtils.getInstance(taskManager.context).postEvent(task, "TASK_COMPLETED_DO_AFTER");
		}
	}

	@Override
	public final void onPostExecute(Object result) {
		switch (kind) {
			case 0:
				AppUtils.log("Taskmanager: Stopped processing tasks", false, false, false);
				taskManager.processingTasks = false;
				taskManager.processTasks();
				break;
			case 1:
				taskManager.processingCustomTasks = false;
				taskManager.processCustomTasks();
				break;
			case 2:
				taskManager.processingMoveTasks = false;
				taskManager.processMoveTasks();
				break;
			default:
				taskManager.processingSnackbarTasks = false;
				taskManager.processSnackbarTasks();
				break;
		}
	}
}
