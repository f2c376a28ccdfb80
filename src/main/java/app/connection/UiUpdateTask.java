/*
 * Timer job that moves UI work onto the main thread, since TimerTask.run executes on the timer's
 * own thread. Modes 0 to 2 post a TaskRunnable (codes 10, 11 and 13) through runOnUiThread of a
 * TVVideoActivity, a PlayerUpdateTask's activity or a TimelineActivity. Modes above 3 or below 0
 * ask a TeletextView to redraw through postInvalidate, which may be called off the UI thread.
 */
package app.connection;

import app.tasks.TaskRunnable;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;
import teletext.TeletextView;

import java.util.TimerTask;

public final class UiUpdateTask extends TimerTask {
  public final Object target;
  public final int mode;

  public UiUpdateTask(Object target, int mode) {
    this.mode = mode;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (this.mode)
    {
      case 0:
        ((TVVideoActivity)this.target).runOnUiThread(
            new TaskRunnable(this, 10));
        break;
      case 1:
        ((PlayerUpdateTask)this.target).activity.runOnUiThread(
            new TaskRunnable(this, 11));
        break;
      case 2:
        ((TimelineActivity)this.target).runOnUiThread(
            new TaskRunnable(this, 13));
        break;
      case 3:
        throw null;
      default:
        ((TeletextView)this.target).postInvalidate();
    }
  }
}
