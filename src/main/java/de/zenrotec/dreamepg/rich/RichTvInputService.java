/*
 * Android TV input service for live channels. On creation it starts two handler threads. A static
 * observer thread delivers TV provider channel changes to an AdapterCallbacks observer, and a
 * per-instance service thread's handler is given to every playback session. Sessions are chosen by
 * the live_player preference, and a broadcast receiver follows blocked-rating and parental-control
 * changes. onDestroy undoes this setup in reverse order.
 */
package de.zenrotec.dreamepg.rich;

import app.AppUtils;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.media.tv.TvContract;
import android.media.tv.TvInputManager;
import android.media.tv.TvInputService;
import android.os.Handler;
import android.os.HandlerThread;

import tvinput.AdapterCallbacks;

import receiver.ScanReceiver;

import tvutils.GenreDecoder;

import java.util.ArrayList;

import app.livesession.DefaultLiveChannelSession;
import app.livesession.TvSetupBridge;

import app.connection.AppPreferences;

public class RichTvInputService extends TvInputService {

    public static final ArrayList sessionList = new ArrayList<>();

    /**
     * These static fields are shared by every instance. Each initialize call overwrites them, and
     * tearDown unregisters and quits whatever they hold at that time.
     */
    public static ContentResolver resolver;

    public static AdapterCallbacks channelObserver;
    public static HandlerThread observerThread;
    public final ScanReceiver ratingsReceiver = new ScanReceiver(this, 1);
    public HandlerThread serviceThread;
    public Handler serviceHandler;

    @Override
    public final void onCreate() {
        // initialize runs super.onCreate first, so the base service is set up before the service
        // thread below is started.
        initialize();
        serviceThread = new HandlerThread(getClass().getSimpleName());
        serviceThread.start();
        serviceHandler = new Handler(serviceThread.getLooper());
    }

    public final void initialize() {
        super.onCreate();
        observerThread = new HandlerThread(getClass().getSimpleName());
        observerThread.start();
        resolver = getContentResolver();
        // Built from this package and class name, this is the input id the system uses for this
        // service, and GenreDecoder.setup receives it.
        String inputId = TvContract.buildInputId(new ComponentName(getPackageName(), getClass().getName()));
        GenreDecoder.setup(resolver, inputId);
        channelObserver = new AdapterCallbacks(this, new Handler(observerThread.getLooper()));
        // notifyForDescendants is true, so changes to single channel rows under
        // Channels.CONTENT_URI also reach the observer. Its callbacks run on the observer thread.
        resolver.registerContentObserver(TvContract.Channels.CONTENT_URI, true, channelObserver);

        // Register for RatingsChanged events
        IntentFilter filter = new IntentFilter();
        filter.addAction(TvInputManager.ACTION_BLOCKED_RATINGS_CHANGED);
        filter.addAction(TvInputManager.ACTION_PARENTAL_CONTROLS_ENABLED_CHANGED);
        registerReceiver(ratingsReceiver, filter);
    }

    public final void tearDown() {
        // super.onDestroy runs first. Then the receiver and the content observer are unregistered
        // before the observer thread is quit and cleared.
        super.onDestroy();
        unregisterReceiver(ratingsReceiver);
        resolver.unregisterContentObserver(channelObserver);
        observerThread.quit();
        observerThread = null;
    }

    @Override
    public final Session onCreateSession(String inputId) {
        String playerToUse = AppPreferences.init(this).getStringWithDefault("live_player", "Internal");

        AppUtils.log("LIVECHANNELS: Create session " + inputId + " " + playerToUse, false, false, false);

        // Only the exact value EXO selects DefaultLiveChannelSession; the default Internal and any
        // other value select TvSetupBridge. Both share serviceHandler and have the overlay view
        // turned off.
        if ("EXO".equals(playerToUse)) {
            DefaultLiveChannelSession defaultLiveChannelSession = new DefaultLiveChannelSession(this, serviceHandler, inputId);
            defaultLiveChannelSession.setOverlayViewEnabled(false);
            return defaultLiveChannelSession;
        } else {
            TvSetupBridge tvSetupBridge = new TvSetupBridge(this, serviceHandler, inputId);
            tvSetupBridge.setOverlayViewEnabled(false);
            return tvSetupBridge;
        }
    }

    @Override
    public final void onDestroy() {
        tearDown();
        // The service thread is quit after tearDown and its handler cleared, so serviceHandler
        // must not be used after destruction.
        serviceThread.quit();
        serviceThread = null;
        serviceHandler = null;
    }
}
