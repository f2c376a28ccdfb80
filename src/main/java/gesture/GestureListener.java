/*
 * Gesture listener of the EPG grids: a tap, long press or double tap is handed to the view's
 * handleClick/handleTap at the touched point (double tap opens the details), a fling starts the
 * view's fling. Kind 2: DreamTimelineTVView, 4: DreamMagazineView, 5: DreamTimelineView.
 * Dragging is done by the views' own onTouchEvent.
 */
package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;

public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
	public final Object view;
	public final int kind;

	public GestureListener(Object view, int kind) {
		this.view = view;
		this.kind = kind;
	}

	private void tap(MotionEvent e, boolean longPress, boolean confirm) {
		switch (kind) {
			case 2:
				DreamTimelineTVView.handleClick((DreamTimelineTVView) view, e.getX(), e.getY(), longPress, confirm);
				break;
			case 4:
				DreamMagazineView.handleTap((DreamMagazineView) view, e.getX(), e.getY(), longPress, confirm);
				break;
			default:
				DreamTimelineView.handleTap((DreamTimelineView) view, e.getX(), e.getY(), longPress, confirm);
				break;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		tap(e, false, false);
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		tap(e, false, true);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		tap(e, true, false);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		switch (kind) {
			case 2:
				DreamTimelineTVView.flingView((DreamTimelineTVView) view, (int) -velocityX, (int) -velocityY);
				return true;
			case 5:
				DreamTimelineView.startFling((DreamTimelineView) view, (int) -velocityX, (int) -velocityY);
				return true;
			default:
				return false;
		}
	}
}
