/*
 * Reacts to a focus change on any view by asking the owning activity to update its menu buttons
 * with false. Mode 0 treats the activity as a TVVideoActivity and every other mode as a
 * TimelineActivity, whatever the view or focus state.
 */
package app.connection;

import android.app.Activity;
import android.view.View;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
  public final int mode;
  public final Activity activity;

  public FocusChangeHandler(Activity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public final void onFocusChange(View v, boolean hasFocus) {
    switch (this.mode)
    {
      case 0:
        ((TVVideoActivity)this.activity).updateMenuButtons(false);
        break;
      default:
        ((TimelineActivity)this.activity).updateMenuButtonState(false);
    }
  }
}
