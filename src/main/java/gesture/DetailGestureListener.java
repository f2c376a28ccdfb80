/*
 * Gestures on the event detail view (EventDetailFragment): its scroll view hands each touch to the
 * fragment's GestureDetector, where a horizontal swipe turns to the next (right to left) or the
 * previous (left to right) event of the service, as the arrows do (ui.detail.EventNavigationListener).
 * While a cover is shown, scrolling the details moves the cover at half the speed.
 */
package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import ui.detail.EventDetailFragment;
import ui.detail.EventNavigationListener;

public final class DetailGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener, View.OnScrollChangeListener {
	public final EventDetailFragment fragment;

	public DetailGestureListener(EventDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		fragment.gestureDetector.onTouchEvent(event);
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null || Math.abs(velocityX) <= Math.abs(velocityY) || Math.abs(e2.getX() - e1.getX()) < 100) {
			return false;
		}
		EventNavigationListener.showAdjacentEvent(fragment, fragment.getTimerEvent(), velocityX < 0);
		return true;
	}

	@Override
	public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		if (fragment.coverView != null) {
			fragment.coverView.setTranslationY(scrollY / 2f);
		}
	}
}
