/*
 * Fills the timer edit screen from the static timer shared through TimerEditFragment: title,
 * description, state switch, times, service, recording location and the start and end padding
 * labels, then attaches click listeners for the location and both paddings. populateViews runs
 * these steps in order, so a new timer gets its preference paddings before updateOffsetLabels
 * shows them. onCreateView must run first, because every view lookup goes through rootView.
 */
package app.timer.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;

import app.connection.AppPreferences;
import app.AppUtils;
import app.format.Database;
import model.Channel2;
import listener.ItemClickListener;

public final class LocationDialog extends TimerEditFragment {
    public static final int NO_OFFSET = 0;

    @Override
    public void setupLocation() {
        // Shows the default location text unless a DVR config key equals the timer's subtitle with
        // every slash removed; then that config's value is shown instead. For example, a subtitle
        // "/abc/" is compared as "abc".
        final TextView t = this.findTextView(R.id.textViewLocation);
        String serviceRef = TimerEditFragment.getTimer().subtitle;
        t.setText(R.string.location_default_long);
        if (serviceRef != null) {
            serviceRef = serviceRef.replace("/", "");
        }
        final ArrayList<Channel2> channels = (ArrayList<Channel2>) AppUtils.getInstance(null).database.getDvrConfigs();
        // The click listener receives the slash-stripped reference, not the raw subtitle.
        final String serviceRefF = serviceRef;
        for (final Channel2 channel : channels) {
            if (channel.key.equals(serviceRef)) {
                t.setText(channel.value);
                break;
            }
        }
        t.setOnClickListener(new ItemClickListener(this, serviceRefF, 5));
    }

    /*
     * Initial population of the views
     */
    @Override
    public void populateViews() {
        this.setupTitle();

        this.loadDescription();

        final Switch s = this.rootView.findViewById(R.id.switchTimerState);
        // The switch is checked when the timer is not active, so a checked switch means disabled.
        s.setChecked(!TimerEditFragment.getTimer().isActive());
        this.setupTimes();
        this.setupService();
        this.setupLocation();
        // Only a new timer takes its paddings from the stored preferences; an existing timer keeps
        // its own values, which may be null.
        if (TimerEditFragment.newTimer) {
            TimerEditFragment.timer.startPadding = AppPreferences.init(null).
                    getIntValue(2, "timer_before");
            TimerEditFragment.timer.endPadding = AppPreferences.init(null).
                    getIntValue(7, "timer_after");
        }
        this.updateOffsetLabels();

        this.findTextView(R.id.textViewOffsetBefore).setOnClickListener(
                new BeforeOffsetClickListener(this));
        this.findTextView(R.id.textViewOffsetAfter).setOnClickListener(
                new AfterOffsetClickListener(this));
        this.updateViewPager();
    }

    public void updateOffsetLabels() {
        // A null padding shows the "no offset" text; otherwise the label is the prefix string, a
        // space and the padding value.
        if (TimerEditFragment.timer.startPadding == null) {
            this.findTextView(R.id.textViewOffsetBefore).setText(
                    R.string.autotimer_no_offset_before);
        } else {
            this.findTextView(R.id.textViewOffsetBefore).setText(this.getString(
                    R.string.autotimer_offset_before) + " "
                    + TimerEditFragment.timer.startPadding);
        }
        if (TimerEditFragment.timer.endPadding == null) {
            this.findTextView(R.id.textViewOffsetAfter).setText(R.string.autotimer_no_offset_after);
        } else {
            this.findTextView(R.id.textViewOffsetAfter).setText(this.getString(
                    R.string.autotimer_offset_after) + " "
                    + TimerEditFragment.timer.endPadding);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_timer_edit_tvh, container, false);
        return this.rootView;
    }
}
