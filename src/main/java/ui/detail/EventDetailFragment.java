/*
 * Shows one program event or recorded movie in detail and keeps that view in step with app-wide
 * change notifications. updateView renders the picon, title, description, time line and cover from
 * the chosen event. It then sets up either a compact layout or a bottom sheet whose ViewPager gets
 * a fresh DetailTabFragment adapter. The event used is the instance field when set, otherwise the
 * shared static currentEvent; setEvent writes both. The fragment registers with AppUtils as a
 * listener in onCreateView and unregisters in onDestroyView, and onResume redraws, so the layout
 * must already be inflated before updateView runs.
 */
package ui.detail;

import app.AppUtils;
import app.StringUtils;
import app.WebifConnection;
import app.action.TaskManager;
import app.action.UpdateEvent;
import app.connection.AppPreferences;
import app.epg.Bouquet;
import app.epg.EventPair;
import app.epg.ProgramEvent;
import app.format.Database;
import app.search.SearchTabFragment;
import app.transfer.DialogClickListener;
import app.transfer.DreamFragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import de.zenrotec.dreamepg.tvh.tv.player.R;
import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;

import gesture.DetailGestureListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import viewpager.ViewPagerUtils;
import vpbs.ViewPagerBottomSheetBehavior;

public class EventDetailFragment extends DreamFragment implements PropertyChangeListener {

    /**
     * Static, so it is shared by every instance of this fragment. It is the fallback when the
     * instance field event is null, and setEvent overwrites it each time.
     */
    public static ProgramEvent currentEvent;
    public View view;
    public ImageView coverView;
    /**
     * Takes precedence over currentEvent in getTimerEvent and updateView. The movie-location line
     * is built only from this field, never from the static fallback.
     */
    public ProgramEvent event = null;
    /**
     * Gates cover display in updateView and the scroll listener in onViewCreated. updateView
     * clears it whenever no cover can be shown, either because the view or preference is off or
     * because no cover bitmap is found.
     */
    public boolean coverShown = false;
    public final GestureDetector gestureDetector = new GestureDetector(new DetailGestureListener(this));
    /**
     * Kept so updateView can remove the previous adapter's page listener before adding the new
     * one. Without this, each redraw would leave another stale listener attached to the same
     * ViewPager.
     */
    private ViewPager.OnPageChangeListener pageListener;

    /**
     * Inflated by onCreateView; every view lookup in updateView and propertyChange expects this
     * layout.
     */
    public int getLayoutId() {
        return R.layout.fragment_event_detail;
    }

    public final void initViews() {
        view.findViewById(R.id.layoutTitle);
        view.findViewById(R.id.layoutDetails);
        view.findViewById(R.id.layoutNav);

        AppUtils.getInstance(null);
        Point widthHeight = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(widthHeight);
    }

    @Override
    public void refresh() {
    }

