/*
 * Shows the channels of one bouquet as a leanback rows list inside a playback overlay. Row 0 is a
 * header, row 1 holds the menu actions (sort, jump to letter, settings, EPG toggle), and channels
 * start at row 2, so every row index here is a list index plus 2. prepareRows reads display
 * preferences, loads and optionally sorts the channels, attaches per-row actions and hands them to
 * setupRows, which rebuilds the adapter; onCreateView then picks the row to focus. Clicks go
 * through onItemClicked, and key and touch input reaches handleInput via the interceptors
 * installed in onResume. Much state lives in static fields that outlive any one instance, so
 * lifecycle order matters.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.MultiActionsProvider;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import app.AppUtils;
import app.StringUtils;
import app.connection.AppPreferences;
import app.connection.FragmentNavigator;
import app.connection.TvFadeHandler;
import display.DisplayHelper;
import app.epg.ActionsHolder;
import app.epg.Bouquet;
import app.epg.ProgramEvent;
import app.epg.EventHolder;
import app.epg.Service2;
import app.epg.rows.ChannelIdSet;
import app.player.PlayerActivity;
import app.sorting.ChannelComparator;
import app.tasks.ChannelData;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.settings.SettingsChannellistActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ChannelListFragment extends PlaybackControlsFragment implements BaseOnItemViewClickedListener, PropertyChangeListener {
    /**
     * Row index, already offset by 2, to focus when the view is next created. It is set when the
     * current channel is located or a details overlay opens, and left/right paging moves it by 10.
     */
    public static Integer savedPosition;
    /**
     * When true, the next prepareRows(true) refreshes the channel data even if no entry is stale;
     * it is cleared as soon as that refresh starts.
     */
    public static boolean needsUpdate;
    /**
     * Key of the bouquet being shown; used to look up the bouquet, its cached channel data and its
     * service list.
     */
    public static String currentLocation;
    /**
     * prepareRows reads preferences through this static handle, so it must point at an attached
     * fragment before onCreate runs. Otherwise the exception is caught and logged, and no rows are
     * built.
     */
    public static ChannelListFragment instance;
    /**
     * When set, handleInput swallows exactly one back-type key without closing the list; left and
     * right presses also clear it.
     */
    public static boolean ignoreKeyUp;
    /**
     * False means channels keep source order; when true they are name-sorted, and sortReversed
     * picks between the two states the sort action cycles through.
     */
    public static boolean sortByName;
    /**
     * Letter chosen in the letter list; while set, onCreateView focuses the first channel whose
     * upper-cased label starts with it. Cleared on view destruction and by the sort action.
     */
    public static String searchLetter;
    /**
     * When true, onCreateView always focuses the first channel row, and the flag is forwarded to
     * the bouquet list.
     */
    public static boolean epgOnly;
    public ArrayObjectAdapter rowAdapter;
    /**
     * Current channel entries (EventHolder objects) in display order; entry i is shown at row i +
     * 2.
     */
    public CopyOnWriteArrayList channels;
    /**
     * Passed to FragmentNavigator as the container view id that hosts the overlays and lists this
     * fragment opens.
     */
    public int selectedIndex;
    /**
     * When true, choosing a channel only broadcasts START_CHANNEL_SELECTED instead of playing it,
     * and back also broadcasts the current channel.
     */
    public boolean startChannelSelected;
    /**
     * In a TVVideoActivity host, a playable channel click calls startPip instead of zapToEvent.
     */
    public boolean useFullscreen;
    /**
     * Leaves the actions row empty and strips the per-channel details action.
     */
    public boolean hideMenuActions;
    public boolean showPicons;
    public boolean showProgress;
    public boolean showNumbers;
    public boolean showChannelName;
    public boolean showDetails;
    public boolean showNext;
    /**
     * Mirror of the tv_menu_toggle_epg preference; when false, channel rows get no details action.
     */
    public boolean showEpgToggle;
    public boolean hideProgress;
    public String afterLabel;
    public String noDetailsLabel;
    public boolean sortReversed;
    public ProgramEvent currentChannel;
    /**
     * Left and right key-down counts on channel rows since the last reset. Their difference tracks
     * whether focus is on the row or on its action, so paging fires only when focus would leave
     * the row edge.
     */
    public int leftPresses = 0;
    public int rightPresses = 0;
    /**
     * Number of actions on each channel row (0 or 1), set by prepareRows; the right-press
     * threshold adds it so the first press can reach the details action before paging.
     */
    public int actionOffset = 1;
    /**
     * Both are constructed with this fragment and installed on the rows grid in onResume.
     */
    public final TvTouchInterceptor touchListener = new TvTouchInterceptor(this);
    public final TvKeyInterceptor keyListener = new TvKeyInterceptor(this);

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registers for property-change events so propertyChange can rebuild rows when channel
        // data arrives; onDestroy removes the registration.
        AppUtils.getInstance(getHostActivity()).addListener(this);
        this.afterLabel = getHostActivity().getString(R.string.after2);
        this.noDetailsLabel = getHostActivity().getString(R.string.no_details);
        // true asks prepareRows to also check for stale entries and start a refresh.
        prepareRows(true);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Row to focus in letter mode; stays 2 (first channel) when no label matches.
        int i = 2;
        View layout = super.onCreateView(layoutInflater, viewGroup, bundle);
        if (searchLetter != null) {
            // Channels can be null here because onDestroyView drops them while sorting by name, so
            // they are reloaded from the cached source for the current channel.
            if (this.channels == null) {
                FragmentNavigator fragmentNavigator = FragmentNavigator.getInstance();
                Activity activity = getHostActivity();
                String str = currentLocation;
                ChannelData channelData = fragmentNavigator.getCachedSource(activity, str);
                Activity activity2 = getHostActivity();
                Bouquet bouquet = AppUtils.getInstance(activity2).getBouquet(str);
                ProgramEvent eventWithIndex = this.currentChannel;
                if (eventWithIndex == null) {
                    eventWithIndex = TVVideoActivity.currentChannel;
                }
                this.channels = channelData.getChannels(bouquet, eventWithIndex);
            }
            int i2 = 0;
            // Linear scan for the first label starting with the letter, skipping null labels. For
            // example, labels ARD, BBC, CNN with letter B match at index 1 and focus row 3.
            while (true) {
                if (i2 < this.channels.size()) {
                    if (((EventHolder) this.channels.get(i2)).label != null && ((EventHolder) this.channels.get(i2)).label.toUpperCase().startsWith(searchLetter)) {
                        i = i2 + 2;
                        break;
                    }
                    i2++;
                } else {
                    break;
                }
            }
            if (getRowsFragment() != null) {
                getRowsFragment().setSelectedPosition(i, false);
            }
        } else {
            ProgramEvent event = this.currentChannel;
            if (event == null) {
                event = TVVideoActivity.currentChannel;
            }
            // Priority order: epgOnly forces the first channel, then a saved position, otherwise
            // the current channel's place in the service list.
            Integer num = savedPosition;
            if (epgOnly) {
                selectRow(2);
            } else if (num != null) {
                selectRow(num);
            } else {
                int i3 = 2;
                // Any failure, such as no current channel at all, falls back to row 2. Channels
                // with a folder path are not looked up and also land on row 2.
                try {
                    if (!event.hasFolderPath()) {
                        ArrayList<Service2> serviceList = (ArrayList<Service2>) AppUtils.getInstance(getHostActivity()).getServiceList(currentLocation);
                        int i4 = 0;
                        while (true) {
                            if (i4 < serviceList.size()) {
                                // Matched by service reference; the found row is also saved for
                                // later recreation, e.g. service index 5 gives row 7.
                                if (serviceList.get(i4).getServiceRef().equals(event.getServiceRef())) {
                                    int i5 = i4 + 2;
                                    savedPosition = Integer.valueOf(i5);
                                    i3 = i5;
                                    break;
                                }
                                i4++;
                            } else {
                                break;
                            }
                        }
                    }
                } catch (Exception unused) {
                }
                selectRow(i3);
            }
        }
        return layout;
    }

    @Override
    public final void onDestroy() {
        // Undoes the registration from onCreate and marks the channel list as closed, which
        // handleInput reads through channelListActive.
        AppUtils.getInstance(getHostActivity()).removeListener(this);
        FragmentNavigator.channelListActive = false;
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        ArrayObjectAdapter arrayObjectAdapter = this.rowAdapter;
        if (arrayObjectAdapter != null) {
            arrayObjectAdapter.clear();
            this.rowAdapter = null;
        }
        // A name-sorted list is not kept: the cached source and channels are dropped and sorting
        // is switched off, so the next build loads channels in source order.
        if (sortByName) {
            FragmentNavigator.getInstance().cachedSource = null;
            this.channels = null;
            sortByName = false;
        }
        // Letter selection applies only to the view that directly follows the letter list.
        searchLetter = null;
        super.onDestroyView();
    }

    @Override // androidx.leanback.widget.BaseOnItemViewClickedListener
    public final void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
        // Clicks in the actions row are dispatched by action id; the ids are those assigned in
        // setupRows.
        if (row instanceof ActionsHolder) {
            if (item instanceof MultiActionsProvider.MultiAction) {
                MultiActionsProvider.MultiAction multiAction = (MultiActionsProvider.MultiAction) item;
                if (multiAction.getId() == 1) {
                    // Flips the stored preference, not the field. Rows are then rebuilt without a
                    // staleness check so channel rows gain or lose the details action, and the
                    // first channel is focused.
                    this.showEpgToggle = !AppPreferences.init(getHostActivity()).getBoolean2("tv_menu_toggle_epg", true);
                    AppPreferences.init(getHostActivity()).setBoolean("tv_menu_toggle_epg", this.showEpgToggle);
                    prepareRows(false);
                    selectRow(2);
                } else if (multiAction.getId() == 2) {
                    TVVideoActivity.settingsOpened = true;
                    Intent intent = new Intent(getHostActivity(), SettingsChannellistActivity.class);
                    getHostActivity().startActivity(intent);
                } else if (multiAction.getId() == 3) {
                    // Three-state cycle on (sortByName, sortReversed): source order → (true, true)
                    // → (true, false) → source order. The cached source is cleared so channels are
                    // reloaded before prepareRows sorts them with ChannelComparator.
                    searchLetter = null;
                    if (!sortByName) {
                        sortByName = true;
                        this.sortReversed = true;
                    } else if (!this.sortReversed) {
                        sortByName = false;
                    } else {
                        this.sortReversed = false;
                    }
                    FragmentNavigator.getInstance().cachedSource = null;
                    prepareRows(true);
                } else if (multiAction.getId() == 4) {
                    // Switches to name sorting and replaces the channel list with the shared
                    // AlphabetFragmentTV, handing it the current channels; selectedIndex serves as
                    // the container view id for the added fragment.
                    this.sortReversed = true;
                    sortByName = true;
                    // Replace the channel list with the letter list in the same container
                    FragmentNavigator fragmentNavigator = FragmentNavigator.getInstance();
                    Activity activity = getHostActivity();
                    int containerId = this.selectedIndex;
                    CopyOnWriteArrayList list = this.channels;
                    if (fragmentNavigator.channelList != null) {
                        fragmentNavigator.removeChannelList(activity);
                    }
                    FragmentNavigator.channelLetterListActive = true;
                    // The letter list is a reused singleton, created only on first use and
                    // re-pointed at the current activity each time.
                    if (AlphabetFragmentTV.instance == null) {
                        AlphabetFragmentTV.instance = new AlphabetFragmentTV();
                    }
                    AlphabetFragmentTV.instance.setActivityRef(activity);
                    AlphabetFragmentTV letterList = AlphabetFragmentTV.instance;
                    fragmentNavigator.channelLetterList = letterList;
                    letterList.items = list;
                    letterList.mediaPresenter = new TvFadeHandler(0);
                    letterList.requestCode = containerId;
                    FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                    transaction.add(containerId, fragmentNavigator.channelLetterList, "ChannelLetterList").commit();
                    transaction.show(fragmentNavigator.channelLetterList);
                }
            } else {
                // Any other click in the actions row (not a MultiAction) opens the bouquet list,
                // forwarding this fragment's display flags.
                FragmentNavigator.getInstance().showBouquetList(getHostActivity(), this.selectedIndex, this.startChannelSelected, this.useFullscreen, this.hideMenuActions, false, epgOnly);
            }
        } else if (row instanceof EventHolder) {
            // Remembers which bouquet the chosen channel came from before any of the branches
            // below run.
            TVVideoActivity.currentServiceRef = currentLocation;
            EventHolder eventHolder = (EventHolder) row;
            // In start-channel selection mode any click on a channel picks it and closes the list,
            // whatever was clicked.
            if (this.startChannelSelected) {
                FragmentNavigator.getInstance().removeChannelList(getHostActivity());
                AppUtils.getInstance(getHostActivity()).broadcastEvent(eventHolder.getEventWithIndex(), "START_CHANNEL_SELECTED");
            } else if (item instanceof MultiActionsProvider.MultiAction) {
                // Id 0 is the per-row details action from prepareRows. The focused row is saved
                // first so the list reopens on it; 0 is saved if the position cannot be read.
                if (((MultiActionsProvider.MultiAction) item).getId() == 0) {
                    int i = 0;
                    try {
                        i = getRowsFragment().getSelectedPosition();
                    } catch (Exception unused) {
                    }
                    savedPosition = Integer.valueOf(i);
                    this.leftPresses = 0;
                    this.rightPresses = 0;
                    FragmentNavigator.getInstance().showDetailsOverlay(getHostActivity(), this.selectedIndex, eventHolder.getEventWithIndex(), true, false, false, false);
                }
            } else if (item == null) {
                FragmentNavigator.getInstance().removeChannelList(getHostActivity());
                if (getHostActivity() instanceof TVVideoActivity) {
                    // Playable when the app is purchased. Otherwise, folder-path entries need
                    // their subtitle in ChannelIdSet.ids and other entries need the holder's
                    // pending flag. If neither holds, MainActivityTV is started with the BUY
                    // action.
                    boolean isPurchased = StringUtils.isPurchased();
                    if (!isPurchased) {
                        isPurchased = eventHolder.getEventWithIndex().hasFolderPath() ? ChannelIdSet.ids.contains(eventHolder.getEventWithIndex().subtitle) : eventHolder.pending;
                    }
                    if (!isPurchased) {
                        Intent intent2 = new Intent(getHostActivity(), MainActivityTV.class);
                        intent2.setAction("BUY");
                        startActivity(intent2);
                    } else if (this.useFullscreen) {
                        ((TVVideoActivity) getHostActivity()).startPip(eventHolder.getEventWithIndex(), currentLocation);
                    } else {
                        ((TVVideoActivity) getHostActivity()).zapToEvent(eventHolder.getEventWithIndex(), false);
                    }
                } else {
                    // Same check for other hosts; playback goes through playWithDecoder with the
                    // player chosen by resolvePlayer for this event.
                    boolean isPurchased2 = StringUtils.isPurchased();
                    if (!isPurchased2) {
                        isPurchased2 = eventHolder.getEventWithIndex().hasFolderPath() ? ChannelIdSet.ids.contains(eventHolder.getEventWithIndex().subtitle) : eventHolder.pending;
                    }
                    if (!isPurchased2) {
                        Intent intent3 = new Intent(getHostActivity(), MainActivityTV.class);
                        intent3.setAction("BUY");
                        startActivity(intent3);
                    } else if (this.startChannelSelected) {
                        AppUtils.getInstance(getHostActivity()).broadcastEvent(eventHolder.getEventWithIndex(), "START_CHANNEL_SELECTED");
                    } else {
                        Activity activity = getHostActivity();
                        ProgramEvent eventWithIndex = eventHolder.getEventWithIndex();
                        String str = currentLocation;
                        ProgramEvent eventWithIndex2 = eventHolder.getEventWithIndex();
                        TVVideoActivity.playWithDecoder(activity, eventWithIndex, str, TVVideoActivity.resolvePlayer(getHostActivity(), eventWithIndex2));
                    }
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Interceptors are reinstalled on every resume and the press counters reset, so paging
        // tracking starts from focus on a row.
        getRowsFragment().getVerticalGridView().setOnTouchInterceptListener(this.touchListener);
        getRowsFragment().getVerticalGridView().setOnKeyInterceptListener(this.keyListener);
        this.leftPresses = 0;
        this.rightPresses = 0;
    }

    /**
     * Rebuilds the whole adapter on every call. Row order is header, actions row, then the given
     * channels, which fixes the +2 offset used throughout.
     */
    public final void setupRows(List list) {
        ClassPresenterSelector classPresenterSelector = new ClassPresenterSelector();
        // Channel rows use an IndexedPresenterSelector holding two ProgramItemPresenter instances
        // built with the same card width.
        IndexedPresenterSelector indexedPresenterSelector = new IndexedPresenterSelector(1);
        getHostActivity();
        getHostActivity();
        DisplayHelper.getInstance();
        Activity activity3 = getHostActivity();
        int cardWidth = DisplayHelper.getCardWidth(activity3, false);
        indexedPresenterSelector.defaultPresenter = new ProgramItemPresenter(cardWidth);
        getHostActivity();
        getHostActivity();
        DisplayHelper.getInstance();
        Activity activity5 = getHostActivity();
        int cardWidth2 = DisplayHelper.getCardWidth(activity5, false);
        indexedPresenterSelector.alternatePresenter = new ProgramItemPresenter(cardWidth2);
        ClassPresenterSelector addClassPresenterSelector = classPresenterSelector.addClassPresenterSelector(EventHolder.class, indexedPresenterSelector);
        Activity activity6 = getHostActivity();
        getHostActivity();
        DisplayHelper.getInstance();
        Activity activity7 = getHostActivity();
        ClassPresenterSelector addClassPresenter = addClassPresenterSelector.addClassPresenter(ActionsHolder.class, new TitledMediaItemPresenter(activity6, DisplayHelper.getCardWidth(activity7, false)));
        String str = getHostActivity().getString(R.string.channels);
        ClassPresenterSelector addClassPresenter2 = addClassPresenter.addClassPresenter(PlainRow.class, new HeaderPresenter(str));
        this.rowAdapter = new ArrayObjectAdapter(addClassPresenter2);
        ActionsHolder actionsHolder = new ActionsHolder();
        // Ids 1 to 4 are what onItemClicked dispatches on; the array order (sort, letter,
        // settings, EPG) is only the display order. The sort icon reflects sortByName and the EPG
        // icon the stored preference at build time.
        if (this.hideMenuActions) {
            actionsHolder.actions = new MultiActionsProvider.MultiAction[0];
        } else {
            MultiActionsProvider.MultiAction[] multiActions = new MultiActionsProvider.MultiAction[4];
            MultiActionsProvider.MultiAction epgAction = new MultiActionsProvider.MultiAction(1L);
            epgAction.setDrawables(new Drawable[]{ResourcesCompat.getDrawable(getHostActivity().getResources(), AppPreferences.init(getHostActivity()).getBoolean2("tv_menu_toggle_epg", true) ? 2131230883 : 2131231697, getHostActivity().getTheme())});
            Drawable[] drawableArr = {ResourcesCompat.getDrawable(getHostActivity().getResources(), 2131230861, getHostActivity().getTheme())};
            MultiActionsProvider.MultiAction settingsAction = new MultiActionsProvider.MultiAction(2L);
            settingsAction.setDrawables(drawableArr);
            MultiActionsProvider.MultiAction sortAction = new MultiActionsProvider.MultiAction(3L);
            sortAction.setDrawables(new Drawable[]{ResourcesCompat.getDrawable(getHostActivity().getResources(), sortByName ? 2131231683 : 2131231682, getHostActivity().getTheme())});
            MultiActionsProvider.MultiAction letterAction = new MultiActionsProvider.MultiAction(4L);
            letterAction.setDrawables(new Drawable[]{ResourcesCompat.getDrawable(getHostActivity().getResources(), 2131231164, getHostActivity().getTheme())});
            multiActions[0] = sortAction;
            multiActions[1] = letterAction;
            multiActions[2] = settingsAction;
            multiActions[3] = epgAction;
            actionsHolder.actions = multiActions;
        }
        // Header and actions rows go first so channel i lands at row i + 2.
        this.rowAdapter.add(new PlainRow());
        this.rowAdapter.add(actionsHolder);
        ArrayObjectAdapter arrayObjectAdapter = this.rowAdapter;
        arrayObjectAdapter.addAll(arrayObjectAdapter.size(), list);
        setAdapter(this.rowAdapter);
        setOnItemViewClickedListener(this);
    }

    @Override // java.beans.PropertyChangeListener
    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        // Rebuilds without the staleness check, so data arriving from a refresh does not itself
        // start another refresh.
        if ("CHANNEL_DATA_AVAILABLE".equals(propertyChangeEvent.getPropertyName())) {
            prepareRows(false);
        }
    }

    public final void requestRowFocus() {
        if (getView() != null) {
            getView().requestFocus();
        }
        this.leftPresses = 0;
        this.rightPresses = 0;
    }

    /**
     * Returns true when the key is consumed. z is true while channelListActive is false: select,
     * enter and vertical keys then show the player overlay and count as consumed, while with the
     * list active they pass on to the grid.
     */
    public final boolean handleInput(InputEvent inputEvent) {
        boolean z = !FragmentNavigator.channelListActive;
        boolean isKeyEvent = inputEvent instanceof KeyEvent;
        int keyCode = (isKeyEvent ? ((KeyEvent) inputEvent).getKeyCode() : 0);
        // Any select key resets auto-hide so the overlay stays up while the user acts.
        if (PlayerActivity.isSelectKey(keyCode)) {
            if (z) {
                if (getHostActivity() instanceof TVVideoActivity) {
                    ((TVVideoActivity) getHostActivity()).showOverlay();
                }
            }
            resetAutoHide();
            return z;
        }
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT) {
                if (z) {
                    if (getHostActivity() instanceof TVVideoActivity) {
                        ((TVVideoActivity) getHostActivity()).showOverlay();
                    }
                }
                // On the header or actions rows the press counters are reset, because horizontal
                // moves there are not paging.
                if (getRowsFragment() != null && getRowsFragment().getSelectedPosition() < 2 && isKeyEvent && ((KeyEvent) inputEvent).getAction() == KeyEvent.ACTION_DOWN) {
                    this.leftPresses = 0;
                    this.rightPresses = 0;
                }
                resetAutoHide();
                return z;
            }
            if (keyCode != KeyEvent.KEYCODE_ESCAPE) {
                if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                    if (z) {
                        if (getHostActivity() instanceof TVVideoActivity) {
                            ((TVVideoActivity) getHostActivity()).showOverlay();
                        }
                    }
                    if (getRowsFragment() != null && getRowsFragment().getSelectedPosition() < 2 && isKeyEvent && ((KeyEvent) inputEvent).getAction() == KeyEvent.ACTION_DOWN) {
                        this.leftPresses = 0;
                        this.rightPresses = 0;
                    }
                    resetAutoHide();
                    return z;
                }
                if (keyCode != KeyEvent.KEYCODE_BUTTON_B) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            ignoreKeyUp = false;
                            if (!z) {
                                resetAutoHide();
                            }
                            // Left paging happens on a channel row when leftPresses, after
                            // increment, exceeds rightPresses. After one right press onto the
                            // details action, the next left only returns focus (1 - 1 = 0). With
                            // both counters at 0 it jumps 10 rows up, e.g. 15 to 5, clamped at 2
                            // (7 to 2).
                            if (getRowsFragment() != null && getRowsFragment().getSelectedPosition() >= 2 && isKeyEvent && ((KeyEvent) inputEvent).getAction() == KeyEvent.ACTION_DOWN && ++this.leftPresses - this.rightPresses > 0) {
                                this.leftPresses = 0;
                                this.rightPresses = 0;
                                if (savedPosition != null) {
                                    savedPosition = Integer.valueOf(getRowsFragment().getSelectedPosition() - 10);
                                    if (savedPosition.intValue() < 2) {
                                        savedPosition = 2;
                                    }
                                } else {
                                    savedPosition = 2;
                                }
                                selectRow(savedPosition);
                                requestRowFocus();
                            }
                            // Left and right always return false so the grid still moves focus
                            // itself.
                            return false;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            ignoreKeyUp = false;
                            if (!z) {
                                resetAutoHide();
                            }
                            // Right paging needs one press more than the row's action count. With
                            // a details action (actionOffset 1) the first press moves onto it (1 -
                            // 1 - 0 = 0) and the second jumps 10 rows down (2 - 1 - 0 = 1);
                            // without it the first press jumps. With no saved position the target
                            // is row 12.
                            if (getRowsFragment() != null && getRowsFragment().getSelectedPosition() >= 2 && isKeyEvent && ((KeyEvent) inputEvent).getAction() == KeyEvent.ACTION_DOWN && ++this.rightPresses - this.actionOffset - this.leftPresses >= 1) {
                                this.leftPresses = 0;
                                this.rightPresses = 0;
                                if (savedPosition != null) {
                                    savedPosition = Integer.valueOf(getRowsFragment().getSelectedPosition() + 10);
                                } else {
                                    savedPosition = 12;
                                }
                                selectRow(savedPosition);
                                requestRowFocus();
                            }
                            return false;
                        default:
                            // Up, down and center fall through to the shared overlay and reset
                            // handling below; every other key is left to the grid.
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_UP:
                                case KeyEvent.KEYCODE_DPAD_DOWN:
                                case KeyEvent.KEYCODE_DPAD_CENTER:
                                    break;
                                default:
                                    return false;
                            }
                    }
                    if (z) {
                        if (getHostActivity() instanceof TVVideoActivity) {
                            ((TVVideoActivity) getHostActivity()).showOverlay();
                        }
                    }
                    if (getRowsFragment() != null && getRowsFragment().getSelectedPosition() < 2 && isKeyEvent && ((KeyEvent) inputEvent).getAction() == KeyEvent.ACTION_DOWN) {
                        this.leftPresses = 0;
                        this.rightPresses = 0;
                    }
                    resetAutoHide();
                    return z;
                }
            }
        }
        // Back, escape and B land here. A pending ignoreKeyUp swallows this one key and nothing
        // else happens.
        if (ignoreKeyUp) {
            ignoreKeyUp = false;
            return true;
        }
        // In start-channel mode leaving still reports a choice, defaulting to the player's current
        // channel when none was given.
        if (this.startChannelSelected) {
            AppUtils.getInstance(getHostActivity()).broadcastEvent(this.currentChannel == null ? TVVideoActivity.currentChannel : this.currentChannel, "START_CHANNEL_SELECTED");
        }
        // With the list active the key closes it and is consumed; otherwise it is passed on.
        if (!z) {
            FragmentNavigator.getInstance().removeChannelList(getHostActivity());
            return true;
        }
        return false;
    }

    public final void prepareRows(boolean z) {
        try {
            // Picons are shown only when both the global and the channel-list preference are on.
            this.showPicons = AppPreferences.init(instance.getHostActivity()).getBoolean2("check_usepicons", true) && AppPreferences.init(instance.getHostActivity()).getBoolean2("channellist_picons", true);
            this.showProgress = AppPreferences.init(instance.getHostActivity()).getBoolean2("channellist_progress", true);
            this.showNumbers = AppPreferences.init(instance.getHostActivity()).getBoolean2("channellist_numbers", true);
            this.showChannelName = AppPreferences.init(instance.getHostActivity()).getBoolean2("channellist_channelname", true);
            this.showDetails = AppPreferences.init(instance.getHostActivity()).getBoolean2("channellist_details", false);
            this.showNext = AppPreferences.init(instance.getHostActivity()).getBoolean2("channellist_next", false);
            this.showEpgToggle = AppPreferences.init(getHostActivity()).getBoolean2("tv_menu_toggle_epg", true);
            Bouquet bouquet = AppUtils.getInstance(getHostActivity()).getBouquet(currentLocation);
            // No bouquet for currentLocation means nothing to show, so the list is closed instead.
            if (bouquet != null) {
                ChannelData channelData = FragmentNavigator.getInstance().getCachedSource(getHostActivity(), currentLocation);
                ProgramEvent eventWithIndex = this.currentChannel;
                if (eventWithIndex == null) {
                    eventWithIndex = TVVideoActivity.currentChannel;
                }
                this.channels = channelData.getChannels(bouquet, eventWithIndex);
                if (sortByName) {
                    Collections.sort(this.channels, new ChannelComparator(this, 2));
                }
                Iterator it = this.channels.iterator();
                while (it.hasNext()) {
                    EventHolder eventHolder = (EventHolder) it.next();
                    // Every entry gets the same action set, so actionOffset ends up 0 or 1 for all
                    // rows and matches what the rows show, as right-press paging requires.
                    if (!this.showEpgToggle || this.hideMenuActions) {
                        eventHolder.actions = new MultiActionsProvider.MultiAction[0];
                        this.actionOffset = 0;
                    } else {
                        MultiActionsProvider.MultiAction detailsAction = new MultiActionsProvider.MultiAction(0L);
                        detailsAction.setDrawables(new Drawable[]{ResourcesCompat.getDrawable(getHostActivity().getResources(), 2131231697, getHostActivity().getTheme())});
                        eventHolder.actions = new MultiActionsProvider.MultiAction[]{detailsAction};
                        this.actionOffset = 1;
                    }
                }
                setupRows(this.channels);
                if (z) {
                    // Staleness check: the first entry that is not expanded and whose endTime is
                    // before now triggers one refresh of the bouquet, e.g. endTime 900 ms against
                    // now 1000 ms. Entries without an endTime never do.
                    long time = new Date().getTime();
                    boolean z2 = false;
                    int i = 0;
                    while (true) {
                        if (i >= this.channels.size()) {
                            break;
                        }
                        Date date = ((EventHolder) this.channels.get(i)).endTime;
                        if (date != null && !((EventHolder) this.channels.get(i)).expanded && date.getTime() < time) {
                            AppUtils.logDebug("Needs update " + ((EventHolder) this.channels.get(i)).summary, false, false, false);
                            z2 = true;
                            break;
                        }
                        i++;
                    }
                    // needsUpdate forces the refresh even with no stale entry and is reset before
                    // the refresh starts.
                    if (z2 || needsUpdate) {
                        needsUpdate = false;
                        ChannelData channelData2 = FragmentNavigator.getInstance().getCachedSource(getHostActivity(), currentLocation);
                        Activity activity = getHostActivity();
                        AppUtils.logDebug("Needs update for channellist", false, false, false);
                        channelData2.refresh(activity, bouquet, true);
                    }
                }
            } else {
                FragmentNavigator.getInstance().removeChannelList(getHostActivity());
            }
            // Any rebuild restarts horizontal press tracking.
            this.leftPresses = 0;
            this.rightPresses = 0;
        } catch (Exception e) {
            AppUtils.logError("Exception in prepareRow", e);
        }
    }

    /**
     * Does nothing for a null position or a missing rows fragment; otherwise selects without
     * animation.
     */
    public final void selectRow(Integer num) {
        RowsFragment rowsFragment = getRowsFragment();
        if (num == null || rowsFragment == null) {
            return;
        }
        rowsFragment.setSelectedPosition(num.intValue(), false);
    }
}
