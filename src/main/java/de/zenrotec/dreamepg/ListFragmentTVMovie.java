/*
 * Builds a Leanback browse screen of recorded movies from static sort and location settings and a
 * movie database query. onActivityCreated does the work in one pass: it adds three fixed rows
 * (content type, sort choices, storage locations), then walks the query cursor and opens a new
 * card row each time the grouping key changes. The static sortMode, ascending and locationPath
 * fields are shared by every instance, and this class reads them only while building rows, so a
 * change shows up the next time the rows are built. The overridden setAdapter, setSelectedPosition
 * and onCreateView keep the selected row index inside the adapter and drop exceptions from the
 * base class.
 */
package de.zenrotec.dreamepg;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;

import app.AppUtils;
import app.StringUtils;
import app.connection.AppPreferences;
import app.connection.MovieListClickListener;
import app.connection.NoOpItemSelectedListener;
import app.connection.TilePresenterSelector;
import app.epg.IconItem;
import app.epg.NimInfo;
import app.epg.PathHelper;
import app.epg.RangeSpec;
import app.epg.rows.ArrayRowAdapter;
import app.epg.rows.RowCursorMapper;
import app.format.Database;
import de.zenrotec.dreamepg.leanback.CardPresenter;
import de.zenrotec.dreamepg.leanback.EpgCardPresenter;
import de.zenrotec.dreamepg.leanback.EpgCardPresenter2;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * TV list implementation for movies
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ListFragmentTVMovie extends BrowseFragment implements PropertyChangeListener {

    public static RangeSpec sortState = null;

    /**
     * Folder whose recordings are listed. Null or empty lists all locations and puts the profile
     * label on the "all" tile. A trailing slash is cut off before the query.
     */
    public static String locationPath = null;

    /**
     * Grouping and query order: 0 groups by the first letter of the title, 1 by the weekday of the
     * recording time, 2 by channel name. The tile of the active mode also shows the profile label
     * and the direction.
     */
    public static int sortMode = 0;
    /**
     * When false, the query sort code is raised by one and the active tile reads descending.
     */
    public static boolean ascending = true;

    /**
     * Top-level rows: indices 0 to 2 hold the fixed content type, sort and location rows, and
     * recording rows follow from index 3.
     */
    public ArrayObjectAdapter rowsAdapter;

    // Das Display, um Metriken (app.transform.B. Größe, Auflösung) zu erhalten
    public DisplayMetrics displayMetrics;

    /**
     * Number of recording cards added in the last build; it decides whether the selection starts
     * on the first recording row.
     */
    public int itemCount = 0;

    static {
        new Locale("de");
    }

    public ListFragmentTVMovie() {
        new Handler();
        new ArrayList<>();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The registration is undone in onDestroy, so the two calls must stay paired.
        AppUtils.getInstance(getActivity()).addListener(this);
        try {
            // If building either listener throws, the exception is ignored and setup continues
            // without it.
            setOnItemViewClickedListener(new MovieListClickListener(this));
            setOnItemViewSelectedListener(new NoOpItemSelectedListener());
        } catch (Exception e) {
        }
        BackgroundManager.getInstance(getActivity()).attach(getActivity().getWindow());

        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.default_background);

        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        setTitle(getString(R.string.tab_recordings));
        setHeadersState(HEADERS_DISABLED);
        setHeadersTransitionOnBackEnabled(true);

        // set fastLane (or headers) background color
        setBrandColor(getResources().getColor(R.color.app_primary));
        // set search icon color
        setSearchAffordanceColor(getResources().getColor(R.color.search_opaque));
        AppUtils.log("loadRows()", false, false, false);
        int load = 0;
        // load hands out the header ids of the three fixed rows: 0, 1 and 2.
        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        HeaderItem cHeader = new HeaderItem(load++, getString(R.string.content_type));
        cHeader.setContentDescription("Genre");
        ArrayRowAdapter cardRowAdapter = new ArrayRowAdapter(new EpgCardPresenter2(getActivity(), true), getActivity());
        rowsAdapter.add(new ListRow(cHeader, cardRowAdapter));


        HeaderItem gridHeader = new HeaderItem(load++, getString(R.string.menu_sort));
        gridHeader.setContentDescription("Sort");

        CardPresenter mGridPresenter = new CardPresenter(300, 300, getActivity());
        ArrayObjectAdapter gridRowAdapter = new ArrayObjectAdapter(mGridPresenter);


        // The direction text appears only on the tile of the active sort mode; the other tiles get
        // an empty description.
        String upDown = getString(R.string.ascendig);
        if (!ascending)
            upDown = getString(R.string.descending);

        if (sortMode == 0)
            gridRowAdapter.add(new IconItem(getString(R.string.menu_sort_alpha) + " " + MainFragmentTV.activeProfileLabel , "", upDown, getActivity().getResources().getDrawable(R.drawable.ic_sort_by_alpha_large), "SORT_ALPHA"));
        else
            gridRowAdapter.add(new IconItem(getString(R.string.menu_sort_alpha), "", "", getActivity().getResources().getDrawable(R.drawable.ic_sort_by_alpha_large), "SORT_ALPHA"));


        if (sortMode == 1)
            gridRowAdapter.add(new IconItem(getString(R.string.menu_sort_date)  + " " + MainFragmentTV.activeProfileLabel, "", upDown, getActivity().getResources().getDrawable(R.drawable.ic_date_range_large), "SORT_DATE"));
        else
            gridRowAdapter.add(new IconItem(getString(R.string.menu_sort_date),  "", "", getActivity().getResources().getDrawable(R.drawable.ic_date_range_large), "SORT_DATE"));


        if (sortMode == 2)
            gridRowAdapter.add(new IconItem(getString(R.string.menu_sort_channel)  + " " + MainFragmentTV.activeProfileLabel, "", upDown, getActivity().getResources().getDrawable(R.drawable.stars_large_48dp), "SORT_CHANNEL"));
        else
            gridRowAdapter.add(new IconItem(getString(R.string.menu_sort_channel), "", "",getActivity().getResources().getDrawable( R.drawable.stars_large_48dp), "SORT_CHANNEL"));

        rowsAdapter.add(new ListRow(gridHeader, gridRowAdapter));

        HeaderItem locationHeader = new HeaderItem(load++, getString(R.string.menu_locations));
        locationHeader.setContentDescription("Locations");
        CardPresenter mGridPresenter2 = new CardPresenter(350, 450, getActivity());
        ArrayObjectAdapter gridRowAdapter2 = new ArrayObjectAdapter(mGridPresenter2);

        PathHelper pathHelper = AppUtils.getInstance(getActivity()).getMovieLocations(null, true, false);
        String loc = "";

        // With no location chosen, the "all" tile is the one marked with the profile label.
        if (locationPath == null || locationPath.length() == 0)
            loc = MainFragmentTV.activeProfileLabel;

        gridRowAdapter2.add(new NimInfo(getString(R.string.menu_locations_all), loc, null, getActivity().getResources().getDrawable(R.drawable.movie_large2)));

        if (pathHelper != null) {
            ArrayList<String> foldersCounted = new ArrayList<String>();
            // Known parent folders start with the movie root in trailing-slash form, so subfolders
            // directly under the root can count as nested.
            foldersCounted.add(PathHelper.withSlash(AppUtils.getInstance(getActivity()).getMovieRoot(true), true));

            for (String l : pathHelper.paths) {
                String title = l;
                // Empty paths and the movie root itself get the default location title. Every
                // other path is recorded as a possible parent for the paths after it.
                if (l.length() != 0 && !PathHelper.isSameFolder(AppUtils.getInstance(getActivity()).getMovieRoot(false), l)) {
                    foldersCounted.add(PathHelper.withSlash(l, true));
                    // Nested folders get an indented description
                    String nestingPathKey = PathHelper.withSlash(l, false);
                    String findKey = null;
                    if (nestingPathKey != null && nestingPathKey.contains("/"))
                        findKey = nestingPathKey.substring(0, nestingPathKey.lastIndexOf("/") + 1);
                    if (findKey != null && foldersCounted.contains(findKey)) {
                        String nestingPath = PathHelper.withSlash(l, false);
                        String key = PathHelper.stripPrefix(PathHelper.withSlash(
                                nestingPath, true),
                                PathHelper.withSlash(AppUtils.getInstance(getActivity()).getMovieRoot(true), true), findKey);
                        // The label is indented by one space per segment left after stripPrefix,
                        // so deeper folders shift further right, and only the last path segment is
                        // shown.
                        String[] keys = key.split("/");
                        int folders = keys.length;
                        String space = "";
                        for (int i = 0; i < folders; i++)
                            space = StringUtils.concat(space, " ");
                        title = StringUtils.newBuilder(space, " ").append(nestingPath.substring(nestingPath.lastIndexOf("/") + 1)).toString();
                    } else {
                        title = PathHelper.withSlash(l, false);
                    }

                } else
                    title = getString(R.string.location_default);

                loc = "";
                // An exact string match against locationPath marks the currently chosen location.
                if (l.equals(locationPath)) {
                    loc = getString(R.string.profile_active);
                } else
                    locationHeader.setContentDescription("Location");

                // Remove hdd/movie denomination
                String s = title.replace("/media/hdd/movie/", "");
                s = s.replace("/hdd/movie/", "");
                s = s.trim();
                // If stripping leaves nothing, the title from before the stripping is kept.
                if (s.length() != 0)
                    title = s;

                gridRowAdapter2.add(new NimInfo(title, loc, l, getActivity().getResources().getDrawable(
                        R.drawable.movie_large2)));
            }
        }
        rowsAdapter.add(new ListRow(locationHeader, gridRowAdapter2));

        // Recording rows
        ArrayObjectAdapter adapterListItem = null;

        EpgCardPresenter cardPresenter = new EpgCardPresenter(getActivity(), 450, 450, true);

        // Sort code passed to queryMovies: alphabetical 0, date 2, channel 6, plus 1 when
        // descending. For example, date descending gives 3.
        int sort = 0;
        // Sort modi
        switch (sortMode) {
            case 0:
                sort += 0;
                break;

            case 1:
                sort += 2;
                break;

            case 2:
                sort += 6;
                break;
        }
        if (!ascending)
            sort += 1;

        if (locationPath != null && locationPath.endsWith("/"))
            locationPath = locationPath.substring(0, locationPath.length() - 1);

        itemCount = 0;

        String letterBefore = null;

        String lastLetter = null;
        if (sortState != null) {
            int minValue = sortState.minValue;
        }


        Cursor cursor = AppUtils.getInstance(getActivity()).database.queryMovies(locationPath, sort, AppPreferences.init(getActivity()).getProfileIdIfOther(),
                true, false, null);
        try {

            final int columnTitle = cursor.getColumnIndexOrThrow("titlesort");
            final int columnChannel = cursor.getColumnIndexOrThrow("servicename");
            final int columnDate = cursor.getColumnIndexOrThrow("time");

            cursor.moveToFirst();
            // Header ids for recording rows continue after the three fixed rows.
            int crow = 3;
            while (!cursor.isAfterLast()) {
                String title = cursor.getString(columnTitle);

                String byWhat = title;

                if (sortMode == 1) {
                    String day = "";
                    // The timestamp string is parsed with the database timestamp format and
                    // reduced to a weekday name. A missing time groups under the unknown label.
                    String dateStr = cursor.getString(columnDate);

                    if (dateStr != null && dateStr.length() > 0) {
                        Date d = Database.getTimeStampFormat().parse(dateStr);
                        String dateString = Database.getDayOfWeekFormat().format(d);
                        day = dateString;
                    } else
                        day = getString(R.string.unknown);
                    byWhat = day;
                } else if (sortMode == 2) {
                    byWhat = cursor.getString(columnChannel);
                }

                // Rows with no title, with the marker titles LIST# or REFRESH#, or with no
                // grouping key produce no card.
                if (title != null && !title.equals("LIST#") && !title.equals("REFRESH#") && byWhat != null) {
                    if (sortMode == 0) {
                        // A new letter row starts when the key no longer begins with the previous
                        // letter, and the match is case sensitive. For example, Alien, Avatar and
                        // Brazil give row A with two cards and row B with one. An empty title
                        // opens a row with an empty header.
                        if (letterBefore == null || (letterBefore.length() == 0 ? byWhat.length() != 0 : !byWhat.startsWith(letterBefore))) {
                            letterBefore = byWhat.length() == 0 ? "" : byWhat.substring(0, 1);

                            HeaderItem bookRecordingHeader = new HeaderItem(crow++, letterBefore);
                            bookRecordingHeader.setContentDescription("Movie");
                            adapterListItem = new ArrayObjectAdapter(cardPresenter);

                            rowsAdapter.add(new ListRow(bookRecordingHeader, adapterListItem));
                        }
                    } else {
                        // The other modes start a row whenever the key differs from the previous
                        // card's key, so equal keys share a row only when the cursor returns them
                        // next to each other.
                        if (lastLetter == null || !(byWhat.equals(lastLetter))) {
                            lastLetter = byWhat;
                            HeaderItem bookRecordingHeader = new HeaderItem(crow++, lastLetter);
                            bookRecordingHeader.setContentDescription("Movie");
                            adapterListItem = new ArrayObjectAdapter(cardPresenter);
                            rowsAdapter.add(new ListRow(bookRecordingHeader, adapterListItem));
                        }
                    }

                    // adapterListItem is set at this point because the first accepted cursor row
                    // opens a row in either branch above.
                    adapterListItem.add(RowCursorMapper.recordingFromCursor(cursor));

                    itemCount++;
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            // A failure stops the walk, and the rows added so far are still shown.
            AppUtils.logException("Exception", e);

        } finally {
            cursor.close();
        }

        setAdapter(rowsAdapter);

        setHeaderPresenterSelector(new TilePresenterSelector(1));


        // Index 3 is the first recording row. With no cards, the selection goes to the content
        // type row.
        if (getAdapter().size() > 3 && itemCount > 0)
            setSelectedPosition(3);
        else
            setSelectedPosition(0);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        try {
            // A selected index left over from a larger adapter is reset to 0 before the base view
            // is built; if anything throws, no view is returned.
            if (getAdapter() != null
                    && getSelectedPosition() >= getAdapter().size()) {
                AppUtils.log("PREVENT CRASH onCreateView", false, false, false);
                setSelectedPosition(0);
            }
            return super.onCreateView(inflater, container, savedInstanceState);
        } catch (Exception e) {
            return null;
        }

    }

    @Override
    public final void onDestroy() {
        // Unregisters from the AppUtils instance it registered with in onActivityCreated.
        AppUtils.getInstance(getActivity()).removeListener(this);
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();

        AppUtils.log("onResume()", false, false, false);

    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {

    }

    @Override
    public final void setAdapter(ObjectAdapter adapter) {
        try {
            // The selection is checked against the new adapter before it is installed, and
            // exceptions from the base class are dropped.
            if (adapter != null
                    && getSelectedPosition() >= adapter.size()) {
                AppUtils.log("PREVENT CRASH setAdapter", false, false, false);
                setSelectedPosition(0);
            }
            super.setAdapter(adapter);
        } catch (Exception e) {

        }
    }

    @Override
    public final void setSelectedPosition(int position) {
        try {
            // Exceptions thrown by the base class are dropped, so callers can set any index
            // without guarding.
            super.setSelectedPosition(position);
        } catch (Exception e) {

        }
    }

}
