/*
 * Shows the program guide of one channel as a vertical list: a clock header row, a settings action
 * row, then one row per broadcast event read from the EPG database cursor. loadRows reads the
 * details preference, picks a default channel and bouquet when none is set, turns cursor rows into
 * EventHolder items, and populateRows wraps them in a fresh adapter. The static channel, bouquet,
 * row and exit fields are shared by every instance of the fragment. Clicks open settings, the
 * channel list or a details overlay. handleInputEvent pages ten rows on left and right and closes
 * the guide on back. Events from AppUtils switch the channel or reload the rows.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Intent;
import android.database.Cursor;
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
import app.connection.AppPreferences;
import app.connection.FragmentNavigator;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.settings.SettingsChannelEPGActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;
import display.DisplayHelper;
import app.epg.ActionsHolder;
import app.epg.Bouquet;
import app.epg.EventHolder;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.format.Database;
import app.player.PlayerActivity;
import util.DateUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fragment showing the EPG of a single channel.
 */
public final class ChannelEpgFragment extends PlaybackControlsFragment implements BaseOnItemViewClickedListener, PropertyChangeListener {

    /**
     * Events of currentChannel; cleared and refilled on each loadRows, and the same list is handed
     * to populateRows.
     */
    public final ArrayList<EventHolder> channelEntries = new ArrayList<EventHolder>();

    /**
     * Static, so it is shared by all instances; when null, loadRows picks the first service of the
     * first bouquet.
     */
    public static Service2 currentChannel = null;

    /**
     * Row index to select. onCreateView restores it, defaulting to 2, the first event row; clicks
     * and left/right paging update it.
     */
    public static Integer mRow;

    /**
     * Resolved from currentChannel in loadRows only while it is still null.
     */
    public static Bouquet currentBouquet;

    public int activeIndex;

    /**
     * Filled from the "channelepg_details" preference in loadRows, default false.
     */
    public boolean showDetails;

    public String detailsPlaceholder;
    public ArrayObjectAdapter rowsAdapter;
    /**
     * While true, handleInputEvent drops key events until an ACTION_UP arrives.
     */
    public boolean pendingKeyUp = false;
    public static ChannelEpgFragment mFragment;
    /**
     * Left and right presses on event rows since the last reset; handleInputEvent compares them to
     * decide when to page.
     */
    public int leftCount = 0;
    public int rightCount = 0;
    /**
     * When true, the next back press only clears it and is consumed; left and right presses also
     * clear it.
     */
    public static boolean exitPending = false;

    /**
     * Extra right presses needed before paging forward; loadRows sets it to 0 as soon as there is
     * one event, so on a filled list a single right press pages.
     */
    public int scrollThreshold = 1;

    public final TouchInterceptAdapter2 touchIntercept = new TouchInterceptAdapter2(this);

