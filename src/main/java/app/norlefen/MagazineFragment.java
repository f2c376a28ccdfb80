/*
 * Fragment hosting the EPG magazine grid. It borrows the shared DreamMagazineView held by AppUtils
 * and builds a row of 20 day buttons plus floating buttons that move that view to chosen dates,
 * keeping the selected day highlighted. refreshDays wires and recolours the buttons and needs
 * rootView inflated first, which onCreateView ensures; onResume runs it again when the view's now
 * time has gone stale. The fragment registers itself with AppUtils when created, and unregisters
 * and cancels any loading task when its view is destroyed.
 */
package app.norlefen;

import app.AppUtils;

import app.StringUtils;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableRow;

import app.connection.AppPreferences;

import app.epg.ProgramEvent;

import app.format.Database;

import app.transfer.DreamFragment;

import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import epg.ui.EpgController;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class MagazineFragment extends DreamFragment implements PropertyChangeListener {

    public DreamMagazineView magazineView;
    public Calendar today = Calendar.getInstance();
    public View rootView;

    public final ArrayList<Button> dayButtons = new ArrayList<Button>();

    @Override
    public void propertyChange(PropertyChangeEvent event) {

    }

    @Override
    public void restoreListPosition() {

    }

    @Override
    public void onCreateContent() {
        if (magazineView != null) {
            // Opening new content drops any selection left in the shared view.
            magazineView.clearSelection();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // While the magazine view exists, context items are reported as not handled and the base
        // class is skipped.
        if (magazineView != null) {
            return false;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Paired with removeListener in onDestroyView.
        AppUtils.obtain(null).addListenerUnique(this);

        // Store current bouquet in magazine view
        DreamMagazineView.selectedBouquet = this.getCurrentBouquet();

        rootView = inflater.inflate(R.layout.fragment_epg_magazine, container, false);

        // The view instance comes from AppUtils rather than from this layout; refreshDays does
        // nothing when it is null.
        magazineView = AppUtils.obtain(null).magazineView;
        refreshDays();

        TableRow title = (TableRow) rootView.findViewById(R.id.tableRowTitle);
        if (title != null) {
            title.setVisibility(View.VISIBLE);
        }

        // check_show_fab defaults to true, so the floating menu is shown unless the setting has
        // been turned off.
        if (AppPreferences.getInstance().getBoolean2("check_show_fab", true)) {
            rootView.findViewById(R.id.fab_menu).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.fab_menu).setVisibility(View.GONE);
        }
        // Kinds 0, 1 and 2 jump to now, today's prime time and tomorrow's prime time through
        // MagazineClickListener.
        rootView.findViewById(R.id.fab_cal_now).setOnClickListener(new MagazineClickListener(MagazineFragment.this, 0));
        rootView.findViewById(R.id.fab_cal_prime).setOnClickListener(new MagazineClickListener(MagazineFragment.this, 1));
        rootView.findViewById(R.id.fab_cal_prime_tomorrow).setOnClickListener(new MagazineClickListener(MagazineFragment.this, 2));

        return rootView;
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    public void onDestroyView() {
        AppUtils.obtain(null).removeListener(this);

        if (magazineView != null) {
            try {
                // Cancelling with true allows the running load to be interrupted; exceptions while
                // cancelling are swallowed, so teardown always reaches super.onDestroyView.
                AsyncTask loadTask = magazineView.loadTask;
                if (loadTask != null && !loadTask.isCancelled()) {
                    magazineView.loadTask.cancel(true);
                }
            } catch (Exception e) {
                // ignore
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 60 * 1000 ms is one minute. For example, returning after five minutes gives a gap of
        // 300000 ms, so the day labels are rebuilt and the view jumps to a fresh now. A gap under
        // a minute only calls resetNow.
        long interval = 60 * 1000;
        if (this.magazineView != null) {
            if (this.magazineView.getNowDate() != null && (StringUtils.currentTimeMillis() - this.magazineView.getNowDate().getTimeInMillis()) > interval) {
                refreshDays();
                // The new Calendar is stored as nowDate and passed as the current date in one
                // step.
                this.magazineView.setCurrentDate(this.magazineView.nowDate = Calendar.getInstance());
            } else {
                this.magazineView.resetNow();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void refresh() {
        // Replacing today means the next refreshDays builds its labels and highlight from the new
        // date.
        today = Calendar.getInstance();
        if (magazineView != null) {
            magazineView.resetNow();
        }
        // Posted, tagged with EpgController's class string, once the refresh is done.
        AppUtils.obtain(null).postToHandler(EpgController.class.toString(), "REFRESH_FINISHED");
    }

    public void refreshDays() {
        if (magazineView != null) {
            ImageButton buttonBouquet = (ImageButton) rootView.findViewById(R.id.imageButtonBqs);
            // Kind 3 posts the bouquet message and kind 4 the calendar message in
            // MagazineClickListener.
            buttonBouquet.setOnClickListener(new MagazineClickListener(MagazineFragment.this, 3));
            ImageButton buttonCal = (ImageButton) rootView.findViewById(R.id.imageButtonCalendar);
            buttonCal.setOnClickListener(new MagazineClickListener(MagazineFragment.this, 4));

            // Labels start at today's weekday and must number at least 20, one per button, or the
            // labelling loop throws IndexOutOfBoundsException.
            List<String> dayNames = Database.getWeekDayLabels(today.get(Calendar.DAY_OF_WEEK));
            Button buttonDay1 = (Button) rootView.findViewById(R.id.buttonDay1);
            Button buttonDay2 = (Button) rootView.findViewById(R.id.buttonDay2);
            Button buttonDay3 = (Button) rootView.findViewById(R.id.buttonDay3);
            Button buttonDay4 = (Button) rootView.findViewById(R.id.buttonDay4);
            Button buttonDay5 = (Button) rootView.findViewById(R.id.buttonDay5);
            Button buttonDay6 = (Button) rootView.findViewById(R.id.buttonDay6);
            Button buttonDay7 = (Button) rootView.findViewById(R.id.buttonDay7);
            Button buttonDay8 = (Button) rootView.findViewById(R.id.buttonDay8);
            Button buttonDay9 = (Button) rootView.findViewById(R.id.buttonDay9);
            Button buttonDay10 = (Button) rootView.findViewById(R.id.buttonDay10);
            Button buttonDay11 = (Button) rootView.findViewById(R.id.buttonDay11);
            Button buttonDay12 = (Button) rootView.findViewById(R.id.buttonDay12);
            Button buttonDay13 = (Button) rootView.findViewById(R.id.buttonDay13);
            Button buttonDay14 = (Button) rootView.findViewById(R.id.buttonDay14);
            Button buttonDay15 = (Button) rootView.findViewById(R.id.buttonDay15);
            Button buttonDay16 = (Button) rootView.findViewById(R.id.buttonDay16);
            Button buttonDay17 = (Button) rootView.findViewById(R.id.buttonDay17);
            Button buttonDay18 = (Button) rootView.findViewById(R.id.buttonDay18);
            Button buttonDay19 = (Button) rootView.findViewById(R.id.buttonDay19);
            Button buttonDay20 = (Button) rootView.findViewById(R.id.buttonDay20);

            // Clearing first keeps the list at exactly 20 buttons when refreshDays runs again from
            // onResume.
            dayButtons.clear();
            dayButtons.add(buttonDay1);
            dayButtons.add(buttonDay2);
            dayButtons.add(buttonDay3);
            dayButtons.add(buttonDay4);
            dayButtons.add(buttonDay5);
            dayButtons.add(buttonDay6);
            dayButtons.add(buttonDay7);
            dayButtons.add(buttonDay8);
            dayButtons.add(buttonDay9);
            dayButtons.add(buttonDay10);
            dayButtons.add(buttonDay11);
            dayButtons.add(buttonDay12);
            dayButtons.add(buttonDay13);
            dayButtons.add(buttonDay14);
            dayButtons.add(buttonDay15);
            dayButtons.add(buttonDay16);
            dayButtons.add(buttonDay17);
            dayButtons.add(buttonDay18);
            dayButtons.add(buttonDay19);
            dayButtons.add(buttonDay20);

            int idx = 0;
            for (Button b : dayButtons) {
                b.setText(dayNames.get(idx));
                // A button's index is its day offset, so button 1 gets offset 0 (today) and button
                // 20 gets offset 19.
                b.setOnClickListener(new DayClickListener(idx, 0, MagazineFragment.this));
                idx++;
            }

            // Resize buttons to have maximal width
            int totalWidth = AppUtils.obtain(null).getWindowWidth();
            // The width is split into 22 slots, two more than there are day buttons. Buttons are
            // widened only when 22 slots of 48dp fit. For example, if 48dp is 48 px, a 1200 px
            // window gives 1056 < 1200 and a button width of 54 px.
            if (AppUtils.dpToPx(48) * 22 < totalWidth) {
                int buttonWidth = totalWidth / 22;

                for (Button b : dayButtons) {
                    b.getLayoutParams().width = buttonWidth;
                }
            }

        }

        if (magazineView != null) {
            Calendar cSel = magazineView.getCurrentDate();

            // Both dates are cut to midnight so their difference counts whole days; this also
            // leaves today at midnight for DayClickListener, which then sets the hour and minute.
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);

            cSel.set(Calendar.HOUR_OF_DAY, 0);
            cSel.set(Calendar.MINUTE, 0);
            cSel.set(Calendar.SECOND, 0);
            cSel.set(Calendar.MILLISECOND, 0);

            // 24 * 60 * 60 * 1000 is 86400000 ms, and the quotient is rounded. For example, the
            // next midnight after a 23-hour day is 82800000 ms away, which gives 1.
            int diffDays = (int) Math.round((cSel.getTimeInMillis() - today.getTimeInMillis()) / (double) (24 * 60 * 60 * 1000));

            // A zero result is raised to 1 whenever the selected midnight is still later than
            // today's.
            if (diffDays == 0) {
                if (((cSel.getTimeInMillis()) - today.getTimeInMillis()) > 0) {
                    diffDays = 1;
                }
            }

            int idx = 0;
            for (Button b : dayButtons) {
                // Only the button whose index equals diffDays is highlighted; a date before today,
                // or 20 or more days ahead, highlights none.
                if (idx == diffDays) {
                    b.setTextColor(AppUtils.obtain(null).getColor2(R.attr.colorTimelineMenuActive));
                } else {
                    b.setTextColor(AppUtils.obtain(null).getColor2(R.attr.colorTimelineMenu));
                }
                idx++;
            }
        }
    }

    @Override
    public void showDetailEPGView(Activity activity, ProgramEvent pe, View contentDetail, String childToTransition) {

        super.showDetailEPGView(activity, pe, contentDetail, childToTransition);

        // The event is selected and the grid scrolled only when the activity shows a detail pane.
        if (activity.findViewById(R.id.fragmentDetail) != null) {
            if (pe != null) {
                magazineView.selectedEvent = pe;
                // shiftX is minus the minutes from the view's start to the event, times
                // minutePixels. For example, an event 90 minutes after startDate at 4 pixels per
                // minute gives -360.
                DreamMagazineView.shiftX = Math.round((pe.start.getTime() - magazineView.startDate.getTimeInMillis()) / 1000L / 60L) * -1 * DreamMagazineView.minutePixels;
                magazineView.invalidate();
            }
        }
    }

    @Override
    public ProgramEvent getTimerEvent() {
        // Reads the selection from the view held by AppUtils, the same instance that onCreateView
        // stores in magazineView.
        return AppUtils.obtain(null).magazineView.getSelectedEvent();
    }
}
