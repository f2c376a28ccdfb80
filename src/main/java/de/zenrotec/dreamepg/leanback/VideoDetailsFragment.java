/*
 * Shows the details of the static currentVideo with a row of actions, and starts or blocks its
 * playback. onCreate builds one DetailsOverviewRow whose actions depend on downloadInfo, canStream
 * and the show flags, so these and activityRef must be set before onCreate runs. Action clicks go
 * to ActionClickListener. playOrShowBuyDialog either plays the event or opens PremiumDialog, and
 * both paths end in launchPlayer, which removes the overlay and may reopen a movie or timer list.
 * onResume installs the touch and key interceptors on the rows grid, and handleKeyEvent decides
 * which keys the screen consumes.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.InputEvent;
import android.view.KeyEvent;

import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.SparseArrayObjectAdapter;

import app.AppUtils;
import app.StringUtils;
import app.connection.AppPreferences;
import app.connection.FragmentNavigator;
import app.dialog.PremiumDialog;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.epg.StorageInfo;
import app.player.PlayerActivity;
import app.epg.rows.ChannelIdSet;
import app.tasks.TaskRunnable;

import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Iterator;

/**
 * Leanback details screen for a single event.
 * It shows the event's metadata and the actions available for it.
 */
@SuppressWarnings("deprecation")
public final class VideoDetailsFragment extends DetailsFragment {
    
    public BackgroundManager backgroundManager;
    public static VideoDetailsFragment instance;
    /**
     * Shared by all instances. onCreate and playOrShowBuyDialog read it, and playOrShowBuyDialog
     * replaces it with an event built from downloadInfo when playing a download.
     */
    public static ProgramEvent currentVideo;
    /**
     * launchPlayer checks internalPlayback before externalPlayback, so if both are set only the
     * movie list is reopened.
     */
    public static boolean internalPlayback;
    public static boolean externalPlayback;
    public boolean showSettings;
    public FullWidthDetailsOverviewSharedElementHelper sharedElementHelper;
    public ArrayObjectAdapter rowsAdapter;
    public ClassPresenterSelector presenterSelector;
    public boolean showSingleOption;
    public StorageInfo downloadInfo;
    public boolean canStream;
    public boolean showInternalOption;
    public DisplayMetrics displayMetrics;
    public int requestCode;
    /**
     * While set, handleKeyEvent swallows every key event until an ACTION_UP arrives, then clears
     * it.
     */
    public boolean keyUpPending;
    /**
     * Must hold an activity before onCreate, which dereferences it; its referent is cast to
     * Activity or Context where used.
     */
    public WeakReference activityRef;
    /**
     * getHostActivity prefers this over getActivity() while its referent is still alive.
     */
    public WeakReference fallbackActivityRef;

    public final TouchInterceptListener touchInterceptor = new
            TouchInterceptListener(this);

    public final KeyInterceptListener keyInterceptor = new KeyInterceptListener(
            this);

    /**
     * Removes the details overlay, then reopens the movie list when internalPlayback is set or the
     * timer list when externalPlayback is set. With neither set, only the overlay is removed. The
     * static flags on the list fragments are set before the navigator calls that follow them.
     */
    public final void launchPlayer() {
        if (FragmentNavigator.channelListActive)
            ChannelListFragment.ignoreKeyUp = true;
        
        if (FragmentNavigator.channelEpgActive)
            ChannelEpgFragment.exitPending = true;

        FragmentNavigator.getInstance().removeDetailsOverlay(
                (Activity) activityRef.get(), requestCode);

        if (internalPlayback) {
            ChannelListFragment2.ignoreBack = true;
            FragmentNavigator.getInstance().showMovieList(
                    (Activity) activityRef.get(), requestCode);

        } else if (externalPlayback) {
            TimerListFragment.ignoreBack = true;
            FragmentNavigator.getInstance().showTimerList(requestCode,
                    (Activity) activityRef.get(), TimerListFragment.listType);
        }
    }

    /**
     * Returns the fallback activity while it is still referenced, else getActivity(), which is
     * null when the fragment is not attached.
     */
    public final Activity getHostActivity() {
        Reference fallback = this.fallbackActivityRef;
        if (fallback != null && fallback.get() != null)
            return (Activity) this.fallbackActivityRef.get();

        return getActivity();
    }

