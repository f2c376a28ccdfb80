/*
 * Activity hosting the timeline program guide, with a slide-in button menu and a help strip. It
 * registers for the app's property events: timer, picon, EPG and settings events redraw the view
 * on the UI thread, while menu events show the menu or help. Keys go through onKeyDown. It blocks
 * input during a bouquet switch, steers the menu while it is open, and otherwise passes keys to
 * timeline navigation or the details overlay. Choosing a bouquet restarts the activity with a
 * fresh instance. An optional timer refreshes the view every minute until onDestroy cancels it.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import app.AppUtils;
import app.StringUtils;
import app.connection.AppPreferences;
import app.connection.FocusChangeHandler;
import app.connection.FragmentNavigator;
import app.connection.TimelineClickListener2;
import app.connection.TimelineRunnable;
import app.connection.TouchMenuListener;
import app.connection.UiUpdateTask;
import display.DisplayHelper;
import app.player.PlayerActivity;
import android.support.v4.media.TaskRunnable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Timer;

public class TimelineActivity extends Activity implements PropertyChangeListener {

    public final static int initialValue = 0;
    /**
     * Created in onCreate only when the "timeline_autorefresh" preference is on (the default). It
     * is cancelled in onDestroy.
     */
    public Timer refreshTimer;
    /**
     * Set when the menu is activated and cleared by hideMenu. While true, onKeyDown handles only
     * closing keys and leaves the rest to default focus movement.
     */
    public boolean menuVisible = false;
    /**
     * Filled in onCreate with the menu's seven button ids. It drives recoloring and makes the
     * buttons focusable when the menu opens.
     */
    public final ArrayList<Integer> menuButtonIds = new ArrayList<>();
    /**
     * While true, onKeyDown returns false for every key. The BOUQUET_SELECTED event clears it.
     */
    public boolean bouquetSwitching = false;
    /**
     * Set just before a bouquet restart. The new instance's onCreate can run before this
     * instance's onDestroy, and without the flag the old instance would clear the parent activity
     * the new one just registered.
     */
    private boolean replacedByNewInstance = false;

    /**
     * Nulled in onDestroy and before a bouquet restart. Every branch of propertyChange is skipped
     * while it is null.
     */
    public DreamTimelineTVView timelineView;

    @Override
    public void attachBaseContext(Context base) {
        try {
            super.attachBaseContext(AppUtils.wrapContext(AppUtils.applyLanguage(base)));
        } catch (Exception ignored) {

        }
    }

    /**
     * Focused buttons turn yellow and others white. A FocusChangeHandler is attached only if the
     * button has no focus listener yet, so repeated calls do not stack listeners.
     */
    public void updateButtonColor(Button btn, boolean focus) {
        if (focus)
            btn.setTextColor(getResources().getColor(R.color.yellow));
        else
            btn.setTextColor(getResources().getColor(R.color.white));

        if (btn.getOnFocusChangeListener() == null) {
            btn.setOnFocusChangeListener(new FocusChangeHandler(this, 1));
        }

    }

    /**
     * With unfocus true, every menu button is drawn white. Otherwise each one follows its real
     * focus. A failure, such as an id that is not in the layout, is logged and stops the loop.
     */
    public void updateMenuButtonState(boolean unfocus) {
        try {
            if (unfocus) {
                for (Integer buttonId : menuButtonIds) {
                    Button btn = findViewById(buttonId);
                    updateButtonColor(btn, false);
                }
            } else {
                for (Integer buttonId : menuButtonIds) {
                    Button btn = findViewById(buttonId);
                    updateButtonColor(btn, btn.isFocused());
                }
            }
        } catch (Exception e) {
            AppUtils.logError("Error in updateMenuButtonState", e);
        }
    }

    /**
     * Does nothing unless the menu layout exists and is visible. Focus then goes back to the
     * timeline view, so the D-pad drives the guide again.
     */
    public void hideMenu() {
        if (findViewById(R.id.layoutTimelineMenu) != null && findViewById(R.id.layoutTimelineMenu).getVisibility() == View.VISIBLE) {
            findViewById(R.id.layoutTimelineMenu).setVisibility(View.GONE);
            updateMenuButtonState(true);
            menuVisible = false;
            if (timelineView != null)
                timelineView.requestFocus();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The button ids are added before any menu event can arrive. The parent activity and
        // tvMode are set before setContentView, so that static state is in place when the layout
        // is inflated.
        super.onCreate(savedInstanceState);
        menuButtonIds.add(R.id.buttonClose);
        menuButtonIds.add(R.id.buttonBq);
        menuButtonIds.add(R.id.buttonPrime);
        menuButtonIds.add(R.id.buttonSettings);
        menuButtonIds.add(R.id.buttonNow);
        menuButtonIds.add(R.id.buttonMinusDay);
        menuButtonIds.add(R.id.buttonPlusDay);
        AppUtils.getInstance(this).applyLocale(this);
        AppUtils.getInstance(this).addPropertyChangeListener(this);
        DreamTimelineTVView.setParentActivity(this);
        DreamTimelineTVView.tvMode = false;
        DisplayHelper.getInstance().applyWindowSettings(this);
        setContentView(R.layout.activity_timeline);
        // Any existing timer is cancelled before the new one is made. The task first runs after 60
        // s and then every 60 s on the Timer's own thread, not the UI thread.
        if (AppPreferences.getInstance().getBoolean2("timeline_autorefresh", true)) {
            try {

                if (refreshTimer != null)
                    refreshTimer.cancel();

                refreshTimer = new Timer();
                UiUpdateTask timerTask = new UiUpdateTask(this, 2);
                refreshTimer.schedule(timerTask, 60000, 60000);
            } catch (Exception e) {
                StringUtils.logException(e, new StringBuilder("Timer exception: "), false, false, false);
            }
        }
        try {
            if (DreamTimelineTVView.selectedBouquet != null) {
                ((Button) findViewById(R.id.buttonBq)).setText(DreamTimelineTVView.selectedBouquet.bouquetName);
            }
            // Help
            findViewById(R.id.layoutTimelineHelp).setOnTouchListener(new TouchMenuListener(this, 1));
            findViewById(R.id.buttonBq).setOnClickListener(new TimelineClickListener2(this, 0));
            findViewById(R.id.buttonClose).setOnClickListener(new TimelineClickListener2(this, 1));
            findViewById(R.id.buttonPrime).setOnClickListener(new TimelineClickListener2(this, 2));
            findViewById(R.id.buttonNow).setOnClickListener(new TimelineClickListener2(this, 3));
            findViewById(R.id.buttonMinusDay).setOnClickListener(new TimelineClickListener2(this, 4));
            findViewById(R.id.buttonPlusDay).setOnClickListener(new TimelineClickListener2(this, 5));
            findViewById(R.id.buttonSettings).setOnClickListener(new TimelineClickListener2(this, 6));

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.layoutTimelineHelp).getLayoutParams();
            // "timeline_border" defaults to 50. Any non-zero value gives a 15 px top margin and no
            // background. A value of 0 gives a 3 px margin and the themed picon background. So
            // border 0 → margin 3 plus background, and border 50 → margin 15 with none.
            int topMargin = (AppPreferences.getInstance().getIntValue(50, "timeline_border") != 0 ? 15 : 3);
            lp.topMargin = topMargin;
            findViewById(R.id.layoutTimelineHelp).setLayoutParams(lp);

            findViewById(R.id.layoutTimelineHelp).setVisibility(View.VISIBLE);
            if (AppPreferences.getInstance().getIntValue(50, "timeline_border") == 0)
                findViewById(R.id.layoutTimelineHelp).setBackground(AppUtils.getInstance(this).getThemedDrawable(R.attr.color_timeline_background_picon_default));
            else
                findViewById(R.id.layoutTimelineHelp).setBackground(null);

        } catch (Exception ignored) {
        }

        // Runs only when a timeline view is already set, so the current event is highlighted.
        if (timelineView != null) {
            timelineView.selectCurrentEvent();
        }
    }

    @Override
    public void onDestroy() {
        // The activity's self-reference is dropped, the timer stopped and the listener removed, so
        // the shared AppUtils instance stops reaching a destroyed activity.
        if (!replacedByNewInstance)
            DreamTimelineTVView.setParentActivity(null);
        timelineView = null;
        try {
            if (refreshTimer != null)
                refreshTimer.cancel();
        } catch (Exception ignored) {

        }
        AppUtils.getInstance(this).removePropertyChangeListener(this);
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false hands every key to the system while a bouquet switch is in progress.
        if (bouquetSwitching)
            return false;
        // While the menu is open, D-pad down and back close it and consume the key. Other keys
        // return false, so default handling moves focus between the menu buttons.
        if (menuVisible) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || PlayerActivity.isBackKey(keyCode)) {
                hideMenu();
                return true;
            }
            return false;
        }

        // hideMenu is a no-op when the menu is hidden, and the key then carries on to timeline
        // navigation below.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            hideMenu();
        }
        // Menu and guide keys broadcast TIMELINE_ACTIVATE_MENU, which reaches this activity's own
        // propertyChange and opens the menu.
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_GUIDE) {
            AppUtils.getInstance(this).notifyListeners(null, "TIMELINE_ACTIVATE_MENU");
            return false;
        }
        if (!FragmentNavigator.detailsOverlayActive && TVVideoActivity.handleTimelineKey(timelineView, keyCode))
            return true;
        // Select opens the full details overlay for the selected event, together with its
        // following event. touchUsed is set before the overlay opens.
        if (!FragmentNavigator.detailsOverlayActive && PlayerActivity.isSelectKey(keyCode)) {
            DreamTimelineTVView.touchUsed = true;
            FragmentNavigator.getInstance().showDetailsOverlayFull(this, findViewById(R.id.mainLayout).getId(), timelineView != null ? timelineView.getSelectedEventWithNextEvent() : null, true, true, false, false, false, null, false, false);
            return true;
        }
        // While the overlay is shown, back closes only the overlay. Otherwise back falls to super,
        // which finishes the activity.
        if (FragmentNavigator.detailsOverlayActive && PlayerActivity.isBackKey(keyCode)) {
            DreamTimelineTVView.touchUsed = true;
            FragmentNavigator.getInstance().removeDetailsOverlay(this, findViewById(R.id.mainLayout).getId());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // The redraw work is posted with runOnUiThread because these events may arrive on other
        // threads.
        if (timelineView != null && ("TIMER_DATA_AVAILABLE".equals(evt.getPropertyName()) || "TIMER_REMOVED".equals(evt.getPropertyName()) || "TIMER_STATE_CHANGED".equals(evt.getPropertyName()) || "TIMER_CONTENT_CHANGED".equals(evt.getPropertyName()))) {
            runOnUiThread(new TimelineRunnable(this, 0));
        } else if (timelineView != null && ("PICON_DOWNLOADED".equals(evt.getPropertyName()))) {
            runOnUiThread(new TimelineRunnable(this, 1));
        } else if (timelineView != null && "EPG_SINGLE_DATA_AVAILABLE".equals(evt.getPropertyName())) {
            runOnUiThread(new TaskRunnable(this, evt, 11));
        } else if (timelineView != null && "TIMELINE_SETTINGS_CHANGED".equals(evt.getPropertyName())) {
            runOnUiThread(new TimelineRunnable(this, 2));
        } else if (timelineView != null && ("TIMELINE_MENU_HELP".equals(evt.getPropertyName()))) {
            // The help show and hide branches change the view directly on the thread that
            // delivered the event.
            findViewById(R.id.layoutTimelineHelp).setVisibility(View.VISIBLE);
        } else if (timelineView != null && ("TIMELINE_MENU_HELP_HIDE".equals(evt.getPropertyName()))) {
            findViewById(R.id.layoutTimelineHelp).setVisibility(View.GONE);
        } else if (timelineView != null && ("TIMELINE_ACTIVATE_MENU".equals(evt.getPropertyName()))) {
            // Buttons are made focusable before buttonBq requests focus, and are then recolored so
            // the focused one shows yellow.
            menuVisible = true;
            findViewById(R.id.layoutTimelineMenu).setVisibility(View.VISIBLE);
            for (Integer menuButtonId : menuButtonIds) {
                findViewById(menuButtonId).setFocusable(true);
            }
            findViewById(R.id.buttonBq).requestFocus();
            updateMenuButtonState(false);
        } else if (timelineView != null && ("BOUQUET_SELECTED".equals(evt.getPropertyName()))) {
            // A non-null bouquet name is stored in the static selectedBouquet and the activity
            // restarts so the new instance builds the timeline for it. A null value only clears
            // bouquetSwitching.
            if (evt.getNewValue() != null) {
                DreamTimelineTVView.selectedBouquet = AppUtils.getInstance(this).getBouquet((String) evt.getNewValue());
                timelineView = null;
                Intent myIntent = new Intent(this, TimelineActivity.class);
                replacedByNewInstance = true;
                startActivity(myIntent);
                this.finish();
            }
            bouquetSwitching = false;
        }
    }
}
