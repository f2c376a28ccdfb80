/*
 * Shows the bouquets from the database as a list of names under a header row, leaving out bouquets
 * that are password protected and not unlocked. Clicking a name either stores it as the selected
 * bouquet and closes the list, or opens the channel list for that bouquet. In the second case the
 * listType and flag fields are passed on unchanged, so callers must set them before the user
 * clicks. Key handling runs through the interceptors attached in onResume: back keys clear the
 * selection and return to the channel list, left and right jump ten rows, and navigation keys
 * restart the auto-hide timer.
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
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;
import java.util.List;

public final class MainBouquetsFragment extends PlaybackControlsFragment implements BaseOnItemViewClickedListener
{
	public final FragmentTouchInterceptor touchInterceptor = new FragmentTouchInterceptor(this);
	
	public final FragmentKeyInterceptor keyInterceptor = new FragmentKeyInterceptor(this);

	public static MainBouquetsFragment instance;

	/**
	 * These settings are not used when the list is built. They are passed to FragmentNavigator on
	 * a click or a back key, and selectBouquetOnly picks which click path runs.
	 */
	public int listType;
	public boolean useFullList;
	public boolean altSort;
	public boolean selectBouquetOnly;
	public boolean showHidden;
	public boolean showEmpty;
	public ArrayObjectAdapter rowsAdapter;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final ArrayList<String> bouquets = new ArrayList<>();
		final List<app.epg.Bouquet> b = (List<app.epg.Bouquet>) app.AppUtils.getDatabase(getHostActivity()).getBouquets();
		for (final app.epg.Bouquet bouquet : b)
		{
			// The filter applies only when check_password_protection is true. A bouquet is skipped
			// if its id is in the set read for protected_bqs but not in the set for unlocked_bqs.
			// The preferences are read again for each bouquet.
			if (app.connection.AppPreferences.init(getHostActivity()).getBoolean2("check_password_protection", false))
				if (androidx.mediarouter.media.c_2.copyStringSet(app.connection.AppPreferences.init(getHostActivity()), "protected_bqs")
						.contains(bouquet.bouquetId)
						&& !androidx.mediarouter.media.c_2.copyStringSet(app.connection.AppPreferences.init(getHostActivity()), "unlocked_bqs")
								.contains(bouquet.bouquetId))
					continue;
			// Only names are kept, so a click later identifies the bouquet by its name.
			bouquets.add(bouquet.bouquetName);
		}

		final ClassPresenterSelector classPresenterSelector = new ClassPresenterSelector();

		// Plain String items are drawn by a StringItemPresenter chosen through a
		// TypedPresenterSelector, and the BouquetsRow by a header presenter labelled with the
		// bouquets string.
		final TypedPresenterSelector textlPresenterSelector = new TypedPresenterSelector(0);
		textlPresenterSelector.presenter = new StringItemPresenter(
				display.DisplayHelper.getInstance().getThemeId(getHostActivity(), false));

		classPresenterSelector.addClassPresenterSelector(String.class, textlPresenterSelector);
		classPresenterSelector.addClassPresenter(BouquetsRow.class, new TextHeaderPresenter(getHostActivity().getString(R.string.bouquets)));
		rowsAdapter = new ArrayObjectAdapter(classPresenterSelector);
		// The header row takes position 0, so the names start at position 1. The left key relies
		// on this when it clamps.
		rowsAdapter.add(new BouquetsRow());
		rowsAdapter.addAll(rowsAdapter.size(), bouquets);

		setAdapter(rowsAdapter);
		setOnItemViewClickedListener(this);
	
	}

	@Override
	public void onItemClicked(final Presenter.ViewHolder itemViewHolder, final Object item,
			final RowPresenter.ViewHolder rowViewHolder,
			final Object row)
	{
		// Only String rows are handled as bouquets here. Other clicks close the list only if the
		// item is null.
		if (row instanceof String)
		{
			String bouquetName = (String) row;
			// The text after the first ": " is kept. For "TV: Movies", pos is 2, substring(3)
			// gives " Movies", and trim gives "Movies". A name without ": " is passed as it is.
			int pos = bouquetName.indexOf(": ");
			if (bouquetName.contains(": "))
				bouquetName = bouquetName.substring(pos + 1).trim();

			if (selectBouquetOnly)
			{
				app.AppUtils.getDatabase(getHostActivity()).setSelectedBouquet(bouquetName, "BOUQUET_SELECTED");
				FragmentNavigator.getInstance().removeBouquetList(getHostActivity());
			}
			else
			{
				FragmentNavigator.getInstance().showChannelListByName(getHostActivity(), listType, bouquetName,
						useFullList,
						altSort, showHidden, showEmpty);
			}
		}
		else if (item == null)
		{
			FragmentNavigator.getInstance().removeBouquetList(getHostActivity());
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Interceptors are attached on every resume. This assumes the rows fragment and its grid
		// already exist at that point.
		getRowsFragment().getVerticalGridView().setOnTouchInterceptListener(touchInterceptor);
		getRowsFragment().getVerticalGridView().setOnKeyInterceptListener(keyInterceptor);
	}

	/**
	 * Returns true only for the back keys, so only those are consumed. Every other key passes
	 * through to the grid. Non-key input leaves keyCode at 0.
	 */
	public boolean handleKeyEvent(final InputEvent event)
	{
		boolean ok = false;
		int keyCode = 0;
		if (event instanceof KeyEvent)
			keyCode = ((KeyEvent) event).getKeyCode();

		if (app.player.PlayerActivity.isSelectKey(keyCode))
		{
			resetAutoHide();
		}
		else
			switch (keyCode)
			{
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_ESCAPE:
			case KeyEvent.KEYCODE_BUTTON_B:
				// The selection is cleared before the channel list reopens at the current service
				// and channel, so the list is no longer limited to a bouquet.
				app.AppUtils.getDatabase(getHostActivity()).setSelectedBouquet(null, "BOUQUET_SELECTED");
				FragmentNavigator.getInstance().showChannelList(getHostActivity(), listType, false,
						TVVideoActivity.currentServiceRef, useFullList, altSort,
						false, false, TVVideoActivity.currentChannel);
				ok = true;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				resetAutoHide();
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_BUTTON_SELECT:
			case KeyEvent.KEYCODE_NUMPAD_ENTER:
			case KeyEvent.KEYCODE_BUTTON_A:
				resetAutoHide();
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// Right moves the selection ten rows down from the current position.
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && getRowsFragment() != null)
				{
					getRowsFragment().setSelectedPosition(getRowsFragment().getSelectedPosition() + 10);
				}
				else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && getRowsFragment() != null)
				{
					// Left moves ten rows up but never above 1. For example, from 7 the result is
					// -3, clamped to 1. This keeps the selection on the first bouquet instead of
					// the header row.
					int index = getRowsFragment().getSelectedPosition() - 10;

					if (index < 1)
						index = 1;

					getRowsFragment().setSelectedPosition(index);
					if (getView() != null)
						getView().requestFocus();
				}
				resetAutoHide();
				break;
			default:
				break;
			}

		return ok;
	}
}
