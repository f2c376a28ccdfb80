/*
 * Leanback details fragment that fades its playback controls, row list, description and background
 * in and out together, and hides them after a delay. fadeControls starts or reverses eight
 * animators built in onCreate, whose listeners apply the animated values to the views.
 * handleInputEvent and the interceptors installed in onResume turn remote keys into resetAutoHide
 * calls, which either show the controls or push the pending hide further out. Hide requests are
 * delayed messages on the shared static fadeHandler, tagged with selfRef so that each fragment
 * removes only its own. The animator fields stay null until onCreate runs, so fade calls must come
 * after it.
 */
package de.zenrotec.dreamepg.leanback;

import android.animation.AnimatorInflater;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import androidx.leanback.animation.LogAccelerateInterpolator;
import androidx.leanback.animation.LogDecelerateInterpolator;
import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PlaybackControlsRowPresenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import anim.ControlsUpdateListener;
import app.ui.AppLog;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import input.KeyCodes;

import java.lang.ref.WeakReference;

@SuppressWarnings("deprecation")
public abstract class PlaybackControlsFragment extends DetailsFragment {

	/**
	 * Optional host set through setActivityRef, held weakly so the fragment does not keep a
	 * finished activity reachable.
	 */
	public WeakReference<Activity> activityRef;
	public AppLog mediaPresenter;

	private static final int BACKGROUND_NONE = 0;
	private static final int BACKGROUND_DARK = 1;
	private static final int BACKGROUND_LIGHT = 2;
	private static final int MSG_HIDE_CONTROLS = 1;
	/**
	 * Static, so one message queue is shared by all instances; each message carries its fragment's
	 * selfRef as its object to tell instances apart.
	 */
	public static final RefreshHandler fadeHandler = new RefreshHandler();
	public final RowAnimationListener fadeListener = new RowAnimationListener(this);
	public final WeakReference<PlaybackControlsFragment> selfRef = new WeakReference<>(this);

	private static final int IRC_STOPPED = 0;
	private static final int IRC_FADING_IN = 1;
	private static final int IRC_FADING_OUT = 2;

	public final PrimaryTouchInterceptor touchInterceptor = new PrimaryTouchInterceptor(this);
	public final BaseKeyInterceptor keyInterceptor = new BaseKeyInterceptor(this);

	public int darkBgColor;
	public int lightBgColor;
	public int currentTranslateY;
	public int majorFadeTranslateY, minorFadeTranslateY;

	/**
	 * Starts as IRC_STOPPED; fadeControls sets it to IRC_FADING_IN or IRC_FADING_OUT, and the
	 * value decides whether a new request starts animators or reverses running ones.
	 */
	public int controlsState = IRC_STOPPED;

	/**
	 * Set when showPrimaryActions2 finds no row holder yet, and cleared once actions are shown on
	 * a PlaybackControlsRowPresenter row.
	 */
	public boolean primaryActionsPending;

	public ValueAnimator bgFadeIn;
	public ValueAnimator bgFadeOut;
	public ValueAnimator controlsFadeIn;
	public ValueAnimator controlsFadeOut;
	public ValueAnimator rowsFadeOut;
	public ValueAnimator rowsFadeIn;

	public ValueAnimator descriptionFadeIn;
	public ValueAnimator descriptionFadeOut;

	public final LogDecelerateInterpolator fadeInInterpolator = new LogDecelerateInterpolator(100, 0);
	public final LogAccelerateInterpolator fadeOutInterpolator = new LogAccelerateInterpolator(100, 0);
	public View rootView;
	public int backgroundMode = BACKGROUND_DARK;
	public int autoHideDelay;

	/**
	 * Background alpha from 0 to 255. It is 255 after onCreateView and reset to 0 by onResume when
	 * fading is on; fadeControls and handleInputEvent treat 0 as hidden and 255 as fully shown.
	 */
	public int backgroundAlpha;

	/**
	 * While false, onResume starts no fade, resetAutoHide does nothing and back keys are never
	 * consumed.
	 */
	public boolean fadeEnabled = false;

	public final RowsDataObserver adapterObserver;

	public PlaybackControlsFragment() {
		new FragmentAdapterListener(this);
		adapterObserver = new RowsDataObserver(this);
	}

	public static VerticalGridView verticalGridOf(PlaybackControlsFragment fragment) {
		return fragment.getVerticalGridView();
	}

	/**
	 * Multiplies the inflated duration by zero, so every fade built here has a duration of 0 ms.
	 */
	public static ValueAnimator loadFadeAnimator(Activity paramActivity, int paramInt) {
		ValueAnimator animator = (ValueAnimator) AnimatorInflater.loadAnimator(paramActivity, paramInt);
		animator.setDuration(0L * animator.getDuration());
		return animator;
	}

