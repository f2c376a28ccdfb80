/*
 * Base class for preference screens that routes content views, menus and titles through an
 * AppCompatDelegate and forwards each lifecycle step to it next to the framework call. Headers are
 * loaded from R.xml.pref_headers into a static list. setListAdapter wraps that list in a
 * HeaderAdapter. A static index records the last clicked header. The delegate is created lazily,
 * so any method may be the first to use it.
 */
package app.connection;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import androidx.appcompat.app.AppCompatDelegate;

import app.AppUtils;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class HeaderPreferenceActivity extends PreferenceActivity {

	/**
	 * Raw, static list holding the last headers built by onBuildHeaders. It is shared by every
	 * instance of every subclass.
	 */
	public static List headers;

	/**
	 * Static, so it survives activity recreation; onCreate resets it only on a fresh start.
	 */
	public static int selectedHeader;

	public AppCompatDelegate delegate;

	@Override
	public final void addContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().addContentView(view, params);
	}

	/**
	 * @return {@link AppCompatDelegate} being used by this Activity.
	 */
	public final AppCompatDelegate getDelegate() {
		// Lazy creation lets overrides call getDelegate before onCreate without hitting null.
		if (delegate == null)
			delegate = AppCompatDelegate.create(this, null);
		return delegate;
	}

	@Override
	public final MenuInflater getMenuInflater() {
		return getDelegate().getMenuInflater();
	}

	@Override
	public final void invalidateOptionsMenu() {
		getDelegate().invalidateOptionsMenu();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Loads headers from XML into the framework's list, keeps that list for setListAdapter, then
	 * recolors the title view if one exists.
	 */
	@Override
	public void onBuildHeaders(List<Header> target) {
		// Set headers
		loadHeadersFromResource(R.xml.pref_headers, target);

		// Storing the list lets setListAdapter skip rebuilding whenever headers is already set.
		headers = target;

		View titleView = findViewById(android.R.id.title);
		if (titleView == null) {
			return;
		}

		// Writes the title view's private mTextColor field by reflection. Any failure, such as the
		// field not existing on that view class, is ignored and the default color stays.
		try {
			Field mTextColor;
			mTextColor = titleView.getClass().getDeclaredField("mTextColor");
			mTextColor.setAccessible(true);
			mTextColor.setInt(titleView, AppUtils.getSettings(this).getColor(R.attr.color_text_title));
		} catch (Exception e) {
		}
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getDelegate().onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The view factory and the delegate's onCreate come before super.onCreate, as AppCompat
		// requires, so inflated views are created through the delegate.
		getDelegate().installViewFactory();
		getDelegate().onCreate(savedInstanceState);

		// A restored activity keeps the static selection; only a fresh start goes back to the
		// first header.
		if (savedInstanceState == null) {
			selectedHeader = 0;
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getDelegate().onDestroy();
	}

	@Override
	public final void onHeaderClick(Header header, int position) {
		super.onHeaderClick(header, position);
		selectedHeader = position;
		// Rebuilds the headers after the selected index changes.
		invalidateHeaders();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		getDelegate().onPostCreate(savedInstanceState);
	}

	@Override
	public final void onPostResume() {
		super.onPostResume();
		getDelegate().onPostResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		getDelegate().onStop();
	}

	@Override
	public final void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		getDelegate().setTitle(title);
	}

	@Override
	public final void setContentView(int layoutResID) {
		getDelegate().setContentView(layoutResID);
	}

	/**
	 * The adapter passed in is ignored. A HeaderAdapter over the stored headers is set instead,
	 * using the current multi-pane mode.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public final void setListAdapter(ListAdapter adapter) {
		// Create the adapter that will return a fragment for each section

		try {
			// With no stored list, a build is attempted. If headers is still null afterwards, an
			// empty list is used, so HeaderAdapter never receives null.
			if (headers == null) {
				onBuildHeaders(headers);
				if (headers == null)
					headers = new ArrayList();
			}

			super.setListAdapter(new HeaderAdapter(this, headers, onIsMultiPane()));

		} catch (Exception e) {
			// Any failure is only logged, and no adapter is set.
			AppUtils.logError("Error on setListAdapter", e);
		}
	}

	@Override
	public void setContentView(View view) {
		getDelegate().setContentView(view);
	}

	@Override
	public final void setContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().setContentView(view, params);
	}

}
