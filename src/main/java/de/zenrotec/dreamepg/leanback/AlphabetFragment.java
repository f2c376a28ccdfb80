/*
 * Shows a list of first letters as playback-style rows and returns to the movie list with the
 * chosen letter. onCreate takes the letters from the items field, which must be assigned before
 * the fragment is created, or falls back to a fixed A–Z, 0–9 set. It places them after one
 * placeholder header row. A click on a letter stores it in ChannelListFragment2.jumpLetter and
 * asks FragmentNavigator for the movie list. Back-type keys, intercepted from the grid after
 * onResume, return to the movie list too.
 */
package de.zenrotec.dreamepg.leanback;

import android.os.Bundle;
import android.view.InputEvent;
import android.view.KeyEvent;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import app.connection.FragmentNavigator;
import app.epg.ChannelActions;
import app.player.PlayerActivity;

import display.DisplayHelper;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class AlphabetFragment extends PlaybackControlsFragment implements BaseOnItemViewClickedListener {
    public int requestCode;
    /**
     * Raw list whose elements are cast to ChannelActions; any other element type fails with a
     * ClassCastException in onCreate.
     */
    public List items;
    public static AlphabetFragment instance = null;
    /**
     * Both interceptors are bound to this fragment and are installed on the grid in onResume.
     */
    public final TouchInterceptor2 touchInterceptor = new TouchInterceptor2(this);
    public final PrimaryKeyInterceptor keyInterceptor = new PrimaryKeyInterceptor(this);
    public ArrayObjectAdapter rowsAdapter;

    @Override
    public final void onCreate(Bundle savedinstance) {
        super.onCreate(savedinstance);
        ArrayList list = new ArrayList();

        if (items != null) {
            for (final Object item : items) {
                // Each distinct uppercase first character of a non-empty title becomes one letter;
                // null or empty titles add nothing.
                String label = ((ChannelActions) item).getDisplayTitle();

                if (label != null) {

                    if (label.length() >= 1) {
                        String first = String.valueOf(label.charAt(0)).toUpperCase();
                        if (!list.contains(first))
                            list.add(first);
                    }
                }

                // The sort runs after every item, so the list is in natural String order once the
                // loop ends; e.g. titles "zdf", "Arte", "arte", "3sat" give "3", "A", "Z". An
                // empty items list yields no letters, leaving only the placeholder row.
                Collections.sort(list);
            }

        } else {
            // Used only when items is null; letters come before digits and are not sorted.
            String[] firstLetters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
            list = new ArrayList(Arrays.asList(firstLetters));
        }

        ClassPresenterSelector classSelector = new ClassPresenterSelector();
        TypedPresenterSelector letterSelector = new TypedPresenterSelector(2);
        letterSelector.presenter = new MediaItemTextPresenter(DisplayHelper.getInstance().getRowHeight(getHostActivity(), false));
        // ClassPresenterSelector's add methods return the same selector, so rowSelector routes
        // String items to letterSelector and PlaceholderRow to EmptyHeaderPresenterTV.
        classSelector = classSelector.addClassPresenterSelector(String.class, letterSelector);
        getHostActivity().getString(R.string.letter);
        ClassPresenterSelector rowSelector = classSelector.addClassPresenter(PlaceholderRow.class, new EmptyHeaderPresenterTV());
        this.rowsAdapter = new ArrayObjectAdapter(rowSelector);
        // The placeholder goes in first, so letters start at adapter position 1.
        this.rowsAdapter.add(new PlaceholderRow());
        this.rowsAdapter.addAll(this.rowsAdapter.size(), list);

        this.setAdapter(this.rowsAdapter);
        this.setOnItemViewClickedListener(this);
    }

    @Override
    public final void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
        // Only String rows carry a letter, and the letter is kept in the static
        // ChannelListFragment2.jumpLetter before navigating.
        if (row instanceof String) {
            ChannelListFragment2.jumpLetter = (String) row;
            FragmentNavigator.getInstance().showMovieList(getHostActivity(), requestCode);
        } else if (item == null) {
            FragmentNavigator.getInstance().removeLetterList(getHostActivity());
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Set on every resume; the grid calls these listeners before it handles its own key and
        // touch events.
        this.getRowsFragment().getVerticalGridView().setOnTouchInterceptListener(this.touchInterceptor);
        this.getRowsFragment().getVerticalGridView().setOnKeyInterceptListener(this.keyInterceptor);
    }

    public final boolean handleInputEvent(InputEvent event) {
        // Non-key events, such as touches passed in by the touch interceptor, keep keyCode 0 and
        // match no case of the switch; the method returns false for them.
        int keyCode = 0;

        if (event instanceof KeyEvent) {
            keyCode = ((KeyEvent) event).getKeyCode();
        }

        boolean handled = false;

        // Select keys only call resetAutoHide and are left for the grid to handle.
        if (PlayerActivity.isSelectKey(keyCode)) {
            this.resetAutoHide();
        } else {
            switch (keyCode) {
                // These are the only consumed keys. The action is not checked, so every delivered
                // event for them calls showMovieList and returns true, which keeps the grid from
                // handling it.
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_BUTTON_B:
                case KeyEvent.KEYCODE_ESCAPE:
                    FragmentNavigator.getInstance().showMovieList(this.getHostActivity(), this.requestCode);
                    handled = true;
                    break;

                // The remaining listed keys only call resetAutoHide and return false, so the grid
                // still handles them as usual.
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BUTTON_SELECT:
                    this.resetAutoHide();
                    break;

                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                case KeyEvent.KEYCODE_BUTTON_A:
                    this.resetAutoHide();
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    this.resetAutoHide();
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    this.resetAutoHide();
                    break;

                default:
            }
        }

        return handled;
    }
}