    /**
     * Returns true when the event is consumed, and non-key events keep keyCode 0. Trace: with
     * keyUpPending set, an ACTION_DOWN returns true at once. The following ACTION_UP clears the
     * flag and returns true through consumedKeyUp for a key not listed below, but still returns
     * false for a D-pad key.
     */
    public final boolean handleKeyEvent(InputEvent event) {

        int keyCode = 0;
        boolean consumedKeyUp = false;

        if (event instanceof KeyEvent) {
            KeyEvent keyEvent = (KeyEvent) event;
            keyCode = keyEvent.getKeyCode();

            if (keyUpPending) {
                if (keyEvent.getAction() != KeyEvent.ACTION_UP)
                    return true;

                keyUpPending = false;
                consumedKeyUp = true;
            }
        }

        // Past the pending check, select, enter, menu, A button and D-pad keys are passed on, and
        // back-type keys are consumed.
        if (PlayerActivity.isSelectKey(keyCode))
            return false;
        else if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_ESCAPE
                || keyCode == KeyEvent.KEYCODE_BUTTON_B) {
            // Back triggers navigation only while the details overlay is marked active.
            if (FragmentNavigator.detailsOverlayActive)
                launchPlayer();
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
                || keyCode == KeyEvent.KEYCODE_BUTTON_A) {
            return false;
        } else {
            switch (keyCode) {

                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    return false;
                default:
                    return consumedKeyUp;
            }
        }
    }

    /**
     * Decides whether playback is allowed, then plays the event or shows PremiumDialog.
     * launchPlayer runs on both paths, and the return value tells whether playback started.
     */
    public final boolean playOrShowBuyDialog() {
        boolean isPremium;

        if (StringUtils.isUnlocked()) {
            isPremium = true;
        }

        else if (currentVideo.hasFolderPath()) {
            // Recordings are allowed only when their subtitle is in ChannelIdSet.ids.
            isPremium = ChannelIdSet.ids
                    .contains(currentVideo.subtitle);
        }
        else {
            // Allowed if the event's service is among the first five of the selected bouquet
            int i = 0;
            // i counts the services passed before a match and stops at 5. Example: a match at the
            // fourth service leaves i at 3, so playback is allowed; five non-matching services
            // first raise i to 5, so it is denied.
            Iterator iterator = DreamTimelineTVView.selectedBouquet
                    .getServices().iterator();
            while (iterator.hasNext()) {
                Service2 s = (Service2) iterator.next();
                if (s.getServiceRef().equals(
                        currentVideo.getServiceRef())) {
                    break;
                } else
                    i++;

                if (i >= 5) {
                    break;
                }
            }
            isPremium = i < 5;
        }

        if (isPremium) {
            if (downloadInfo != null) {
                currentVideo = new ProgramEvent();
                currentVideo.setTitle(downloadInfo.vendor);
                currentVideo.recording = true;
                currentVideo.setScore(downloadInfo.available * 1.0f);
                currentVideo.folderPath = "file://"
                        + downloadInfo.path;
                currentVideo.hidden = true;
            }

            // Inside TVVideoActivity the event is played in place after the bouquet name is
            // stored. From any other activity, playWithDecoder starts playback with the player
            // chosen by resolvePlayer. An empty name is passed when no bouquet is selected.
            if (activityRef.get() != null
                    && activityRef.get() instanceof TVVideoActivity) {
                TVVideoActivity
                        .currentServiceRef = (DreamTimelineTVView.selectedBouquet != null ? DreamTimelineTVView.selectedBouquet.bouquetName
                        : "");
                ((TVVideoActivity) activityRef.get())
                        .playEvent(currentVideo);
            } else {
                Activity activity = getHostActivity();

                TVVideoActivity.playWithDecoder(
                        activity, currentVideo,
                        (DreamTimelineTVView.selectedBouquet != null ? DreamTimelineTVView.selectedBouquet.bouquetName
                                : ""),
                        TVVideoActivity.resolvePlayer(
                                (Context) activityRef.get(),
                                currentVideo));
            }

            launchPlayer();

            return true;
        }

        PremiumDialog buyDlg = new PremiumDialog();
        buyDlg.activity = getHostActivity();
        try {
            // Exceptions from showing the dialog are ignored, so launchPlayer still runs.
            buyDlg.show(getFragmentManager(),
                    "fragment_buy_dialog");
        } catch (Exception e) {

        }

        launchPlayer();

        return false;

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The background manager is attached to the window only when not already attached; onStop
        // releases it.
        backgroundManager = BackgroundManager
                .getInstance(getHostActivity());
        if (!backgroundManager.isAttached())
            backgroundManager.attach(getHostActivity()
                    .getWindow());
        getHostActivity()
                .getResources()
                .getDrawable(R.drawable.default_background);
        displayMetrics = new DisplayMetrics();
        getHostActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);

        // Setup fragment
        FullWidthDetailsOverviewRowPresenter fwdorPresenter = new FullWidthDetailsOverviewRowPresenter(
                new WeakActivityHolder((Activity) activityRef.get()));
        fwdorPresenter.setInitialState(FullWidthDetailsOverviewRowPresenter.STATE_HALF);

        // Register the shared element helper.
        sharedElementHelper = new FullWidthDetailsOverviewSharedElementHelper();
        // The shared-element entrance is matched by the transition name t_for_transition, which
        // the view that opened this screen must carry.
        sharedElementHelper.setSharedElementEnterTransition(
                getHostActivity(),
                "t_for_transition");
        fwdorPresenter.setListener(sharedElementHelper);
        fwdorPresenter.setParticipatingEntranceTransition(false);
        prepareEntranceTransition();

        fwdorPresenter.setOnActionClickedListener(new ActionClickListener(
                this));

        // Create Row Adapters
        presenterSelector = new ClassPresenterSelector();
        // Rows are presented by class: DetailsOverviewRow through the full-width presenter and
        // ListRow through a plain ListRowPresenter.
        presenterSelector.addClassPresenter(DetailsOverviewRow.class,
                fwdorPresenter);
        presenterSelector.addClassPresenter(ListRow.class,
                new ListRowPresenter());
        rowsAdapter = new ArrayObjectAdapter(presenterSelector);
        setAdapter(rowsAdapter);

        Handler handler = new Handler();
        // TaskRunnable with code 23 is posted to this thread's looper 500 ms after creation.
        handler.postDelayed(new TaskRunnable(this, 23),
                500);

        // Without currentVideo the adapter stays empty. The actions sit in a
        // SparseArrayObjectAdapter, so they are shown in order of their ids (0, 1, 2 ... 16), not
        // in the order they are set below.
        if (currentVideo != null) {
            DetailsOverviewRow row = new DetailsOverviewRow(
                    currentVideo);

            boolean isDownload = downloadInfo != null;
            boolean supportsStream = false;

            SparseArrayObjectAdapter actionAdapter = new SparseArrayObjectAdapter();

            // Stream (id 0) is offered for live events or recordings when streaming is possible
            // and the item is not a download. Downloads get it only when getCount() is 9.
            if ((currentVideo.isLive() || currentVideo.hasFolderPath())
                    && canStream && !isDownload) {
                actionAdapter.set(0, new Action(0, getString(R.string.details_stream)));
                supportsStream = true;

            } else if (isDownload && canStream
                    && downloadInfo.getCount() == 9) {
                actionAdapter.set(0, new Action(0, getString(R.string.details_stream)));
                supportsStream = true;
            }

            // && binds tighter than ||, so id 10 appears for recordings with prioritySet or for
            // streamable downloads whose getCount() is 9.
            if (currentVideo.hasFolderPath() && currentVideo.prioritySet
                    || (isDownload && canStream && downloadInfo.getCount() == 9))
                actionAdapter.set(10, new Action(10, getString(R.string.details_stream_start)));


            if (currentVideo.hasFolderPath() && !isDownload)
                actionAdapter.set(13, new Action(13, getString(R.string.details_download)));

            actionAdapter.set(1, new Action(1, getString(R.string.details_close_1)));

            // Id 2 is a second stream action for non-recordings, used only when id 0 was not
            // added.
            if (!supportsStream
                    && !currentVideo.hasFolderPath() && canStream && !isDownload)
                actionAdapter.set(2, new Action(2, getString(R.string.details_stream_svc)));


            // HbbTV needs a non-recording whose service reports HbbTV support, and the further
            // check on the key hbbtv must also pass.
            if (!currentVideo.hasFolderPath()
                    && AppUtils.getInstance(getHostActivity())
                    .hasHbbTv(currentVideo.getServiceName())
                    && androidx.mediarouter.media.c_2.s(this, "hbbtv", true))
                actionAdapter.set(3, new Action(3, "HbbTV"));


            // Live events that are neither linked nor downloads get delete (id 5) when a timer
            // already exists, and otherwise record (id 4).
            if (!currentVideo.hasFolderPath()
                    && !currentVideo.linked && !isDownload) {
                if (AppUtils.getInstance(getHostActivity())
                        .findTimer(currentVideo, true) != null) {
                    actionAdapter.set(5, new Action(5, getString(R.string.menu_delete)));

                } else {
                    // Recording is offered unless the event has already ended
                    Date now = new Date();
                    // ended needs both times set and in the past, so an event with a null end
                    // never counts as ended and recording stays offered.
                    boolean ended = currentVideo.start != null
                            && currentVideo.start.getTime() < now.getTime()
                            && currentVideo.end != null
                            && currentVideo.end.getTime() < now.getTime();
                    if (!ended)
                        actionAdapter.set(4, new Action(4, getString(R.string.details_record_1)));

                }
            }

            if (showSettings)
                actionAdapter.set(6, new Action(6, getString(R.string.details_settings)));

            String wI = AppPreferences.init(getHostActivity()).getStringWithDefault("global_player", "");
            boolean extPlayerSet;

            // An external player counts as set only for a non-empty value other than Internal and
            // EXO. The empty default gives false; when it is true, the internal option (id 9) is
            // hidden.
            if (wI != null && wI.length() > 0 && !"Internal".equals(wI)
                    && !"EXO".equals(wI))
                extPlayerSet = true;
            else
                extPlayerSet = false;

            if (showInternalOption && !extPlayerSet)
                actionAdapter.set(9, new Action(9, getString(R.string.details_internal)));


            if (!AppUtils.getInstance(getHostActivity()).isTrailerHidden() && (!isDownload || downloadInfo.getCount() == 9))
                actionAdapter.set(7, new Action(7, getString(R.string.menu_trailer)));


            // Besides the flag, the single action (id 16) needs a service reference and a host
            // activity other than TimelineActivity.
            if (showSingleOption && !currentVideo.hasFolderPath() && !currentVideo.linked && !isDownload)
                if (currentVideo.getServiceRef() != null
                        && !(activityRef.get() instanceof TimelineActivity))
                    actionAdapter.set(16, new Action(16, getString(R.string.drawer_single)));


            if (currentVideo.hasFolderPath()
                    && !isDownload)
                actionAdapter.set(8, new Action(8, getString(R.string.menu_delete)));

            // Downloads get stop (id 15) when getCount() is 1, and delete (id 14) for any other
            // count.
            if (isDownload) {
                if (downloadInfo.getCount() == 1)
                    actionAdapter.set(15, new Action(15, getString(R.string.stop_download)));
                else
                    actionAdapter.set(14, new Action(14, getString(R.string.menu_delete)));

            }

            row.setActionsAdapter(actionAdapter);

            rowsAdapter.add(row);

        }

    }

    @Override
    public final void onDestroyView() {
        // The rows are removed from the adapter before the adapter, helper and selector references
        // are dropped.
        rowsAdapter.clear();
        rowsAdapter = null;
        sharedElementHelper = null;
        presenterSelector = null;

        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The interceptors are set on the rows grid each time the fragment resumes.
        getRowsFragment().getVerticalGridView()
                .setOnTouchInterceptListener(touchInterceptor);
        getRowsFragment().getVerticalGridView()
                .setOnKeyInterceptListener(keyInterceptor);
    }

    @Override
    public final void onStop() {
        // The null check covers a stop before onCreate assigned the manager.
        if (backgroundManager != null)
            backgroundManager.release();

        super.onStop();
    }

}