	public final void fadeControls(final boolean show) {
		if (this.getView() == null)
			return;
		// A repeated request in the direction already running is ignored, so two
		// fadeControls(true) calls in a row do not restart the fade.
		if ((show && (controlsState == IRC_FADING_IN))
				|| (!show && (controlsState == IRC_FADING_OUT))) {
			return;
		}
		// Also ignored when the background already sits at the target alpha: 255 for show, 0 for
		// hide.
		if ((show && backgroundAlpha == 255) || (!show && backgroundAlpha == 0))
			return;
		// Rows slide by the larger offset when grid position 0 is selected and by the smaller one
		// otherwise.
		currentTranslateY = (getVerticalGridView() != null && getVerticalGridView().getSelectedPosition() == 0)
				? majorFadeTranslateY
				: minorFadeTranslateY;

		// From rest, the animators for the requested direction start from their beginning.
		if (controlsState == IRC_STOPPED) {
			if (show) {
				bgFadeIn.start();
				controlsFadeIn.start();
				rowsFadeIn.start();

				descriptionFadeIn.start();

			} else {
				bgFadeOut.start();
				controlsFadeOut.start();
				rowsFadeOut.start();

				descriptionFadeOut.start();
			}

		} else {
			// During a fade, the opposite set is reversed instead. A show can only arrive here
			// during a fade-out, so the fade-out plays backwards from its current value rather
			// than restarting from the fade-in start.
			if (show) {

				bgFadeOut.reverse();
				controlsFadeOut.reverse();
				rowsFadeOut.reverse();

				descriptionFadeOut.reverse();

			} else {

				bgFadeIn.reverse();
				controlsFadeIn.reverse();
				rowsFadeIn.reverse();

				descriptionFadeIn.reverse();
			}

		}

		// Children get the starting offset only when a show begins from rest, not on a reversal.
		if (show && controlsState == IRC_STOPPED) {
			for (int i = 0, count = getVerticalGridView().getChildCount(); i < count; i++) {
				View child = getVerticalGridView().getChildAt(i);
				child.setTranslationY(currentTranslateY);
			}
		}

		controlsState = show ? IRC_FADING_IN : IRC_FADING_OUT;
	}

	private VerticalGridView getVerticalGridView() {
		return (this.getRowsFragment() != null) ? this.getRowsFragment().getVerticalGridView() : null;
	}

	/**
	 * Prefers the activity from setActivityRef while it is still alive; otherwise uses the
	 * attached activity, which is null when the fragment is detached.
	 */
	public final Activity getHostActivity() {
		if ((activityRef != null) && (activityRef.get() != null)) {
			return activityRef.get();

		} else {
			return getActivity();
		}
	}

	/**
	 * Throws ClassCastException if the host is not a TVVideoActivity.
	 */
	public TVVideoActivity getVideoActivity() {
		return (TVVideoActivity) getHostActivity();
	}

	public final View getFirstRowView() {
		if (getVerticalGridView() == null)
			return null;
		// Null while the grid or the row at position 0 is not laid out.
		RecyclerView.ViewHolder rootRowHolder = getVerticalGridView().findViewHolderForPosition(0);
		return (rootRowHolder != null) ? rootRowHolder.itemView : null;
	}

