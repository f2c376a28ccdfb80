/*
 * Remove buttons next to the autotimer editor's spans: kind 0 clears the time span of day, kind 1
 * the date span (as the date picker's remove button does).
 */
package app.autotimer;

import android.view.View;

public final class InfoClickListener implements View.OnClickListener {
    public final AutoTimerEditBaseFragment fragment;
    public final int kind;

    public InfoClickListener(AutoTimerEditBaseFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 0) {
            fragment.startTime = "";
            fragment.endTime = "";
            fragment.getTimerData().setTimeSpanFrom(null);
            fragment.getTimerData().setTimeSpanTo(null);
            fragment.updateTimeSpan();
        } else {
            fragment.onReset(1);
        }
    }
}
