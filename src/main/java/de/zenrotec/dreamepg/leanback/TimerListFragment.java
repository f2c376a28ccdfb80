/*
 * Shows timers from the app database as a leanback row list, picking active, finished or disabled
 * timers by the static listType (0, 1, 2). reloadTimers puts a header row at position 0 and one
 * MenuActions row per timer from position 1. It runs on create and whenever AppUtils reports
 * TIMER_REMOVED or TIMER_STATE_CHANGED, through the listener added in onCreate and removed in
 * onDestroy. Clicks open the details overlay or confirmation dialogs, and handleKey closes the
 * list on back and jumps ten rows on left or right presses.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.MultiActionsProvider;
import androidx.leanback.widget.MultiActionsProvider.MultiAction;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import app.AppUtils;
import app.connection.FragmentNavigator;
import display.DisplayHelper;
import app.epg.MenuActions;
import app.epg.ProgramEvent;
import app.format.Database;
import app.player.DialogHelper;
import app.player.PlayerActivity;
import app.timer.edit.TimerData;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Row list of timers, filtered by the selected timer state.
 */
public final class TimerListFragment extends PlaybackControlsFragment implements BaseOnItemViewClickedListener, PropertyChangeListener {
    /**
     * 0 active, 1 finished, 2 disabled; any other value loads no timers, leaving only the header
     * row.
     */
    public static int listType;
    /**
     * While set, the next back key only clears it; navigation keys clear it too.
     */
    public static boolean ignoreBack;
    /**
     * Position restored by onCreateView; null selects position 0, the header row.
     */
    public static Integer lastPosition;
    public static TimerListFragment instance;
    public ArrayObjectAdapter rowsAdapter;
    public ArrayList rowItems;
    public int containerId;
    /**
     * Key-down counts since the last jump, compared against each other in handleKey.
     */
    public int leftPressCount = 0;
    public int rightPressCount = 0;
    /**
     * Actions per timer row for the current listType (2 active, 1 finished, 2 disabled); the
     * right-key jump needs actionCount + 1 more right than left presses.
     */
    public int actionCount = 0;

    public final RecordTouchInterceptor touchInterceptor = new RecordTouchInterceptor(this);
    public final RecordKeyInterceptor keyInterceptor = new RecordKeyInterceptor(this);

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before the first load, so later timer changes trigger reloadTimers; onDestroy
        // removes the listener again.
        AppUtils.getInstance(getHostActivity()).addPropertyChangeListener(this);
        reloadTimers(true);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Unlike the channel list, the fallback here is the header row at 0, not the first timer.
        if (lastPosition != null)
            getRowsFragment().setSelectedPosition(lastPosition);
        else
            getRowsFragment().setSelectedPosition(0);

