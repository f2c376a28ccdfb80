/*
 * Runnable whose kind decides what target is. For kind 0, target is an OverlayController, and
 * TaskRunnable(this, 26) is posted to its activity's UI thread. For any other kind, target is a
 * PlaybackMonitorTask: its activity hides view viewId (8 is View.GONE) and turns teletext off. A
 * target of the wrong type throws ClassCastException.
 */
package app.player;

import android.view.View;

import app.tasks.TaskRunnable;

public final class SubtitleState implements Runnable
{
  public final int kind;
  
  public final Object target;
  
  public final int viewId;

	/**
	 * The argument order differs from the field order: the resource id comes first, then kind.
	 */
	public SubtitleState(int resId, int kind, Object target)
  {
	  this.kind = kind;
	  this.target = target;
	  this.viewId = resId;
	}

	public final void run()
  {
	  switch (kind)
    {
	    case 0:
	    {
	      ((SubtitleUpdater) target).activity.runOnUiThread(new TaskRunnable(this, 26));
	      
	      break;
	    }
	    
	    default:
	    {
	      ((PlayerOverlayActivity) ((PlaybackMonitorTask) target).playerRef.get()).findViewById(viewId).setVisibility(View.GONE);
	      ((PlayerOverlayActivity) ((PlaybackMonitorTask) target).playerRef.get()).setTeletextVisible(false);
	    }
	  }
	}
}
