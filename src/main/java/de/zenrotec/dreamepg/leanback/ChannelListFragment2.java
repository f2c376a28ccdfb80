/*
 * Builds a leanback list of recordings loaded from the app database and reacts to clicks and
 * remote keys on it. reloadRows fills the adapter in a fixed order: a header text row at position
 * 0, an action row at 1, and one ChannelActions row per cursor record from 2 on. That is why 2 is
 * used throughout as the first item position. Sort mode, direction, search filter, jump letter,
 * saved position and the back-key latch are static, so they outlive the fragment and are read
 * again when FragmentNavigator rebuilds the list after a sort change. Clicks change that state,
 * swap in another list, open details or start playback.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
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
import app.StringUtils;
import app.connection.AppPreferences;
import app.connection.FragmentNavigator;
import app.connection.TvFadeHandler;
import display.DisplayHelper;
import app.epg.ActionsProvider;
import app.epg.ChannelActions;
import app.epg.ProgramEvent;
import app.epg.rows.BouquetRowAdapter;
import app.epg.rows.ChannelIdSet;
import app.epg.rows.RowCursorMapper;
import app.player.PlayerActivity;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Row list of movies with sort, letter, location and EPG toggle actions.
 */
public final class ChannelListFragment2 extends PlaybackControlsFragment implements BaseOnItemViewClickedListener {
    /**
     * Adapter built by reloadRows and replaced with a new one on every rebuild.
     */
    public ArrayObjectAdapter rowsAdapter;

    /**
     * A non-empty value makes loadRows pass it to the filtered query; null or empty queries
     * without a filter.
     */
    public static String searchFilter;
    /**
     * When non-null, onCreateView selects the first row whose upper-cased title starts with it, so
     * it only matches if it is upper case itself. Sort actions, back and page jumps clear it.
     */
    public static String jumpLetter;
    /**
     * Adapter position restored by onCreateView; null falls back to position 2, the first item.
     */
    public static Integer lastPosition;
    /**
     * While true, the next back key only clears it instead of closing the list; every navigation
     * key clears it as well.
     */
    public static boolean ignoreBack;
    /**
     * 0, 1 or 2; picks the query order in loadRows and which sort icon is highlighted in
     * reloadRows.
     */
    public static int sortMode;
    public static boolean sortAscending;

    public static ChannelListFragment2 instance;
    /**
     * Container view id handed to FragmentNavigator and to the fragments swapped into the same
     * container.
     */
    public int containerId;
    /**
     * Key-down counts since the last page jump; handleKey compares their difference to decide when
     * to jump, and jumps and detail opens reset both.
     */
    public int leftPressCount = 0;
    public int rightPressCount = 0;
    public final TouchInterceptor touchInterceptor = new TouchInterceptor(this);
    public final KeyInterceptor keyInterceptor = new KeyInterceptor(this);
    /**
     * ChannelActions rows from the last loadRows call, also handed to the letter list.
     */
    public ArrayList rowItems;
    /**
     * Copy of the stored tv_menu_toggle_epg preference; true gives every item row its single id-0
     * action.
     */
    public boolean showEpg;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the rows and the adapter before the view exists, so onCreateView can select a
        // position right away.
        reloadRows(true);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (jumpLetter != null) {
            // Falls back to the first item when no title matches the letter.
            int jumpIndex = 2;
            // rowItems is normally filled by reloadRows in onCreate; loading here covers the case
            // where it is still null.
            if (rowItems == null) {
                rowItems = loadRows();
            }

            for (int i = 0; i < rowItems.size(); i++) {
                if (((ChannelActions) rowItems.get(i)).getDisplayTitle() != null && ((ChannelActions) rowItems.get(i)).getDisplayTitle().toUpperCase().startsWith(jumpLetter)) {
                    // Item i sits at adapter position i + 2, behind the header and action rows; a
                    // match at item 3 selects position 5.
                    jumpIndex = i + 2;
                    break;
                }
            }

            // Jump to the first item starting with the selected letter
            if (getRowsFragment() != null)
                getRowsFragment().setSelectedPosition(jumpIndex, false);
        } else {
            // A position saved on an earlier visit wins; otherwise the first item is selected.
            if (lastPosition != null)
                getRowsFragment().setSelectedPosition(lastPosition, false);
            else
                getRowsFragment().setSelectedPosition(2, false);
        }