    public final KeyInterceptAdapter2 keyIntercept = new KeyInterceptAdapter2(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subscribes to the channel events handled in propertyChange; onDestroy removes the
        // listener.
        AppUtils.getInstance(this.getHostActivity()).addPropertyChangeListener(this);

        detailsPlaceholder = getHostActivity().getString(R.string.no_details);

        // Builds the rows and sets the adapter before the view exists, with the ended-event check
        // enabled.
        loadRows(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        ProgramEvent currentChannel = TVVideoActivity.currentChannel;
        // With no saved row, selection starts at 2, the first row after the clock and settings
        // rows.
        setRowPosition(mRow != null ? mRow : 2);

        return v;
    }

    @Override
    public void onDestroy() {
        // Remove the listener registered in onCreate()
        AppUtils.getInstance(this.getHostActivity()).removePropertyChangeListener(this);

        // handleInputEvent derives anyKeyPending from this flag, so clearing it changes how later
        // keys are treated.
        FragmentNavigator.channelEpgActive = false;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Drops the rows with the view; populateRows creates a new adapter on the next load.
        if (rowsAdapter != null) {
            rowsAdapter.clear();
            rowsAdapter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {

        // The actions row holds only the settings action with id 1; any other item clicked there
        // opens the channel list with the current channel passed as the event.
        if (row instanceof ActionsHolder) {

            if (((item instanceof MultiActionsProvider.MultiAction) && ((MultiActionsProvider.MultiAction) item).getId() == 1)) {
                // Settings
                TVVideoActivity.settingsOpened = true;
                Intent myIntent = new Intent(getHostActivity(), SettingsChannelEPGActivity.class);
                getHostActivity().startActivity(myIntent);
            } else {
                ProgramEvent pe = new ProgramEvent();
                pe.setServiceName(currentChannel.name);
                pe.setServiceRef(currentChannel.getServiceRef());

                FragmentNavigator.getInstance().showChannelList(getHostActivity(), activeIndex, false, currentBouquet.bouquetName, true, false, true, false, pe);
            }
        } else if (row instanceof EventHolder) {

            // Remembers the selected row so the guide returns to it; falls back to 0 if the rows
            // fragment cannot report a position.
            int savedPos;
            try {
                savedPos = getRowsFragment().getSelectedPosition();
            } catch (Exception e) {
                savedPos = 0;
            }

            mRow = savedPos;
            // Paging counters restart so presses before the overlay don't carry over.
            leftCount = 0;
            rightCount = 0;

            EventHolder cei = (EventHolder) row;

            // The event summary becomes the title and the display text the primary name of the
            // overlay event.
            ProgramEvent pe = new ProgramEvent();
            pe.setStart(cei.startTime);
            pe.setEnd(cei.endTime);
            pe.setTitle(cei.summary);
            pe.setServiceName(currentChannel.name);
            pe.setServiceRef(currentChannel.getServiceRef());
            pe.setPrimaryName(cei.getDisplayText());
            FragmentNavigator.getInstance().showDetailsOverlayFull(getHostActivity(), activeIndex, pe, false, false, false, false, false, null, false, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Interceptors see grid key and touch events before the grid handles them, so a true
        // return consumes the event.
        getRowsFragment().getVerticalGridView().setOnTouchInterceptListener(touchIntercept);
        getRowsFragment().getVerticalGridView().setOnKeyInterceptListener(keyIntercept);

        // Clears paging counts so presses before a pause don't trigger a page.
        leftCount = 0;
        rightCount = 0;
    }

    // ///
    // Builds the rows adapter: header, settings action and the channel's events
    // ///
    public void populateRows(List<EventHolder> channelInfo) {

        // Events use an IndexedPresenterSelector whose two presenters share one card width; the
        // actions and clock rows each get their own presenter.
        ClassPresenterSelector classPresenterSelector = new ClassPresenterSelector();

        IndexedPresenterSelector pp1 = new IndexedPresenterSelector(0);
        pp1.defaultPresenter = new MediaItemPresenter3(DisplayHelper.getInstance().getCardWidth(this.getHostActivity(), false));
        pp1.alternatePresenter = new MediaItemPresenter3(DisplayHelper.getInstance().getCardWidth(this.getHostActivity(), false));
        classPresenterSelector.addClassPresenterSelector(EventHolder.class, pp1);

        classPresenterSelector.addClassPresenter(ActionsHolder.class, new EpgMediaItemPresenter(DisplayHelper.getInstance().getCardWidth(this.getHostActivity(), false)));
        classPresenterSelector.addClassPresenter(PlainRow.class, new ClockHolder(getHostActivity().getString(R.string.channelepg)));

        rowsAdapter = new ArrayObjectAdapter(classPresenterSelector);

        // Id 1 is the value onItemClicked checks to open settings.
        int mDetailsActionId = 1;

        MultiActionsProvider.MultiAction settings = new MultiActionsProvider.MultiAction(mDetailsActionId);
        Drawable[] drawables = new Drawable[1];
        drawables[0] = ResourcesCompat.getDrawable(getHostActivity().getResources(), 2131230861, getHostActivity().getTheme());
        settings.setDrawables(drawables);

        ActionsHolder actionsHolder = new ActionsHolder();
        actionsHolder.actions = new MultiActionsProvider.MultiAction[]{ settings };

        // Order fixes the layout: clock row at 0, actions at 1, events from 2 on; the value 2 used
        // in onCreateView and handleInputEvent relies on it.
        rowsAdapter.add(new PlainRow());
        rowsAdapter.add(actionsHolder);

        // Always 2 here, so events are inserted after both header rows.
        int headerCount = rowsAdapter.size();
        rowsAdapter.addAll(headerCount, channelInfo);

        setAdapter(rowsAdapter);
        setOnItemViewClickedListener(this);
    }

    /**
     * Null or empty input throws ParseException with offset 0; otherwise the string is parsed with
     * the date format from the database settings.
     */
    public static Date parseDate(String datestring) throws ParseException {

        if (datestring == null || datestring.length() <= 0) {
            throw new ParseException("Null value", 0);
        }

        Date date = DateUtils.parse(datestring, Database.getInstance().settings.dateFormat);

        return date;

    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {

        // Change channel
        if ("START_CHANNEL_SELECTED".equals(event.getPropertyName())) {
            try {
                ProgramEvent pe = (ProgramEvent) event.getNewValue();
                currentChannel = AppUtils.current().getServiceByRef(null, pe.getServiceRef());
                FragmentNavigator.getInstance().showChannelEpg(getHostActivity(), activeIndex, true, null, currentChannel, false);
                loadRows(true);
            } catch (Exception e) {
                AppUtils.logException("Exception in propertyChange", e);
            }
        } else if ("CHANNEL_DATA_AVAILABLE".equals(event.getPropertyName())) {
            // New channel data reloads without the ended-event check.
            loadRows(false);
        }
    }

    public void resetFocus() {
        if (getView() != null) {
            getView().requestFocus();
        }
        leftCount = 0;
        rightCount = 0;
    }

    /**
     * Returns true to consume the event and false to let the grid handle it.
     */
    public boolean handleInputEvent(InputEvent event) {

        boolean ret = true;
        boolean keyUpConsumed = false;
        int code = 0;
        boolean isKey = event instanceof KeyEvent;

        // When the guide is not marked active, select, enter and vertical keys bring back the
        // playback controls instead of navigating.
        boolean anyKeyPending = !FragmentNavigator.channelEpgActive;

        if (isKey) {
            code = ((KeyEvent) event).getKeyCode();
            // Drops key downs while a key up is awaited; the first up clears the flag and makes
            // otherwise unhandled keys report as consumed.
            if (pendingKeyUp) {
                if (((KeyEvent) event).getAction() != KeyEvent.ACTION_UP) {
                    return true;
                }
                pendingKeyUp = false;
                keyUpConsumed = true;
            }
        }

        if (PlayerActivity.isSelectKey(code)) {
            if (anyKeyPending) {
                if (getHostActivity() instanceof TVVideoActivity) {
                    ((TVVideoActivity) getHostActivity()).showPlaybackControls();
                }
            } else {
                ret = false;
            }

            resetAutoHide();
        } else {
            switch (code) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BUTTON_SELECT:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                case KeyEvent.KEYCODE_BUTTON_A:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (anyKeyPending) {
                        if (getHostActivity() instanceof TVVideoActivity) {
                            ((TVVideoActivity) getHostActivity()).showPlaybackControls();
                        }
                    } else {
                        ret = false;
                    }

                    // On the clock or settings row (position 0 or 1), a key down restarts the
                    // paging counts.
                    if (getRowsFragment() != null && getRowsFragment().getSelectedPosition() < 2 && isKey && ((KeyEvent) event).getAction() == KeyEvent.ACTION_DOWN) {
                        leftCount = 0;
                        rightCount = 0;
                    }
                    resetAutoHide();
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    exitPending = false;
                    if (!anyKeyPending) {
                        resetAutoHide();
                    }
                    // One left press on an event row pages back ten rows, since leftCount minus
                    // rightCount is 1 after a reset; e.g. selected 15 gives mRow 5, selected 8
                    // gives -2, clamped to 2.
                    if (getRowsFragment() != null && getRowsFragment().getSelectedPosition() >= 2
                            && isKey && ((KeyEvent) event).getAction() == KeyEvent.ACTION_DOWN) {
                        leftCount++;
                        if ((leftCount - rightCount) > 0) {
                            leftCount = 0;
                            rightCount = 0;
                            if (mRow != null) {
                                mRow = getRowsFragment().getSelectedPosition() - 10;
                                if (mRow < 2)
                                    mRow = 2;
                            } else
                                mRow = 2;

                            setRowPosition(mRow);
                            resetFocus();
                        }
                    }
                    // Left always returns false, so the grid still moves focus.
                    ret = false;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    exitPending = false;
                    if (!anyKeyPending) {
                        resetAutoHide();
                    }
                    if (getRowsFragment() != null && getRowsFragment().getSelectedPosition() >= 2
                            && isKey && ((KeyEvent) event).getAction() == KeyEvent.ACTION_DOWN) {
                        rightCount++;
                        // With scrollThreshold 0 and no left presses, rightCount 1 gives 1 - 0 - 0
                        // = 1, so a single press pages; with threshold 1 it takes two presses.
                        // E.g. selected 7 jumps to 17; with no saved row it jumps to 12.
                        if (((rightCount - scrollThreshold) - leftCount) >= 1) {
                            leftCount = 0;
                            rightCount = 0;
                            if (mRow != null)
                                mRow = getRowsFragment().getSelectedPosition() + 10;
                            else
                                mRow = 12;

                            setRowPosition(mRow);
                            resetFocus();
                        }
                    }
                    ret = false;
                    break;
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                case KeyEvent.KEYCODE_BUTTON_B:
                    // A pending exit swallows just this one back press.
                    if (exitPending) {
                        exitPending = false;
                        return true;
                    }
                    // While the guide is active, back closes it and the event is consumed.
                    if (!anyKeyPending) {
                        FragmentNavigator.getInstance().removeChannelEpg(getHostActivity());
                        return true;
                    }
                    ret = false;
                    break;
                default:
                    // Other keys pass to the grid unless they ended a pending key up.
                    return keyUpConsumed;
            }
        }

        return ret;

    }

    public void loadRows(boolean checkUpdates) {

        try {
            // A failing preference read aborts the load before the old entries are cleared.
            AppPreferences sp = AppPreferences.init(getHostActivity());
            showDetails = sp.getBoolean2("channelepg_details", false);
        } catch (Exception e1) {
            AppUtils.logException("Exception in prepareRow", e1);
            return;
        }

        try {

            // Clear contents
            channelEntries.clear();

            // An empty bouquet list or bouquet makes get(0) throw, which the outer catch only
            // logs.
            if (currentChannel == null) {
                List<Bouquet> tvBouquets = AppUtils.current().getBouquets();
                List<Service2> serviceEvents = tvBouquets.get(0).getServices();
                currentChannel = serviceEvents.get(0);
            }

            if (currentBouquet == null) {
                currentBouquet = AppUtils.current().getBouquetForService(currentChannel.getServiceRef(), true);
            }

            Cursor cursor = AppUtils.getInstance(this.getHostActivity()).database.getEpgCursor(currentChannel, currentBouquet, false, false, false, false, false);
            try {
                // On an empty cursor moveToFirst leaves it after the last row, so the loop adds
                // nothing.
                cursor.moveToFirst();

                // Program title slot
                int columnPrgTitle = cursor.getColumnIndexOrThrow("title");

                // Program description slot
                int columnPrgDescription = cursor.getColumnIndex("description");

                // Program extended description slot
                int columnPrgDescriptionExt = cursor.getColumnIndex("description_extended");

                // Program start slot
                int columnPrgStart = cursor.getColumnIndex("start");

                // Program end slot
                int columnPrgEnd = cursor.getColumnIndex("end");

                while (!cursor.isAfterLast()) {
                    EventHolder tempLeaf = new EventHolder();
                    tempLeaf.summary = cursor.getString(columnPrgTitle);
                    tempLeaf.primaryText = cursor.getString(columnPrgDescription);
                    tempLeaf.secondaryText = cursor.getString(columnPrgDescriptionExt);
                    // An unparseable or empty start or end leaves the later fields unset, but the
                    // event is still added.
                    try {
                        tempLeaf.startTime = parseDate(cursor.getString(columnPrgStart));
                        tempLeaf.endTime = parseDate(cursor.getString(columnPrgEnd));
                        tempLeaf.expanded = false;
                    } catch (Exception e) {

                    }

                    channelEntries.add(tempLeaf);
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }

            // Each event gets an empty action array, and one event is enough to set
            // scrollThreshold to 0.
            for (EventHolder cei : channelEntries) {
                MultiActionsProvider.MultiAction[] tmpActions = new MultiActionsProvider.MultiAction[0];
                scrollThreshold = 0;

                cei.actions = tmpActions;
            }
            populateRows(channelEntries);

            // Looks for the first ended event that is not expanded; it is only logged and the scan
            // stops there.
            if (checkUpdates) {
                Date now = new Date();
                for (EventHolder cei : channelEntries) {
                    if (cei.endTime != null && !cei.expanded && cei.endTime.getTime() < now.getTime()) {
                        AppUtils.log("Needs update " + cei.summary, false, false, false);
                        break;
                    }
                }
            }

            leftCount = 0;
            rightCount = 0;

        } catch (Exception e) {
            AppUtils.logException("Exception in prepareRow", e);
        }
    }

    /**
     * Ignores a null position or a missing rows fragment; the false argument selects without a
     * smooth scroll.
     */
    public void setRowPosition(Integer pos) {
        RowsFragment fragment = getRowsFragment();
        if (pos != null && fragment != null) {
            fragment.setSelectedPosition(pos, false);
        }
    }

}