        return view;
    }

    @Override
    public final void onDestroy() {
        AppUtils.getInstance(getHostActivity()).removePropertyChangeListener(this);
        super.onDestroy();
    }

    @Override
    public final void onItemClicked(final Presenter.ViewHolder itemViewHolder, final Object item, final RowPresenter.ViewHolder rowViewHolder, final Object row) {
        // Only timer rows react. Edit (id 0) saves the position and opens the details overlay, and
        // id 3 asks to delete with a callback that gets the timer. Id 1 asks to disable with an
        // empty callback, and clicking the row itself opens the overlay with a different last
        // flag.
        if (row instanceof MenuActions) {
            final ProgramEvent channel = ((MenuActions) row).channel;
            if (item instanceof MultiActionsProvider.MultiAction) {
                if (((MultiActionsProvider.MultiAction) item).getId() == 0 && getRowsFragment() != null) {
                    if (getRowsFragment() != null) {
                        lastPosition = getRowsFragment().getSelectedPosition();
                    } else {
                        lastPosition = null;
                    }

                    // The counters reset so the next left or right starts counting anew.
                    leftPressCount = 0;
                    rightPressCount = 0;
                    FragmentNavigator.getInstance().showDetailsOverlay(getHostActivity(), containerId, channel, false, false, false, true);
                } else if (((MultiActionsProvider.MultiAction) item).getId() == 3) {
                    // Delete
                    DialogHelper.showWithTexts(getHostActivity(), getResources().getString(R.string.delete_timer), channel.getTitle(), getResources().getString(R.string.yes), null,
                            getResources().getString(R.string.no), new RecordDialogCallback(this, channel));
                } else if (((MultiActionsProvider.MultiAction) item).getId() == 1) {
                    // Disable
                    DialogHelper.showWithTexts(getHostActivity(), getResources().getString(R.string.disable_timer), channel.getTitle(), getResources().getString(R.string.yes), null,
                            getResources().getString(R.string.no), new EmptyDialogCallback());
                }
            } else
                FragmentNavigator.getInstance().showDetailsOverlay(getHostActivity(), containerId, channel, false, false, false, false);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Hooks the record interceptors onto the grid each time the fragment resumes.
        getRowsFragment().getVerticalGridView().setOnTouchInterceptListener(touchInterceptor);
        getRowsFragment().getVerticalGridView().setOnKeyInterceptListener(keyInterceptor);
    }

    /**
     * Back keys return true; select and navigation keys only restart auto-hide and return false.
     */
    public final boolean handleKey(final InputEvent event) {
        boolean handled = false;
        final int keyCode = event instanceof KeyEvent ? ((KeyEvent) event).getKeyCode() : 0;
        boolean selectKey = PlayerActivity.isSelectKey(keyCode);

        if (selectKey) {
            resetAutoHide();
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                case KeyEvent.KEYCODE_BUTTON_B:
                    // Swallows one back press while ignoreBack is set. Otherwise, when the rows
                    // fragment exists, it saves the position and removes the timer list.
                    if (ignoreBack)
                        ignoreBack = false;
                    else if (getRowsFragment() != null) {
                        lastPosition = getRowsFragment().getSelectedPosition();
                        FragmentNavigator.getInstance().removeTimerList(getHostActivity());
                    }
                    handled = true;
                    break;

                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BUTTON_SELECT:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                case KeyEvent.KEYCODE_BUTTON_A:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    ignoreBack = false;
                    resetAutoHide();
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    ignoreBack = false;
                    resetAutoHide();

                    // Intercept if we are in the list
                    if (getRowsFragment() != null) {
                        // Only key-down events on a timer row (position 1 or more) are counted.
                        if (getRowsFragment().getSelectedPosition() >= 1 && event instanceof KeyEvent && ((KeyEvent) event).getAction() == KeyEvent.ACTION_DOWN) {
                            leftPressCount++;

                            if (leftPressCount - rightPressCount > 0) {
                                leftPressCount = 0;
                                rightPressCount = 0;
                                // Ten rows up, clamped to the first timer: from 4 the target -6
                                // becomes 1.
                                lastPosition = getRowsFragment().getSelectedPosition() - 10;
                                if (lastPosition < 1)
                                    lastPosition = 1;

                                getRowsFragment().setSelectedPosition(lastPosition);
                                if (getView() != null)
                                    getView().requestFocus();

                                leftPressCount = 0;
                                rightPressCount = 0;
                            }
                        }
                    }

                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    ignoreBack = false;
                    resetAutoHide();

                    // Intercept if we are in the list
                    if (getRowsFragment() != null) {
                        if (getRowsFragment().getSelectedPosition() >= 1 && event instanceof KeyEvent && ((KeyEvent) event).getAction() == KeyEvent.ACTION_DOWN) {
                            rightPressCount++;
                            // With actionCount 2 (active or disabled), three net right presses are
                            // needed; with 1 (finished), two. The target is ten rows down, for
                            // example 3 to 13.
                            if (rightPressCount - leftPressCount >= actionCount + 1) {
                                leftPressCount = 0;
                                rightPressCount = 0;
                                lastPosition = getRowsFragment().getSelectedPosition() + 10;

                                getRowsFragment().setSelectedPosition(lastPosition);
                                if (getView() != null)
                                    getView().requestFocus();

                                leftPressCount = 0;
                                rightPressCount = 0;
                            }
                        }
                    }

                    break;
            }
        }

        return handled;
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent evt) {
        // Any other property change is ignored.
        if ("TIMER_REMOVED".equals(evt.getPropertyName()) || "TIMER_STATE_CHANGED".equals(evt.getPropertyName()))
            reloadTimers(false);
    }

    /**
     * Loads the timers for listType and wraps each, converted by toTimer, as a MenuActions row. It
     * then attaches the row actions and installs a new adapter with this fragment as click
     * listener.
     */
    public final void reloadTimers(final boolean add) {
        final ArrayList list = new ArrayList();

        List<TimerData> timers = new ArrayList<>();
        if (listType == 0) {
            // Active
            timers = Database.parseTimers(AppUtils.getInstance(getHostActivity()).database.getTimersCursor(0));
        } else if (listType == 1) {
            // Finished
            timers = Database.parseTimers(AppUtils.getInstance(getHostActivity()).database.queryFinishedTimers());
        } else if (listType == 2) {
            // Disabled
            timers = Database.parseTimers(AppUtils.getInstance(getHostActivity()).database.queryDisabledTimers(0));
        }

        for (final TimerData timer : timers) {
            final MenuActions action = new MenuActions();
            ProgramEvent programTmp = timer.toTimer();

            action.channel = programTmp;
            list.add(action);
        }

        rowItems = list;
        final Resources res = getHostActivity().getResources();

        MultiActionsProvider.MultiAction[] actions;

        final Iterator it0 = rowItems.iterator();
        while (it0.hasNext()) {
            final MenuActions row = (MenuActions) it0.next();

            // Recomputed for every row, but the value depends only on listType.
            actionCount = 0;
            if (listType == 0)
                // Active
                actionCount = 2;
            else if (listType == 1)
                // Finished
                actionCount = 1;
            else if (listType == 2)
                // Timer disabled
                actionCount = 2;

            actions = new MultiActionsProvider.MultiAction[actionCount];

            // Edit
            MultiAction actionEdit = new MultiAction(0);
            Drawable[] drawables = new Drawable[1];
            drawables[0] = res.getDrawable(2131231697, getHostActivity().getTheme());
            actionEdit.setDrawables(drawables);
            actions[0] = actionEdit;

            // Active and disabled timers also get delete (id 3) as action 1, which is why those
            // types need two slots.
            if (listType == 0 || listType == 2) {
                // Delete
                MultiAction actionDel = new MultiAction(3);
                Drawable[] drawablesDel = new Drawable[1];
                drawablesDel[0] = res.getDrawable(2131231281, getHostActivity().getTheme());
                actionDel.setDrawables(drawablesDel);
                actions[1] = actionDel;
            }
            row.actions = actions;
        }

        final ArrayList listTimers = rowItems;
        // Generic timer title, replaced by the title matching listType.
        String title = getHostActivity().getString(R.string.timer);
        if (listType == 0)
            // Active
            title = getHostActivity().getString(R.string.timer_active2);
        else if (listType == 1)
            // Finished
            title = getHostActivity().getString(R.string.timer_finished2);
        else if (listType == 2)
            // Timer disabled
            title = getHostActivity().getString(R.string.timer_disabled2);

        final ClassPresenterSelector ps = new ClassPresenterSelector();
        // Timer rows use two ColoredMediaItemPresenter instances behind an
        // IndexedPresenterSelector; the header row shows the chosen title.
        final IndexedPresenterSelector itemPresenterSelector = new IndexedPresenterSelector(3);
        itemPresenterSelector.defaultPresenter = new ColoredMediaItemPresenter(DisplayHelper.getInstance().getItemStyle(getHostActivity(), false));
        itemPresenterSelector.alternatePresenter = new ColoredMediaItemPresenter(DisplayHelper.getInstance().getItemStyle(getHostActivity(), false));

        final ClassPresenterSelector builder = ps.addClassPresenterSelector(MenuActions.class, itemPresenterSelector).addClassPresenter(PlaceholderRow2.class,
                new HeaderTextPresenterAlt(title));

        rowsAdapter = new ArrayObjectAdapter(builder);
        // The header goes first, so timers start at position 1, matching the clamps in handleKey.
        rowsAdapter.add(new PlaceholderRow2());
        rowsAdapter.addAll(rowsAdapter.size(), listTimers);
        setAdapter(rowsAdapter);
        setOnItemViewClickedListener(this);
    }
}