        return view;
    }

    @Override
    public final void onItemClicked(final Presenter.ViewHolder itemViewHolder, final Object item, final RowPresenter.ViewHolder rowViewHolder, final Object row) {
        // The action row: its MultiAction buttons change the sort, open the letter list or toggle
        // the EPG icons. Any other item clicked in this row opens the location list.
        if (row instanceof ActionsProvider) {
            if (item instanceof MultiAction) {
                MultiAction action = (MultiAction) item;

                if (action.getId() == 5) {
                    // Inverts the stored preference (default true) rather than the field, saves
                    // it, then rebuilds so each item row gains or loses its action icon; the
                    // selection returns to the first item.
                    showEpg = !AppPreferences.init(getHostActivity()).getBoolean2("tv_menu_toggle_epg", true);
                    AppPreferences.init(getHostActivity()).setBoolean("tv_menu_toggle_epg", showEpg);
                    reloadRows(false);
                    getRowsFragment().setSelectedPosition(2, false);
                } else if (action.getId() == 1) {
                    jumpLetter = null;

                    // Repeating the active sort flips the direction; switching to mode 0 starts
                    // descending, while modes 1 and 2 start ascending.
                    if (sortMode == 0)
                        sortAscending = !sortAscending;
                    else {
                        sortMode = 0;
                        sortAscending = false;
                    }
                    // Rebuilds the list through FragmentNavigator, which reaches loadRows again
                    // with the new static sort state.
                    FragmentNavigator.getInstance().restoreMovieList(getHostActivity(), containerId, false);
                } else if (action.getId() == 2) {
                    jumpLetter = null;

                    if (sortMode == 1)
                        sortAscending = !sortAscending;
                    else {
                        sortMode = 1;
                        sortAscending = true;
                    }
                    FragmentNavigator.getInstance().restoreMovieList(getHostActivity(), containerId, false);
                } else if (action.getId() == 4) {
                    jumpLetter = null;

                    if (sortMode == 2)
                        sortAscending = !sortAscending;
                    else {
                        sortMode = 2;
                        sortAscending = true;
                    }
                    FragmentNavigator.getInstance().restoreMovieList(getHostActivity(), containerId, false);
                } else if (action.getId() == 3) {
                    // Sets mode 1 ascending before the letter list takes over; the letter list
                    // receives the rows loaded under the previous sort.
                    sortAscending = true;
                    sortMode = 1;

                    // Show the letter list in place of the movie list
                    final FragmentNavigator navigator = FragmentNavigator.getInstance();
                    final Activity activity = getHostActivity();
                    final int container = containerId;
                    final ArrayList items = rowItems;
                    // The current list is dropped from the navigator before the letter list is
                    // added to the same container.
                    if (navigator.movieList != null)
                        navigator.removeMovieList(activity);
                    FragmentNavigator.letterListActive = true;
                    // The letter fragment is one shared instance, created on first use and pointed
                    // at the current activity on every open.
                    if (AlphabetFragment.instance == null)
                        AlphabetFragment.instance = new AlphabetFragment();
                    AlphabetFragment.instance.setActivityRef(activity);
                    final AlphabetFragment letterList = AlphabetFragment.instance;
                    navigator.letterList = letterList;
                    // It gets the current rows, and the container id as its requestCode.
                    letterList.items = items;
                    letterList.mediaPresenter = new TvFadeHandler(0);
                    letterList.requestCode = container;
                    final FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                    transaction.add(container, navigator.letterList, "LetterList").commit();
                    transaction.show(navigator.letterList);
                }
            } else {
                // Show the location list in place of the movie list
                final FragmentNavigator navigator = FragmentNavigator.getInstance();
                final Activity activity = getHostActivity();
                final int container = containerId;
                // Same swap as for the letter list, but with the shared location fragment, which
                // gets the container id as selectedIndex.
                if (navigator.movieList != null)
                    navigator.removeMovieList(activity);
                FragmentNavigator.locationListActive = true;
                if (LocationListFragment.instance == null)
                    LocationListFragment.instance = new LocationListFragment();
                LocationListFragment.instance.setActivityRef(activity);
                final LocationListFragment locationList = LocationListFragment.instance;
                navigator.locationList = locationList;
                locationList.mediaPresenter = new TvFadeHandler(0);
                locationList.selectedIndex = container;
                final FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                transaction.add(container, navigator.locationList, "LocationList").commit();
                transaction.show(navigator.locationList);
            }
        } else if (row instanceof ChannelActions) {
            // Item rows: the id-0 action opens the details overlay, and a click on the item itself
            // plays it.
            final ProgramEvent channel = ((ChannelActions) row).channel;
            if (item instanceof MultiActionsProvider.MultiAction) {
                if (((MultiActionsProvider.MultiAction) item).getId() == 0) {
                    if (getRowsFragment() != null) {
                        // Saves the selection so the list can return to this row; the press
                        // counters reset so a later jump starts counting anew.
                        lastPosition = getRowsFragment().getSelectedPosition();
                    } else {
                        lastPosition = null;
                    }

                    leftPressCount = 0;
                    rightPressCount = 0;
                    FragmentNavigator.getInstance().showDetailsOverlay(getHostActivity(), containerId, channel, true, false, true, false);
                }
            } else {
                Intent i;
                boolean enabled;

                // Playback is allowed in the full version. Otherwise it is allowed only for
                // entries in ChannelIdSet.ids (matched by subtitle when the entry has a folder
                // path) or in BouquetRowAdapter.rowAdapters (matched by service reference).
                enabled = StringUtils.isFullVersion();

                if (!enabled) {
                    if (channel.hasFolderPath())
                        enabled = ChannelIdSet.ids.contains(channel.subtitle);
                    else
                        enabled = BouquetRowAdapter.rowAdapters.contains(channel.getServiceRef());
                }

                // Check purchase
                if (!enabled) {
                    // Without permission, the main activity is opened with the BUY action instead
                    // of playing.
                    i = new Intent(getHostActivity(), MainActivityTV.class);
                    i.setAction("BUY");
                    startActivity(i);
                } else {
                    // The position is saved before the list is removed, so reopening returns to
                    // this row.
                    if (getRowsFragment() != null)
                        lastPosition = getRowsFragment().getSelectedPosition();
                    else
                        lastPosition = null;
                    FragmentNavigator.getInstance().removeMovieList(getHostActivity());

                    // Published as TVVideoActivity.currentChannel before either path. If the host
                    // is TVVideoActivity, its startStream is called; otherwise a player is
                    // resolved for the channel and passed to playWithDecoder.
                    TVVideoActivity.currentChannel = channel;
                    if (getHostActivity() instanceof TVVideoActivity)
                        ((TVVideoActivity) (getHostActivity())).startStream();
                    else {
                        String player = TVVideoActivity.resolvePlayer(getHostActivity(), channel);
                        TVVideoActivity.currentChannel = channel;
                        TVVideoActivity.playWithDecoder(getHostActivity(), channel, channel.getTitle(), player);
                    }
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Attaches the touch and key interceptors to the rows fragment's grid; nothing is attached
        // while there is no rows fragment.
        if (getRowsFragment() != null) {
            getRowsFragment().getVerticalGridView().setOnTouchInterceptListener(touchInterceptor);
            getRowsFragment().getVerticalGridView().setOnKeyInterceptListener(keyInterceptor);
        }
    }

    /**
     * Maps the static sort state to a query type code: mode 0 gives 2, mode 1 gives 0, mode 2
     * gives 6 and any other value 0, plus 1 when descending. For example, mode 2 descending
     * queries with 7.
     */
    public final ArrayList loadRows() {
        int typeMode;

        typeMode = 0;
        if (sortMode == 0)
            typeMode = 2;
        else if (sortMode == 1)
            typeMode = 0;
        else if (sortMode == 2)
            typeMode = 6;

        if (!sortAscending)
            typeMode++;

        AppUtils.log("SORT: " + typeMode, false, false, false);

        // Each cursor record becomes a ChannelActions row with no actions yet; reloadRows sets
        // them.
        final ArrayList rowItems = new ArrayList();
        Cursor cursor = null;

        try {
            // Both branches differ only in the filter argument; the profile id, order code and
            // flags are the same.
            if (searchFilter != null && searchFilter.length() != 0)
                cursor = AppUtils.getInstance(getHostActivity()).database.getMoviesCursorFiltered(searchFilter, typeMode, AppPreferences.init(getHostActivity()).getProfileIdIfOther(), false, true);
            else
                cursor = AppUtils.getInstance(getHostActivity()).database.getMoviesCursorFiltered(null, typeMode, AppPreferences.init(getHostActivity()).getProfileIdIfOther(), false, true);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final ProgramEvent recording = RowCursorMapper.recordingFromCursor(cursor);
                final ChannelActions action = new ChannelActions();
                action.channel = recording;
                rowItems.add(action);

                cursor.moveToNext();
            }
        } finally {
            // The cursor is closed even when mapping a record throws.
            if (cursor != null)
                cursor.close();
        }

        return rowItems;
    }

    /**
     * Returns true only for back keys, which it consumes; select keys and the other navigation
     * keys just restart auto-hide and return false.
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
                    // One back press is swallowed while ignoreBack is set. Otherwise the position
                    // is saved, the jump letter cleared and the list closed.
                    if (ignoreBack)
                        ignoreBack = false;
                    else {
                        lastPosition = null;
                        if (getRowsFragment() != null)
                            lastPosition = getRowsFragment().getSelectedPosition();

                        jumpLetter = null;

                        FragmentNavigator.getInstance().removeMovieList(getHostActivity());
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
                        // Counts only key-down events on item rows (position 2 or more), so the
                        // header, the action row and key-up events never jump.
                        if (getRowsFragment().getSelectedPosition() >= 2 && event instanceof KeyEvent && ((KeyEvent) event).getAction() == KeyEvent.ACTION_DOWN) {
                            leftPressCount++;

                            // One more left than right press triggers the jump. After one right
                            // press (r=1), the first left gives 1-1=0, and only a second left
                            // jumps.
                            if (leftPressCount - rightPressCount > 0) {
                                leftPressCount = 0;
                                rightPressCount = 0;
                                // Moves up ten rows, clamped at the first item: from position 7
                                // the target -3 becomes 2.
                                lastPosition = getRowsFragment().getSelectedPosition() - 10;
                                if (lastPosition < 2)
                                    lastPosition = 2;

                                jumpLetter = null;
                                getRowsFragment().setSelectedPosition(lastPosition, false);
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
                        if (getRowsFragment().getSelectedPosition() >= 2 && event instanceof KeyEvent && ((KeyEvent) event).getAction() == KeyEvent.ACTION_DOWN) {
                            rightPressCount++;
                            // Needs two more right than left presses; then it moves down ten rows,
                            // for example from 5 to 15.
                            if (rightPressCount - leftPressCount >= 2) {
                                leftPressCount = 0;
                                rightPressCount = 0;
                                lastPosition = getRowsFragment().getSelectedPosition() + 10;

                                jumpLetter = null;
                                getRowsFragment().setSelectedPosition(lastPosition, false);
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

    /**
     * Rebuilds everything: reloads rows with the current sort and gives each the EPG action or
     * none. It then builds the presenter mapping and a new adapter, and installs it with this
     * fragment as click listener. Called from onCreate and after the EPG toggle.
     */
    public final void reloadRows(final boolean setActive) {

        showEpg = AppPreferences.init(getHostActivity()).getBoolean2("tv_menu_toggle_epg", true);

        rowItems = loadRows();
        final Resources res = getHostActivity().getResources();

        MultiActionsProvider.MultiAction[] actions;

        final Iterator it0 = rowItems.iterator();
        while (it0.hasNext()) {
            final ChannelActions row = (ChannelActions) it0.next();

            // With EPG shown, each item row gets one id-0 action, which onItemClicked turns into
            // the details overlay; otherwise it gets an empty action array.
            if (showEpg) {
                actions = new MultiActionsProvider.MultiAction[1];

                MultiAction action = new MultiAction(0);
                Drawable[] drawables = new Drawable[1];
                drawables[0] = res.getDrawable(2131231697, getHostActivity().getTheme());
                action.setDrawables(drawables);
                actions[0] = action;
            } else
                actions = new MultiActionsProvider.MultiAction[0];

            row.actions = actions;
        }

        final ArrayList list = rowItems;

        final ClassPresenterSelector ps = new ClassPresenterSelector();
        // Item rows go through an IndexedPresenterSelector with two presenters built from the same
        // item style; the action row and the header row each have one fixed presenter.
        final IndexedPresenterSelector itemPresenterSelector = new IndexedPresenterSelector(2);
        itemPresenterSelector.defaultPresenter = new MediaItemPresenter2(DisplayHelper.getInstance().getItemStyle(getHostActivity(), false));
        itemPresenterSelector.alternatePresenter = new MediaItemPresenter2(DisplayHelper.getInstance().getItemStyle(getHostActivity(), false));

        final ClassPresenterSelector builder = ps.addClassPresenterSelector(ChannelActions.class, itemPresenterSelector).addClassPresenter(ActionsProvider.class,
                new MediaItemPresenter(DisplayHelper.getInstance().getItemStyle(getHostActivity(), false))).addClassPresenter(PlainRow2.class, new HeaderTextPresenter(getHostActivity().getString(R.string.movies)));

        rowsAdapter = new ArrayObjectAdapter(builder);

        // Header row with sort, letter and EPG toggle actions
        final ActionsProvider actionRecordings = new ActionsProvider();

        // Five header actions, placed in id order 1, 2, 3, 4, 5; onItemClicked dispatches on the
        // id, not the slot.
        final MultiAction[] mainActions = new MultiAction[5];

        MultiAction action1 = new MultiAction(1);
        Drawable[] drawables1 = new Drawable[1];
        // Each sort icon has two drawables, picked by whether its mode (0, 1, 2 for ids 1, 2, 4)
        // is the current sort.
        drawables1[0] = getResources().getDrawable(sortMode == 0 ? 2131231640 : 2131231639, getHostActivity().getTheme());
        action1.setDrawables(drawables1);

        MultiAction action2 = new MultiAction(2);
        Drawable[] drawables2 = new Drawable[1];
        drawables2[0] = getResources().getDrawable(sortMode == 1 ? 2131231683 : 2131231682, getHostActivity().getTheme());
        action2.setDrawables(drawables2);

        MultiAction action4 = new MultiAction(4);
        Drawable[] drawables4 = new Drawable[1];
        drawables4[0] = getResources().getDrawable(sortMode == 2 ? 2131231691 : 2131231690, getHostActivity().getTheme());
        action4.setDrawables(drawables4);

        MultiAction action3 = new MultiAction(3);
        Drawable[] drawables3 = new Drawable[1];
        drawables3[0] = getResources().getDrawable(2131231164, getHostActivity().getTheme());
        action3.setDrawables(drawables3);

        MultiActionsProvider.MultiAction actionEpg = new MultiActionsProvider.MultiAction(5);
        Drawable[] drawablesEpg = new Drawable[1];
        // The EPG icon follows the stored preference, read again here rather than taken from
        // showEpg.
        drawablesEpg[0] = getHostActivity().getResources().getDrawable(AppPreferences.init(getHostActivity()).getBoolean2("tv_menu_toggle_epg", true) ? 2131230883 : 2131231697,
                getHostActivity().getTheme());
        actionEpg.setDrawables(drawablesEpg);

        mainActions[0] = action1;
        mainActions[1] = action2;
        mainActions[2] = action3;
        mainActions[3] = action4;
        mainActions[4] = actionEpg;

        actionRecordings.actions = mainActions;

        // The order matters: header at 0, action row at 1, items from 2, matching the offsets used
        // in onCreateView and handleKey.
        rowsAdapter.add(new PlainRow2());
        rowsAdapter.add(actionRecordings);

        rowsAdapter.addAll(rowsAdapter.size(), list);

        setAdapter(rowsAdapter);
        setOnItemViewClickedListener(this);
    }
}
