/*
 * Lists the stored locations as a single leanback row list under a locations header and opens the
 * movie list filtered to the chosen path. onCreate builds the adapter once from the paths loaded
 * through AppUtils. A click sets ChannelListFragment2.searchFilter before switching screens.
 * handleInput, reached through the interceptors installed in onResume, keeps the auto-hide timer
 * alive and turns back-type keys into a return to the movie list.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.KeyEvent;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import app.AppUtils;
import app.connection.FragmentNavigator;
import display.DisplayHelper;
import app.epg.PathHelper;
import app.player.PlayerActivity;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;

public final class LocationListFragment extends PlaybackControlsFragment implements BaseOnItemViewClickedListener {
    public static LocationListFragment instance;
    public ArrayObjectAdapter rowAdapter;
    /**
     * Container view id passed to FragmentNavigator when opening the movie list.
     */
    public int selectedIndex;
    /**
     * Both are constructed with this fragment and installed on the rows grid at every resume.
     */
    public final TouchInterceptAdapter touchListener = new TouchInterceptAdapter(this);
    public final LocationKeyListener keyListener = new LocationKeyListener(this);

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A null result leaves only the header row; otherwise each path string becomes one row
        // after it.
        PathHelper loadPaths = AppUtils.getInstance(getHostActivity()).loadPaths(null, true, false);
        ArrayList list = loadPaths != null ? loadPaths.paths : new ArrayList();
        ClassPresenterSelector classPresenterSelector = new ClassPresenterSelector();
        // String rows are drawn by TextItemPresenter at the standard card width.
        TypedPresenterSelector typedPresenterSelector = new TypedPresenterSelector(3);
        getHostActivity();
        getHostActivity();
        DisplayHelper.getInstance();
        Activity activity2 = getHostActivity();
        typedPresenterSelector.presenter = new TextItemPresenter(DisplayHelper.getCardWidth(activity2, false));
        ClassPresenterSelector addClassPresenterSelector = classPresenterSelector.addClassPresenterSelector(String.class, typedPresenterSelector);
        ClassPresenterSelector addClassPresenter = addClassPresenterSelector.addClassPresenter(PlainRow2.class, new TitledHeaderPresenter(getHostActivity().getString(R.string.locations)));
        this.rowAdapter = new ArrayObjectAdapter(addClassPresenter);
        this.rowAdapter.add(new PlainRow2());
        ArrayObjectAdapter arrayObjectAdapter = this.rowAdapter;
        arrayObjectAdapter.addAll(arrayObjectAdapter.size(), list);
        setAdapter(this.rowAdapter);
        setOnItemViewClickedListener(this);
    }

    @Override
    public final void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
        // Path rows: the filter is the path minus one trailing slash, e.g. /media/hdd/movie/
        // becomes /media/hdd/movie, then the movie list is shown in the same container.
        if (row instanceof String) {
            ChannelListFragment2.searchFilter = (String) row;
            if (((String) row).endsWith("/")) {
                String str = ChannelListFragment2.searchFilter;
                ChannelListFragment2.searchFilter = str.substring(0, str.length() - 1);
            }
            FragmentNavigator.getInstance().showMovieList(getHostActivity(), this.selectedIndex);
        } else if (item == null) {
            FragmentNavigator.getInstance().removeLocationList(getHostActivity());
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        getRowsFragment().getVerticalGridView().setOnTouchInterceptListener(this.touchListener);
        getRowsFragment().getVerticalGridView().setOnKeyInterceptListener(this.keyListener);
    }

    /**
     * Select, enter and directional keys only reset auto-hide and return false, so the grid still
     * handles them; unlisted keys return false without resetting.
     */
    public final boolean handleInput(InputEvent inputEvent) {
        int keyCode = (inputEvent instanceof KeyEvent ? ((KeyEvent) inputEvent).getKeyCode() : 0);
        if (PlayerActivity.isSelectKey(keyCode)) {
            resetAutoHide();
            return false;
        } else if (keyCode != KeyEvent.KEYCODE_BACK) {
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT) {
                resetAutoHide();
                return false;
            } else if (keyCode != KeyEvent.KEYCODE_ESCAPE) {
                if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                    resetAutoHide();
                    return false;
                } else if (keyCode != KeyEvent.KEYCODE_BUTTON_B) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            resetAutoHide();
                            return false;
                        default:
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_UP:
                                case KeyEvent.KEYCODE_DPAD_DOWN:
                                case KeyEvent.KEYCODE_DPAD_CENTER:
                                    break;
                                default:
                                    return false;
                            }
                    }
                    resetAutoHide();
                    return false;
                }
            }
        }
        // Back, escape and B reach here: they return to the movie list and are consumed.
        FragmentNavigator.getInstance().showMovieList(getHostActivity(), this.selectedIndex);
        return true;
    }
}