    /**
     * The argument is used as a preference key, and the stored int picks the target. 0 runs a
     * trailer search, 1 a movie database search, and 2 and 3 send search intents to two other
     * apps. -2 is the default and does nothing. Every branch does nothing without an event from
     * getTimerEvent and ends by calling refresh, which is empty in this class. propertyChange
     * calls this with the SEARCH_COMPLETED value.
     */
    public final void openSearchApp(String name) {
        int app = AppPreferences.getInstance().getIntValue(-2, name);
        if (app != -2) {
            Intent intent;
            if (app == 0) {
                if (getTimerEvent() != null) {
                    // "0" means use the installed app. "1" means the desktop results page, and any
                    // other value the mobile page. forceWebSearch overrides the preference to "1".
                    String searchWithApp = AppPreferences.getInstance().getStringWithDefault("youtube_app", "0");
                    if (AppUtils.getInstance(null).forceWebSearch()) searchWithApp = "1";

                    // A blank title falls back to the service name. For example, a title of "  "
                    // trims to length 0, so the sanitized service name is used instead.
                    String title = AppUtils.sanitizeTitle(getTimerEvent().getTitle());
                    if (title == null || title.trim().length() == 0)
                        title = AppUtils.sanitizeTitle(getTimerEvent().getServiceName());

                    // If sanitizing left no title, nothing is launched, but refresh still runs.
                    if (title != null) {
                        String searchterm = DreamFragment.cleanTitleForSearch(title) + " Trailer";

                        Dialog dlgInstall;
                        AlertDialog.Builder builder;

                        if ("0".equals(searchWithApp)) {
                            try {
                                // Either of the two package checks is enough to send the SEARCH
                                // action with the query extra. The NEW_TASK flag lets it start as
                                // a separate task.
                                if (AppUtils.getInstance(null).isPackageInstalled("com.google.android.youtube") || AppUtils.getInstance(null).isPackageInstalled("com.amazon.youtube_apk")) {
                                    Intent i = new Intent("android.intent.action.SEARCH");
                                    i.setPackage("com.google.android.youtube");
                                    i.putExtra("query", searchterm);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                } else {
                                    // With neither package present, only an informational dialog
                                    // is shown. Any failure in show is swallowed, so the method
                                    // still reaches refresh.
                                    builder = new AlertDialog.Builder(getActivity(), AppUtils.getInstance(null).getDialogTheme());
                                    builder.setTitle(R.string.app_not_installed_title);
                                    builder.setMessage(R.string.app_not_installed_youtube);
                                    builder.setPositiveButton(R.string.close, null);
                                    dlgInstall = builder.create();
                                    try {
                                        dlgInstall.show();
                                    } catch (Exception f) {
                                        // ignore
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception from the app path falls back to the mobile web
                                // results page, with the search term URL-encoded.
                                try {
                                    String queryUrl = "http://m.youtube.com/results?q=";
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(queryUrl + WebifConnection.urlEncode(searchterm)));
                                    startActivity(intent);
                                } catch (Exception f) {
                                    // ignore
                                }
                            }
                        } else {
                            // Non-"0" path: "1" switches to the desktop results page, and every
                            // other value stays on the mobile page.
                            String queryUrl = "http://m.youtube.com/results?q=";
                            if ("1".equals(searchWithApp))
                                queryUrl = "http://www.youtube.com/results?q=";
                            try {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(queryUrl + WebifConnection.urlEncode(searchterm)));
                                startActivity(intent);
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                    }
                }
                refresh();
            } else if (app == 1) {
                if (getTimerEvent() != null) {
                    // Same preference scheme as the trailer search but under its own key, again
                    // overridden to "1" by forceWebSearch.
                    String searchWithApp = AppPreferences.getInstance().getStringWithDefault("imdb_app", "0");
                    if (AppUtils.getInstance(null).forceWebSearch()) searchWithApp = "1";

                    String title = AppUtils.sanitizeTitle(getTimerEvent().getTitle());
                    if (title == null || title.trim().length() == 0)
                        title = AppUtils.sanitizeTitle(getTimerEvent().getServiceName());

                    if ("0".equals(searchWithApp)) {
                        AlertDialog.Builder builder;
                        if (AppUtils.getInstance(null).isPackageInstalled("com.imdb.mobile")) {
                            try {
                                // The app URI is built from the cleaned raw event title. The
                                // fallback web search instead uses the sanitized title, which may
                                // be the service name.
                                Uri imdb = Uri.parse("imdb:///find?s=tt&q=" + DreamFragment.cleanTitleForSearch(getTimerEvent().getTitle()));
                                Intent launch = new Intent(Intent.ACTION_VIEW, imdb);
                                startActivity(launch);
                            } catch (Exception e) {
                                // If launching the app fails, the error is logged and the mobile
                                // web search (false) is used instead.
                                AppUtils.logError("IMDb", e);
                                openImdbSearch(title, false);
                            }
                        } else if (AppUtils.getInstance(null).isPackageInstalled("com.imdb.mobile.kindle")) {
                            try {
                                Uri imdb = Uri.parse("imdb:///find?s=tt&q=" + DreamFragment.cleanTitleForSearch(getTimerEvent().getTitle()));
                                Intent intent2 = new Intent(Intent.ACTION_VIEW, imdb);
                                startActivity(intent2);
                            } catch (Exception e) {
                                openImdbSearch(title, false);
                            }
                        } else {
                            // Neither package is installed: this dialog only offers Close, unlike
                            // the branches for values 2 and 3, which add a store button.
                            builder = new AlertDialog.Builder(getActivity(), AppUtils.getInstance(null).getDialogTheme());
                            builder.setTitle(R.string.app_not_installed_title);
                            builder.setMessage(R.string.app_not_installed_imdb);
                            builder.setPositiveButton(R.string.close, null);
                            Dialog dlgInstall = builder.create();
                            try {
                                dlgInstall.show();
                            } catch (Exception f) {
                                // ignore
                            }
                        }
                    } else {
                        // Web search; the second argument is true only for the "1" preference
                        // value.
                        openImdbSearch(title, "1".equals(searchWithApp));
                    }
                }
                refresh();
            } else if (app == 2) {
                if (getTimerEvent() != null) {
                    String title = AppUtils.sanitizeTitle(getTimerEvent().getTitle());
                    if (title == null || title.trim().length() == 0)
                        title = AppUtils.sanitizeTitle(getTimerEvent().getServiceName());

                    Dialog dlgInstall;
                    AlertDialog.Builder builder;
                    // Either of the two packages accepts the custom action. The cleaned title
                    // travels in the query extra under the default category.
                    if (AppUtils.getInstance(null).isPackageInstalled("com.moviematepro") || AppUtils.getInstance(null).isPackageInstalled("com.moviematelite")) {
                        Intent moviemate = new Intent("com.moviemate.action.SEARCH");
                        moviemate.addCategory(Intent.CATEGORY_DEFAULT);
                        moviemate.putExtra("query", DreamFragment.cleanTitleForSearch(title));
                        startActivity(moviemate);
                    } else {
                        builder = new AlertDialog.Builder(getActivity(), AppUtils.getInstance(null).getDialogTheme());
                        builder.setTitle(R.string.app_not_installed_title);
                        builder.setMessage(R.string.app_not_installed_moviemate);
                        builder.setPositiveButton(R.string.close, null);
                        // The neutral button hands this fragment and request code 1 to
                        // DialogClickListener. The series branch below uses code 0.
                        builder.setNeutralButton("Google Play", new DialogClickListener(EventDetailFragment.this, 1));
                        dlgInstall = builder.create();
                        try {
                            dlgInstall.show();
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
                refresh();
            } else if (app == 3) {
                if (getTimerEvent() != null) {
                    String title = AppUtils.sanitizeTitle(getTimerEvent().getTitle());
                    if (title == null || title.trim().length() == 0)
                        title = AppUtils.sanitizeTitle(getTimerEvent().getServiceName());

                    // Only one package is accepted here; otherwise the dialog offers Close plus a
                    // store button.
                    if (AppUtils.getInstance(null).isPackageInstalled("com.tgomews.seriesmate")) {
                        Intent seriesmate = new Intent("com.seriesmate.action.SEARCH");
                        seriesmate.addCategory(Intent.CATEGORY_DEFAULT);
                        seriesmate.putExtra("query", DreamFragment.cleanTitleForSearch(title));
                        startActivity(seriesmate);

                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AppUtils.getInstance(null).getDialogTheme());
                        builder.setTitle(R.string.app_not_installed_title);
                        builder.setMessage(R.string.app_not_installed_seriesmate);
                        builder.setPositiveButton(R.string.close, null);
                        builder.setNeutralButton("Google Play", new DialogClickListener(EventDetailFragment.this, 0));
                        Dialog dlgInstall = builder.create();
                        try {
                            dlgInstall.show();
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
                refresh();
            }
        }
    }

    /**
     * Rebuilds the whole screen from the current event and may be called repeatedly. onResume
     * calls it directly, and propertyChange posts it to the UI thread. The field view must be
     * non-null. When both event fields are null, only the bottom-sheet and pager part below runs,
     * with a placeholder title.
     */
    public void updateView() {
        AppUtils.log("Refresh view", false, false, false);
        ProgramEvent eventToUse = this.event;
        if (eventToUse == null) eventToUse = currentEvent;
        String info = "";
        String duration = "";
        if (eventToUse != null) {
            TextView tEventName = (TextView) view.findViewById(R.id.textViewEventTitle);
            TextView tDescription = (TextView) view.findViewById(R.id.textViewDescription);
            TextView tEventTime = (TextView) view.findViewById(R.id.textViewEventTime);
            TextView tServiceName = (TextView) view.findViewById(R.id.textViewEventService);
            ImageView logo = (ImageView) view.findViewById(R.id.imageViewPicon);

            // The picon is looked up by service reference and shown only when a bitmap exists and
            // the check_usepicons preference is on (default true); otherwise the logo is removed
            // from layout.
            Bitmap bm = AppUtils.getInstance(null).getPicon(eventToUse.getServiceRef(), true, false);
            if (bm != null && AppPreferences.getInstance().getBoolean2("check_usepicons", true)) {
                logo.setVisibility(View.VISIBLE);
                // Recoloring runs only when it is not skipped, not globally disabled, and the
                // use_receiver preference is on.
                if (!AppUtils.skipPiconRecolor() && !AppUtils.piconRecolorDisabled
                        && AppPreferences.init(AppUtils.getInstance(null).getPreferenceContext(false)).getBoolean2("use_receiver", false)) {
                    AppUtils.getInstance(null).updateReceiverInfo();
                    // Turn black and the two dark background colours of the picon into white
                    int[] allpixels = new int[bm.getHeight() * bm.getWidth()];
                    bm.getPixels(allpixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
                    for (int i = 0; i < allpixels.length; i++) {
                        int sR = Color.red(allpixels[i]);
                        int sG = Color.green(allpixels[i]);
                        int sB = Color.blue(allpixels[i]);
                        // This full ARGB compare matches only opaque black. The two checks below
                        // compare only RGB channels, so a pixel with those channels turns opaque
                        // white whatever its alpha.
                        if (allpixels[i] == Color.BLACK) {
                            allpixels[i] = Color.WHITE;
                        }
                        if (sR == 0 && sG == 26 && sB == 75)
                            allpixels[i] = Color.WHITE;
                        if (sR == 63 && sG == 22 && sB == 99)
                            allpixels[i] = Color.WHITE;
                    }
                    // setPixels needs a mutable bitmap, so the pixels are written into a mutable
                    // ARGB_8888 copy, leaving the bitmap returned by getPicon unchanged.
                    Bitmap transparent = bm.copy(Bitmap.Config.ARGB_8888, true);
                    transparent.setPixels(allpixels, 0, bm.getWidth(), 0, 0, bm.getWidth(),
                            bm.getHeight());
                    bm = transparent;
                }

                logo.setImageBitmap(bm);
            } else {
                logo.setVisibility(View.GONE);
            }

            eventToUse.getServiceName();
            String title2 = "";
            // A title of five asterisks marks an entry without EPG data. The else branch shows the
            // dummy string and blanks the description and service name.
            if (!"*****".equals(eventToUse.getTitle())) {
                boolean showChannel = false;
                // With no title, the service name becomes both the headline and, through
                // showChannel, the whole description, and the tag, genre and location lines are
                // dropped.
                if (eventToUse.getTitle() == null || eventToUse.getTitle().trim().length() == 0) {
                    tEventName.setText(eventToUse.getServiceName());
                    showChannel = true;
                } else {
                    tEventName.setText(eventToUse.getTitle());
                }

                // The tags line is built only when the check_showtags preference is on (default
                // true) and the info string is non-empty; each added line carries its own leading
                // newline.
                if (AppPreferences.getInstance().getBoolean2("check_showtags", true) && eventToUse.getInfo().length() > 0) {
                    info = getString(R.string.tags) + " " + eventToUse.getInfo();
                    info = "\n" + info;
                }

                // The genre name comes from parentalRating and is appended only if the lookup
                // returns non-null.
                if (eventToUse.parentalRating != null && AppPreferences.getInstance().getBoolean2("check_show_genre", true)) {
                    String rating = AppUtils.getDefault().getGenreName(null, eventToUse.parentalRating, false);
                    if (rating != null)
                        info = info + "\n" + getString(R.string.content_type) + ": " + rating;
                }

                // Here duration holds the movie location line. The root path is removed with
                // replace, which drops every occurrence and not only the leading one. An empty
                // rest maps to the default-location label, and ".Trash" maps to the trash label.
                if (this.event != null && this.event.folder != null && this.event.folder.length() > 0) {
                    String folder = this.event.folder;
                    if (folder.startsWith(AppUtils.getInstance(null).getMovieRootPath(true)))
                        folder = folder.replace(AppUtils.getInstance(null).getMovieRootPath(true), "");

                    if (folder.length() == 0)
                        folder = getString(R.string.location_default);
                    else if (folder.equals(".Trash"))
                        folder = getString(R.string.trash);

                    // Only one trailing slash is removed. For example, a folder "Series/" yields
                    // "<label> Series/", which becomes "<label> Series".
                    duration = StringUtils.concat(getString(R.string.movielocation), " ", folder);
                    if (duration.endsWith("/"))
                        duration = duration.substring(0, duration.length() - 1);
                }

                // The hideMovieLocation flag suppresses the location line even when it was built.
                if (duration != null && duration.length() > 0 && !AppUtils.getInstance(null).hideMovieLocation)
                    info = StringUtils.concat(info, "\n", duration);

                // The extra newline leaves a blank line between the combined name and the first
                // info line. For example, tags alone give "\n\nTags ..." after the name.
                if (info.length() > 0)
                    info = "\n" + info;

                if (showChannel)
                    tDescription.setText(eventToUse.getServiceName());
                else {
                    tDescription.setText(eventToUse.getTitle() + "\n\n" + eventToUse.getCombinedName(false) + info + "\n\n");
                }
            } else {
                tEventName.setText(R.string.no_epg_data_dummy);
                tDescription.setText("");
                tServiceName.setText("");
            }

            // The date and time range are shown only when an end time exists. Without one, the
            // time view is cleared, and for placeholder entries it shows the service name instead.
            if (eventToUse.end != null) {
                Date dStart = eventToUse.start;
                // The fifth flag passed to formatDate is true only for non-movie events.
                title2 = AppUtils.getInstance(null).formatDate(dStart, false, false, false, !eventToUse.isMovie(), false);

                String startTime = Database.getInstance().formatTime(eventToUse.start);
                String endTime = Database.getInstance().formatTime(eventToUse.end);

                tEventTime.setText(title2 + " " + startTime + " - " + endTime);
                tServiceName.setText(eventToUse.getServiceName());
            } else {
                tEventTime.setText("");
                if ("*****".equals(eventToUse.getTitle())) {
                    if (eventToUse.getServiceName() != null) {
                        tEventTime.setText(eventToUse.getServiceName());
                    } else {
                        tEventTime.setText("");
                    }
                }
            }

            // Defaults: the HQ cover is off and detail covers are on. HQ skips the upscaling
            // below.
            boolean coverHq = AppPreferences.getInstance().getBoolean2("check_use_cover_hq", false);
            boolean showCover = AppPreferences.getInstance().getBoolean2("check_show_cover_detail", true);
            coverView = (ImageView) view.findViewById(R.id.imageViewCover);

            if (coverView != null && this.coverShown && showCover) {
                // Covers are looked up by the event's folderPath; a null result hides the view and
                // clears coverShown.
                Bitmap coverBm = AppUtils.getInstance(null).database.getCover(eventToUse.folderPath);

                if (coverBm != null) {
                    coverView.setVisibility(View.VISIBLE);
                    if (!coverHq && !AppUtils.getInstance(null).skipCoverScaling()) {
                        // Scale the cover up to three times its width
                        int targetSize = coverBm.getWidth() * 3;
                        if (targetSize > 0) {
                            try {
                                int width = coverBm.getWidth();
                                int height = coverBm.getHeight();
                                float scale = Math.min((float) targetSize / width, (float) targetSize / height);
                                Matrix matrix = new Matrix();
                                matrix.postScale(scale, scale);
                                // The target check above already guarantees a positive width; this
                                // also guards height. Any exception during scaling leaves coverBm
                                // unscaled.
                                if (width > 0 && height > 0) {
                                    Bitmap scaled = Bitmap.createBitmap(coverBm, 0, 0, width, height, matrix, true);
                                    BitmapDrawable drawable = new BitmapDrawable(scaled);
                                    coverBm = drawable.getBitmap();
                                }
                            } catch (Exception e) {
                                // keep the unscaled cover
                            }
                        }
                    }
                    coverView.setImageBitmap(coverBm);
                    double coverratio = 1.2;
                    // The view height is the bitmap height × 1.2, capped at half the screen. For
                    // example, a 300 px cover wants 360, and on a 600 px screen it is capped at
                    // 300.
                    int wantedHeight = (int) (coverBm.getHeight() * coverratio);
                    int maxHeight = AppUtils.getInstance(null).getScreenHeight() / 2;
                    if (wantedHeight > maxHeight)
                        wantedHeight = maxHeight;

                    coverView.getLayoutParams().height = wantedHeight;
                } else {
                    coverView.setImageBitmap(null);
                    coverView.setVisibility(View.GONE);
                    this.coverShown = false;
                }
            } else if (coverView != null) {
                coverView.setVisibility(View.GONE);
                this.coverShown = false;
            }
        }

        AppUtils.log("Updating viewpager", false, false, false);

        // This part runs even without an event, so the layout must contain the bottom sheet, title
        // indicator and pager.
        LinearLayout bottomSheet = (LinearLayout) view.findViewById(R.id.bottom_sheet);
        final ViewPagerBottomSheetBehavior behavior = ViewPagerBottomSheetBehavior.from(bottomSheet);
        final CustomTitlePageIndicator pagerTitleStrip = view.findViewById(R.id.titlepager_details_sheet);
        final ViewPager viewPager = view.findViewById(R.id.viewpager_details_sheet);

        setTitlePageIndicator(pagerTitleStrip);
        pagerTitleStrip.setAdditionalHeight(30);

        pagerTitleStrip.setDetailMode(true);

        // ClickHandler mode 0 is wired to both the indicator's center item and the sheet handle;
        // the event icon below uses mode 1.
        pagerTitleStrip.setOnCenterItemClickListener(new ClickHandler(this, 0));
        view.findViewById(R.id.handle).setOnClickListener(new ClickHandler(this, 0));

        // The compact layout hides the sheet entirely. Otherwise the sheet starts collapsed, which
        // is the state propertyChange waits for before expanding it on DETAIL_CLICKED.
        if (AppUtils.getInstance(null).compactLayout) {
            bottomSheet.setVisibility(View.GONE);
        } else {
            behavior.setState(ViewPagerBottomSheetBehavior.STATE_COLLAPSED);
        }

        if (AppUtils.getInstance(null).compactLayout) {
            if (eventToUse == null) eventToUse = currentEvent;

            final ImageView imageMoviePicon = (ImageView) view.findViewById(R.id.imageViewEventIcon);
            imageMoviePicon.setVisibility(View.GONE);

            ImageView prevLogo = (ImageView) view.findViewById(R.id.imageViewPrev);
            // The navigation listeners capture the event as it is now and are recreated on every
            // redraw. Compact mode uses codes 2–5 and the pager mode 6, 7, 0 and 1. All four views
            // start hidden with empty text.
            prevLogo.setOnClickListener(new EventNavigationListener(this, eventToUse, 2));
            TextView prevEvent = (TextView) view.findViewById(R.id.textViewPrevEvent);
            prevEvent.setText("");
            prevEvent.setOnClickListener(new EventNavigationListener(this, eventToUse, 3));
            ImageView nextLogo = (ImageView) view.findViewById(R.id.imageViewNext);
            nextLogo.setOnClickListener(new EventNavigationListener(this, eventToUse, 4));
            TextView nextEvent = (TextView) view.findViewById(R.id.textViewNextEvent);
            nextEvent.setText("");
            nextEvent.setOnClickListener(new EventNavigationListener(this, eventToUse, 5));

            prevLogo.setVisibility(View.GONE);
            prevEvent.setVisibility(View.GONE);
            nextLogo.setVisibility(View.GONE);
            nextEvent.setVisibility(View.GONE);

            // In compact mode no pager adapter is built; an UpdateEvent task is queued on the
            // TaskManager instead.
            TaskManager.getInstance(null).addTask(new UpdateEvent());
        } else {
            pagerTitleStrip.setCustomSelectedColor(AppUtils.getInstance(null).getThemeColor(R.attr.color_titlepageindicator_selected_details));
            ViewPagerUtils.setup(viewPager);

            if (eventToUse == null) eventToUse = currentEvent;

            final ImageView imageMoviePicon = (ImageView) view.findViewById(R.id.imageViewEventIcon);
            imageMoviePicon.setVisibility(View.GONE);
            imageMoviePicon.setOnClickListener(new ClickHandler(this, 1));
            imageMoviePicon.setOnLongClickListener(new ClickHandler(this, 1));


            ImageView prevLogo = (ImageView) view.findViewById(R.id.imageViewPrev);
            prevLogo.setOnClickListener(new EventNavigationListener(this, eventToUse, 6));
            TextView prevEvent = (TextView) view.findViewById(R.id.textViewPrevEvent);
            prevEvent.setText("");
            prevEvent.setOnClickListener(new EventNavigationListener(this, eventToUse, 7));
            ImageView nextLogo = (ImageView) view.findViewById(R.id.imageViewNext);
            nextLogo.setOnClickListener(new EventNavigationListener(this, eventToUse, 0));
            TextView nextEvent = (TextView) view.findViewById(R.id.textViewNextEvent);
            nextEvent.setText("");
            nextEvent.setOnClickListener(new EventNavigationListener(this, eventToUse, 1));

            prevLogo.setVisibility(View.GONE);
            prevEvent.setVisibility(View.GONE);
            nextLogo.setVisibility(View.GONE);
            nextEvent.setVisibility(View.GONE);

            // A row of underscores is the adapter title when no event is available.
            String title = "___________";
            final ProgramEvent finalEvent = eventToUse;
            if (finalEvent != null) {
                title = AppUtils.sanitizeTitle(finalEvent.getTitle());
                // The timer icon wins over the movie icon. The timer counts as active only when
                // now lies strictly between start and end; for example, start 20:00, end 21:00 and
                // now 20:30 gives the active tint.
                if (finalEvent.isTimer || AppUtils.getInstance(null).hasTimer(finalEvent)) {
                    imageMoviePicon.setVisibility(View.VISIBLE);
                    imageMoviePicon.setImageDrawable(AppUtils.getInstance(null).getThemeDrawable(R.attr.icon_details_timer));
                    boolean timerActive = false;

                    Date today = new Date();
                    if (finalEvent.start != null && finalEvent.start.getTime() < today.getTime()
                            && finalEvent.end != null && finalEvent.end.getTime() > today.getTime()) {
                        timerActive = true;
                    }

                    if (timerActive) {
                        imageMoviePicon.setColorFilter(AppUtils.getInstance(null).getThemeColor(R.attr.colorListIconTimerActive));
                    } else {
                        imageMoviePicon.setColorFilter(AppUtils.getInstance(null).getThemeColor(R.attr.colorProgressBarInverse));
                    }

                } else if (finalEvent.isMovie()) {
                    imageMoviePicon.setVisibility(View.VISIBLE);
                    imageMoviePicon.setImageDrawable(AppUtils.getInstance(null).getThemeDrawable(R.attr.icon_details_movie));
                }
            }

            // requestedTab is reset to -1 before the new adapter is created, and setEvent has
            // already reset startPage.
            SearchTabFragment.requestedTab = -1;
            // A new adapter is created on every call; its page listener replaces the stored one,
            // so only the current adapter receives page changes.
            DetailTabFragment mAdapter = new DetailTabFragment(this, title, finalEvent);
            viewPager.setAdapter(mAdapter);
            if (pageListener != null)
                viewPager.removeOnPageChangeListener(pageListener);
            pageListener = mAdapter.getPageListener();
            viewPager.addOnPageChangeListener(pageListener);
            // The indicator is attached only after the adapter is set, so it reads the new pages.
            pagerTitleStrip.setViewPager(viewPager);

        }

    }

    /**
     * Updates both the static and the instance event and resets DetailTabFragment.startPage to 1.
     * It does not redraw; propertyChange follows it with updateView, and onResume redraws.
     */
    public final void setEvent(ProgramEvent event) {
        AppUtils.log("setEvent detailview " + (event != null ? event.getTitle() : "null"), false, false, false);
        EventDetailFragment.currentEvent = event;
        DetailTabFragment.startPage = 1;
        this.event = event;
    }

    @Override
    public void onCreateContent() {

    }

    @Override
    public View getContentView() {
        return this.view;
    }

    /**
     * Returns null only when both fields are null. openSearchApp checks for that, while the
     * rename, progress and tag branches in propertyChange rely on its surrounding catch.
     */
    @Override
    public ProgramEvent getTimerEvent() {
        if (this.event != null)
            return this.event;
        else
            return currentEvent;
    }

    /**
     * Registers for AppUtils notifications before inflating; onDestroyView removes the
     * registration. DetailGestureListener also receives touches on the scroll view.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        AppUtils.getInstance(null).addListener(this);

        view = layoutInflater.inflate(getLayoutId(), viewGroup, false);

        ScrollView scrollView = view.findViewById(R.id.scrollViewDetailsContent);
        scrollView.setOnTouchListener(new DetailGestureListener(this));

        return view;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar home item acts like the back button; other items go to the superclass.
        if (menuItem.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The scroll-change listener is attached only when a cover was already flagged at view
        // creation, and only on API 23 (M) and later, where View.setOnScrollChangeListener exists.
        if (this.coverShown) {
            ScrollView scrollView = view.findViewById(R.id.scrollViewDetailsContent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (scrollView != null) {
                    scrollView.setOnScrollChangeListener(new DetailGestureListener(this));
                }
            }
        }
    }

    @Override
    public final void onDestroyView() {
        // Unregisters before the view is torn down, so notifications stop reaching a fragment
        // whose view is gone.
        AppUtils.getInstance(null).removeListener(this);
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each resume redraws from whatever event is current, including changes made by setEvent
        // while paused.
        updateView();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Dispatches on the property name. Branches that change views post updateView with
     * runOnUiThread, and DETAIL_CLICKED adjusts the sheet behavior directly. Any exception, such
     * as a bad cast or a null event, is caught and logged, so one bad notification does not break
     * the listener.
     */
    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        try {
            if ("DETAIL_CLICKED".equals(propertyChangeEvent.getPropertyName())) {
                ViewPagerBottomSheetBehavior behavior = ViewPagerBottomSheetBehavior.from((LinearLayout) view.findViewById(R.id.bottom_sheet));
                int state = behavior.getState();

                // The sheet expands only from the collapsed state and never in the compact layout,
                // where it is hidden.
                if (state == ViewPagerBottomSheetBehavior.STATE_COLLAPSED && !AppUtils.getInstance(null).compactLayout) {
                    behavior.setState(ViewPagerBottomSheetBehavior.STATE_EXPANDED);
                }
            } else if ("SEARCH_COMPLETED".equals(propertyChangeEvent.getPropertyName())) {
                openSearchApp((String) propertyChangeEvent.getNewValue());
            } else if ("TIMER_DATA_AVAILABLE".equals(propertyChangeEvent.getPropertyName())
                    || "TIMER_REMOVED".equals(propertyChangeEvent.getPropertyName())
                    || "MOVIE_FILE_MOVED".equals(propertyChangeEvent.getPropertyName())
                    || "TIMER_STATE_CHANGED".equals(propertyChangeEvent.getPropertyName())
                    || "TIMER_CONTENT_CHANGED".equals(propertyChangeEvent.getPropertyName())) {
                // For an EventPair, the second element replaces the current event if the first
                // element matches it. When first is null, second itself must match. A plain
                // ProgramEvent replaces the current event unconditionally, but Bouquet values are
                // skipped. Other value types change nothing, yet the view is still redrawn.
                if (propertyChangeEvent.getNewValue() != null) {
                    if (propertyChangeEvent.getNewValue() != null && propertyChangeEvent.getNewValue() instanceof EventPair) {
                        boolean changed = false;
                        if (((EventPair) propertyChangeEvent.getNewValue()).first != null
                                && ((EventPair) propertyChangeEvent.getNewValue()).first.matchesEvent(this.getTimerEvent()))
                            changed = true;
                        else if (((EventPair) propertyChangeEvent.getNewValue()).first == null
                                && ((EventPair) propertyChangeEvent.getNewValue()).second.matchesEvent(this.getTimerEvent()))
                            changed = true;
                        if (changed)
                            setEvent(((EventPair) propertyChangeEvent.getNewValue()).second);
                    } else if (propertyChangeEvent.getNewValue() != null && propertyChangeEvent.getNewValue() instanceof ProgramEvent) {
                        if (!(propertyChangeEvent.getNewValue() instanceof Bouquet)) {
                            setEvent((ProgramEvent) propertyChangeEvent.getNewValue());
                        }
                    }
                }
                // Redraws whether or not the event changed, since timer or file state may affect
                // icons and location.
                getActivity().runOnUiThread(this::updateView);
            } else if ("MOVIE_RENAMED".equals(propertyChangeEvent.getPropertyName())) {
                if (propertyChangeEvent.getNewValue() != null && propertyChangeEvent.getNewValue() instanceof String) {
                    // The new title is written onto the current event object itself, then the view
                    // is redrawn.
                    getTimerEvent().setTitle((String) propertyChangeEvent.getNewValue());
                }
                getActivity().runOnUiThread(this::updateView);
            } else if ("MOVIE_PROGESS_SECONDS_UPDATED".equals(propertyChangeEvent.getPropertyName())) {
                ProgramEvent progressEvent = getTimerEvent();
                // Positive values are stored as seen seconds; null, zero and negative values reset
                // to 0. No redraw follows.
                Integer progress = (Integer) propertyChangeEvent.getNewValue();
                if (progress != null && progress.intValue() > 0) {
                    progressEvent.seenSeconds = progress;
                } else {
                    progressEvent.seenSeconds = 0;
                }
            } else if ("MOVIE_TAGS_CHANGED".equals(propertyChangeEvent.getPropertyName())) {
                if (propertyChangeEvent.getNewValue() != null && propertyChangeEvent.getNewValue() instanceof String) {
                    // A String value replaces the event's tag info; updateView then rebuilds the
                    // tags line.
                    getTimerEvent().info = (String) propertyChangeEvent.getNewValue();
                }
                getActivity().runOnUiThread(this::updateView);
            }
        } catch (Exception e) {
            AppUtils.logError("Error in propertyChange", e);
        }
    }

}
