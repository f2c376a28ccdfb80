/*
 * Concrete auto-timer editor that inflates fragment_autotimer_edit and keeps the root view in
 * rootView. It returns that view as the content view in which the base class looks up its text
 * views and buttons. It also holds the static flag that the package's click listeners read, and
 * shows a chosen recording location.
 */
package app.autotimer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import app.epg.ProgramEvent;
import app.epg.Service2;
import app.timer.edit.BaseTimerFragment;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;

public final class AutoTimerEditFragment extends AutoTimerEditBaseFragment {
    /**
     * Set in onCreateView, and getContentView returns it, so id lookups made before inflation find
     * no view.
     */
    public View rootView;

    /**
     * Static, so every instance and each listener reading AutoTimerEditFragment.flag share one
     * value.
     */
    public static boolean flag;

    @Override
    public final void onPathSelected(final String path) {
        final TextView textViewLocation = findTextView(R.id.textViewLocation);

        // A path that is null, empty, or empty after normalizing falls back to the default
        // location text; otherwise the normalized path is shown.
        if (path == null || path.length() == 0 || BaseTimerFragment.normalizePath(path).length() == 0)
            textViewLocation.setText(R.string.location_default_long);
        else
            textViewLocation.setText(BaseTimerFragment.normalizePath(path));
        throw null;
    }

    @Override
    public final void onBouquetSelected(Service2 bouquet) {
    }

    @Override
    public final AutoTimer getTimerData() {
        return null;
    }

    public final String getRecordingPath() {
        throw null;
    }

    public final boolean getFlag() {
        return flag;
    }

    public final void setupDates() {
        throw null;
    }

    public final void setupServices() {
        throw null;
    }

    public final void setupFilters() {
        throw null;
    }

    @Override
    public final void onCreateContent() {

    }

    @Override
    public final View getContentView() {
        return rootView;
    }

    @Override
    public final ProgramEvent getTimerEvent() {
        return null;
    }

    @Override
    public final void refresh() {

    }

    public AutoTimerEditFragment() {
        new ArrayList<>();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.fragment_autotimer_edit, container, false);
    }

    @Override
    public final void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Switch switchState = (Switch) rootView.findViewById(R.id.switchTimerState);
        throw null;
    }
}