	public boolean handleInputEvent(InputEvent event) {
		// Controls count as hidden only when no fade has been started and the background is fully
		// transparent.
		boolean controlsHidden = controlsState == IRC_STOPPED && backgroundAlpha == 0;
		// Non-key events keep key code 0.
		int keyCode = 0;
		if (event instanceof KeyEvent) {
			keyCode = ((KeyEvent) event).getKeyCode();
		}
		// Playback keys restart the hide timer or bring the controls back. They are consumed only
		// when the controls were hidden, so the first press just reveals them.
		if (KeyCodes.isPlaybackKey(keyCode)) {
			resetAutoHide();
			return controlsHidden;
		}
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_BUTTON_A:
			case KeyEvent.KEYCODE_BUTTON_SELECT:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_NUMPAD_ENTER:
			case KeyEvent.KEYCODE_MENU:
				resetAutoHide();
				break;
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_ESCAPE:
			case KeyEvent.KEYCODE_BUTTON_B:

				// Back falls through to the default handling when fading is off or the controls
				// are already hidden. Otherwise it cancels this fragment's queued hide, fades out
				// and is consumed.
				if (!fadeEnabled || controlsHidden)
					return false;
				fadeHandler.removeMessages(MSG_HIDE_CONTROLS, selfRef);
				fadeControls(false);
				return true;

			default:
				return false;
		}
		return controlsHidden;
	}

	public final void showPrimaryActions2(ItemBridgeAdapter.ViewHolder rowViewHolder) {
		// With no holder given, falls back to the row at grid position 0; if that row is not laid
		// out yet, the request is parked in primaryActionsPending.
		if (null == rowViewHolder && getVerticalGridView() != null) {
			rowViewHolder = (ItemBridgeAdapter.ViewHolder) getVerticalGridView().findViewHolderForPosition(0);
		}
		if (null == rowViewHolder) {
			primaryActionsPending = true;
			return;
		}

		if (rowViewHolder.getPresenter() instanceof PlaybackControlsRowPresenter) {
			primaryActionsPending = false;
			((PlaybackControlsRowPresenter) rowViewHolder.getPresenter())
					.showPrimaryActions((PlaybackControlsRowPresenter.ViewHolder) rowViewHolder.getViewHolder());
		}
	}

	public final void setActivityRef(Activity act) {
		activityRef = new WeakReference<Activity>(act);
	}

	public final void scheduleAutoHide() {
		// Removing first keeps at most one hide queued per fragment. With the 60000 ms delay set
		// in onCreate, each call moves the hide to 60 s after the latest call.
		fadeHandler.removeMessages(MSG_HIDE_CONTROLS, selfRef);
		fadeHandler.sendMessageDelayed(fadeHandler.obtainMessage(MSG_HIDE_CONTROLS, selfRef), autoHideDelay);
	}

	public final void resetAutoHide() {
		if (fadeEnabled && isResumed()) {
			// If no hide is queued, fadeControls(true) runs, and it returns at once when the
			// controls are already fully shown. Otherwise the queued hide is rescheduled.
			if (!fadeHandler.hasMessages(MSG_HIDE_CONTROLS, selfRef))
				fadeControls(true);

			else {
				scheduleAutoHide();
			}
		}

	}

	public final void setChildAnimationsEnabled(final boolean enabled) {
		if (this.getVerticalGridView() != null)
			this.getVerticalGridView().setAnimateChildLayout(enabled);
	}

	public final void showBottomSpace2(ItemBridgeAdapter.ViewHolder rootRowHolder) {
		if (null == rootRowHolder && getVerticalGridView() != null) {
			rootRowHolder = (ItemBridgeAdapter.ViewHolder) getVerticalGridView().findViewHolderForPosition(0);
		}
		if (rootRowHolder != null && rootRowHolder.getPresenter() instanceof PlaybackControlsRowPresenter) {
			// The bottom space shows only when the adapter holds more than one row; a size of 1 or
			// a null adapter passes false.
			int itemCount = getAdapter() == null ? 0 : getAdapter().size();
			((PlaybackControlsRowPresenter) rootRowHolder.getPresenter()).showBottomSpace(
					(PlaybackControlsRowPresenter.ViewHolder) rootRowHolder.getViewHolder(), itemCount > 1);
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getResources().getDimensionPixelSize(R.dimen.playback_controls_padding_top);
		getResources().getDimensionPixelSize(androidx.leanback.preference.R.dimen.lb_playback_controls_padding_bottom);
		darkBgColor = getResources().getColor(androidx.leanback.preference.R.color.lb_playback_controls_background_dark);
		lightBgColor = getResources().getColor(androidx.leanback.preference.R.color.lb_playback_controls_background_light);
		// Auto-hide delay in milliseconds, i.e. 60 seconds.
		autoHideDelay = 60000;
		majorFadeTranslateY = getResources()
				.getDimensionPixelSize(androidx.leanback.preference.R.dimen.lb_playback_major_fade_translate_y);
		minorFadeTranslateY = getResources()
				.getDimensionPixelSize(androidx.leanback.preference.R.dimen.lb_playback_minor_fade_translate_y);
		// Each update listener is shared by the in and out animator of its pair, so both
		// directions drive the same target. The second argument separates the background listener
		// (0) from the controls listener (1).
		final MultiAnimatorListener multiAnimatorListener = new MultiAnimatorListener(this, 0);
		bgFadeIn = loadFadeAnimator(getHostActivity(), androidx.leanback.preference.R.animator.lb_playback_bg_fade_in);
		bgFadeIn.addUpdateListener(multiAnimatorListener);
		// Only the two background animators get fadeListener.
		bgFadeIn.addListener(fadeListener);
		bgFadeOut = loadFadeAnimator(getHostActivity(), androidx.leanback.preference.R.animator.lb_playback_bg_fade_out);
		bgFadeOut.addUpdateListener(multiAnimatorListener);
		bgFadeOut.addListener(fadeListener);
		final OwnerIndexHolder ownerIndexHolder = new OwnerIndexHolder(this, 0);
		final MultiAnimatorListener controlsAlphaListener = new MultiAnimatorListener(this, 1);
		controlsFadeIn = loadFadeAnimator(getHostActivity(),
				androidx.leanback.preference.R.animator.lb_playback_controls_fade_in);
		controlsFadeIn.addUpdateListener(controlsAlphaListener);
		controlsFadeIn.addListener(ownerIndexHolder);
		controlsFadeIn.setInterpolator(fadeInInterpolator);
		controlsFadeOut = loadFadeAnimator(getHostActivity(),
				androidx.leanback.preference.R.animator.lb_playback_controls_fade_out);
		controlsFadeOut.addUpdateListener(controlsAlphaListener);
		controlsFadeOut.addListener(ownerIndexHolder);
		controlsFadeOut.setInterpolator(fadeOutInterpolator);
		OwnerIndexHolder rowsFrameChangedListener = new OwnerIndexHolder(this, 1);
		ControlsUpdateListener rowsYListener = new ControlsUpdateListener(this,
				rowsFrameChangedListener, 1);
		rowsFadeIn = loadFadeAnimator(getHostActivity(),
				androidx.leanback.preference.R.animator.lb_playback_controls_fade_in);
		rowsFadeIn.addListener(rowsFrameChangedListener);
		rowsFadeIn.addUpdateListener(rowsYListener);
		rowsFadeIn.setInterpolator(fadeInInterpolator);
		rowsFadeOut = loadFadeAnimator(getHostActivity(),
				androidx.leanback.preference.R.animator.lb_playback_controls_fade_out);
		rowsFadeOut.addListener(rowsFrameChangedListener);
		rowsFadeOut.addUpdateListener(rowsYListener);
		// Unlike the other fade-outs, the rows fade-out uses a plain AccelerateInterpolator
		// instead of fadeOutInterpolator.
		rowsFadeOut.setInterpolator(new AccelerateInterpolator());
		final DescriptionAlphaListener descriptionAlphaListener = new DescriptionAlphaListener(this);
		descriptionFadeIn = loadFadeAnimator(getHostActivity(), androidx.leanback.R.animator.lb_playback_description_fade_in);
		descriptionFadeIn.addUpdateListener(descriptionAlphaListener);
		descriptionFadeIn.setInterpolator(fadeInInterpolator);
		// The description animators get only an update listener, with no lifecycle listener.
		descriptionFadeOut = loadFadeAnimator(getHostActivity(),
				androidx.leanback.R.animator.lb_playback_description_fade_out);
		descriptionFadeOut.addUpdateListener(descriptionAlphaListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);
		// A new view starts fully opaque, which counts as shown.
		this.backgroundAlpha = 255;
		if (this.rootView != null) {

			int rootColor = darkBgColor;
			// BACKGROUND_NONE gives a transparent root, BACKGROUND_LIGHT the light colour, and any
			// other mode, including the default BACKGROUND_DARK, the dark colour.
			if (this.backgroundMode == BACKGROUND_NONE) {
				rootColor = Color.TRANSPARENT;
			} else if (this.backgroundMode == BACKGROUND_LIGHT) {
				rootColor = lightBgColor;
			}
			this.rootView.setBackground(new ColorDrawable(rootColor));
		}
		return this.rootView;
	}

	@Override
	public void onDestroyView() {
		this.rootView = null;
		// Clears the weak reference carried by queued hide messages, so a message delivered after
		// the view is gone no longer leads back to this fragment.
		selfRef.clear();
		super.onDestroyView();
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (fadeEnabled) {
			// With fading on, every resume starts from a transparent background and fades
			// everything in.
			backgroundAlpha = 0;
			if (this.rootView != null) {
				this.rootView.getBackground().setAlpha(backgroundAlpha);
			}
			fadeControls(true);
		}
		// The interceptors are reattached on every resume so that grid touch and key events pass
		// through this fragment.
		getVerticalGridView().setOnTouchInterceptListener(touchInterceptor);
		getVerticalGridView().setOnKeyInterceptListener(keyInterceptor);
	}

	@Override
	public final void onStart() {
		super.onStart();
		// Gives focus to the rows fragment's view so D-pad input reaches the rows from the start.
		this.getRowsFragment().getView().requestFocus();

	}

	@Override
	public final void onStop() {
		super.onStop();
	}

	@Override
	public final void setAdapter(ObjectAdapter adapter) {
		ObjectAdapter currentAdapter = getAdapter();
		RowsDataObserver observer = adapterObserver;
		// Moves adapterObserver from the old adapter to the new one so only the current adapter
		// reports changes; a null adapter leaves it registered nowhere.
		if (currentAdapter != null) {
			getAdapter().unregisterObserver(observer);
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerObserver(observer);
		}
	}
}
