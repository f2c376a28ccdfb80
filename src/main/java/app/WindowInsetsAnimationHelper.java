/*
 * Static factories that pass their arguments unchanged to the WindowInsetsAnimation.Bounds and
 * WindowInsetsAnimation constructors; no state is kept.
 */
package app;

import android.graphics.Insets;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

/** Helpers for creating WindowInsetsAnimation objects. */
public abstract class WindowInsetsAnimationHelper {

  public static WindowInsetsAnimation.Bounds createBounds(final Insets lowerBound, Insets upperBound) {
    return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
  }

  /**
   * typeMask selects the inset types the animation covers; durationMillis is its length in
   * milliseconds.
   */
  public static WindowInsetsAnimation createAnimation(int typeMask, Interpolator interpolator, long durationMillis) {
    return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
  }

  /** Does nothing. */
  public static void noOp() {
  }
}
