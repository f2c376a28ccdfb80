/*
 * Serves as the TV entry screen of the app. onCreate gates startup through device checks, the
 * first-run wizard and one-shot migrations, each keyed by a preference flag that is set before its
 * action runs. It also revalidates licenses and billing, asks about crash reports, applies PIN
 * locks and may autostart playback. onResume and onPause toggle the media session and a per-minute
 * UI timer. propertyChange reacts to named events from the AppUtils listener list this activity
 * joins in onCreate and leaves in onDestroy. launchPurchase turns BillingManager's cached product
 * details into a Play Billing buy intent and starts it.
 */
package de.zenrotec.dreamepg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.TaskRunnable;
import android.support.v4.media.m_2;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.MediaSessionCallback;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.collection.SimpleArrayMap;

import app.AppUtils;
import app.StringUtils;
import app.TvheadendProvider;
import app.WebifConnection;
import app.action.BouquetUpdateEvent2;
import app.action.DeviceInfoTask;
import app.action.HbbtvUpdateAction;
import app.action.LicenseAction;
import app.action.TaskManager;
import app.action.TaskResultListener;
import app.action.TimezoneCheckAction;
import app.action.VersionCheckAction;
import java.util.Collections;
import app.connection.AppPreferences;
import app.connection.ListingHelper;
import app.connection.MainActivityDialogCallback;
import app.connection.MainActivityTask;
import app.connection.UiThreadTimerTask;
import app.dialog.PasswordDialog;
import app.dialog.PremiumDialog;
import display.DisplayHelper;
import app.download.DownloadUrlHandler;
import app.epg.Bouquet;
import app.epg.ProgramEvent;
import app.epg.Service2;
import app.epg.rows.BouquetRowAdapter;
import app.epg.rows.ChannelIdSet;
import app.format.Database;
import vlc.playback.DeviceInfo2;
import app.tasks.BillingResult;
import app.tasks.BillingResults;
import app.tasks.BuyIntentTask;
import app.tasks.BuyParams;
import app.tasks.LegacyBuyIntentTask;
import app.tasks.ProductDetails;
import app.tasks.ProductDetailsParams;
import app.tasks.SubscriptionParams;
import app.tvstore.BillingManager;
import app.tvstore.TvRecommendations;
import app.player.DialogHelper;
import app.player.PlayerActivity;
import app.util.DateUtils;
import app.webserver.WebServiceHandler;

import com.android.billingclient.api.ProxyBillingActivity;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzm;
import com.google.android.gms.internal.play_billing.zzu;
import com.google.android.gms.internal.play_billing.zzz;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Application main tv activity
 */
@SuppressWarnings("deprecation")
public class MainActivityTV extends Activity implements PropertyChangeListener {

    /**
     * In this class the value is only appended to the tag strings handed to LicenseAction, e.g.
     * "C_" + 8000 gives "C_8000".
     */
    public static final Integer DEFAULT_TIMEOUT = 8000;

    /**
     * Refers to the same Integer as DEFAULT_TIMEOUT and is used only for the "LC" license request
     * in onCreate, where it also produces "C_8000".
     */
    public static final Integer DEFAULT_TIMEOUT_COPY = MainActivityTV.DEFAULT_TIMEOUT;

    /**
     * Created by initMediaSession only when the use_voice preference is on, so it can stay null;
     * onPause, onResume and onDestroy all null-check it.
     */
    public MediaSessionCompat mediaSession;

    /**
     * Recreated in every onResume that meets the setup and refresh conditions, and cancelled and
     * nulled in onPause and onDestroy, so at most one per-minute UI task runs while the screen is
     * visible.
     */
    public Timer clockTimer;

    /**
     * Both autostart blocks in onCreate set this before calling autoplayChannel, so one onCreate
     * starts playback at most once even when both conditions hold.
     */
    public boolean autostartDone = false;
    /**
     * Set by handleBuyIntent; the second autostart block in onCreate checks it so playback does
     * not start behind the premium dialog.
     */
    public boolean buyDialogShown = false;

    @Override
    public final void attachBaseContext(Context newBase) {
        try {
            // TvheadendProvider needs a context before the wrapped one is built, so it is
            // initialised from the raw base context when one is supplied.
            if (newBase != null)
                TvheadendProvider.initInstance(newBase);
            // The framework receives the wrapped context after AppUtils has applied the app's
            // locale to it, so resources loaded later use the chosen language.
            super.attachBaseContext(AppUtils.applyLocale(AppUtils.wrapContext(newBase)));
        } catch (Exception e) {
            // Empty
        }
    }

    /**
     * Returns false when a blocking dialog was shown and the layout must not be set. Non-TV
     * devices must be landscape and report a width in {1920, 1280} and a height in {1080, 720};
     * any pairing counts, so 1920x720 passes. A non-TV device that fails this test returns true
     * straight away once notv_ignore is set, which skips the brand checks and the one-time notice
     * below.
     */
    public final boolean checkTvConditions() {
        if (!isTelevision(this)) {
            AppUtils.getInstance(this);
            // In portrait the resolution test is skipped, so hasTvResolution stays false and the
            // "no TV" dialog logic applies.
            boolean isPortrait = getResources() != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            boolean hasTvResolution = false;

            if (!isPortrait) {
                AppUtils utils = AppUtils.getInstance(this);
                int width = utils.getScreenWidth(true, this);
                int height = utils.getScreenHeight(true, this);
                // Compares exact pixel counts as reported by AppUtils, so a 1919-wide or 2160-high
                // screen does not count as a TV resolution.
                hasTvResolution = (width == 1920 || width == 1280) && (height == 1080 || height == 720);
            }

            if (!hasTvResolution) {
                if (!AppPreferences.init(this).getBoolean("notv_ignore", false)) {
                    // The dialog offers close and ignore buttons; MainActivityDialogCallback with
                    // code 4 handles the choice, and returning false keeps onCreate from setting
                    // the layout.
                    DialogHelper.showWithOptionalButtons(this, R.string.notv_title, R.string.notv_msg2, R.string.close, R.string.tv_ignore, null, new MainActivityDialogCallback(this, 4));
                    return false;
                }
                return true;
            }
        }

        // A full (non-lite) build is refused on devices that isAmazonDevice reports true for;
        // callback code 5 handles the dialog.
        if (isAmazonDevice() && !AppUtils.getInstance(this).isLite()) {
            DialogHelper.showWithResIds(this, R.string.notv_title, R.string.notv_msg3, R.string.close, new MainActivityDialogCallback(this, 5));
            return false;
        }

        // The opposite pairing is also refused: a lite build on any other device, unless demo mode
        // is on.
        if (!isAmazonDevice() && AppUtils.getInstance(this).isLite() && !AppUtils.getInstance(this).isDemoMode()) {
            DialogHelper.showWithResIds(this, R.string.notv_title, R.string.notv_msg4, R.string.close, new MainActivityDialogCallback(this, 6));
            return false;
        }

        // Shows a one-time, non-blocking notice on non-TV devices; the flag is stored before the
        // dialog, so it is not shown again even if the dialog is never dismissed.
        if (!isTelevision(this) && !AppPreferences.init(this).getBoolean("notv_msg", false)) {
            AppPreferences.init(this).setBoolean("notv_msg", true);
            DialogHelper.showWithResIds(this, R.string.notv_title, R.string.notv_msg, R.string.notv_continue, null);
        }

        return true;
    }

    /**
     * Returns true when the user is licensed or the event is in the free set; otherwise it
     * restarts this activity with action "BUY" and finishes the current instance. handleBuyIntent
     * in the new instance then opens the premium dialog, so callers must not go on using this
     * activity after a false result.
     */
    public final boolean ensureChannelPlayable(ProgramEvent e) {
        boolean result = StringUtils.isLicensed();

        if (!result) {
            // Events with a folder path are matched by their subtitle against ChannelIdSet.ids;
            // all other events are matched by service reference against
            // BouquetRowAdapter.rowAdapters.
            if (e.hasFolderPath()) {
                result = ChannelIdSet.ids.contains(e.subtitle);
            } else {
                result = (BouquetRowAdapter.rowAdapters.contains(e.getServiceRef()));
            }
        }

        if (!result) {
            Intent intent = new Intent(this, MainActivityTV.class);
            intent.setAction("BUY");
            startActivity(intent);
            finish();
        }

        return result;
    }

    /**
     * Runs after setup is complete and handles version checks, install metadata and a monthly
     * license refresh. The stored dates use day precision only.
     */
    public final void runDailyChecks() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

        try {
            // While update_required is set, every call queues a version check and leaves
            // versionCheck unchanged.
            if (AppPreferences.init(this).getBoolean("update_required", false)) {
                TaskManager.getInstance(this).addTask(new VersionCheckAction());
            } else if (AppPreferences.init(this).getStringWithDefault("versionCheck", "").equals("")) {
                // On the first run only the date is stored, so the first version check waits at
                // least a day.
                AppPreferences.init(this).setString("versionCheck", dateFormat.format(new Date()));
            } else {
                Date now = new Date();
                // The stored day parses as midnight, so the test below needs more than 86,400,000
                // ms since that midnight. At 00:00 on the next day the difference is exactly 24 h
                // and nothing happens; at 10:00 on that day it is 34 h and a check is queued.
                Date lastDate = dateFormat.parse(AppPreferences.init(this).getStringWithDefault("versionCheck", dateFormat.format(now)));

                long diff = now.getTime() - lastDate.getTime();

                if (diff > 24 * 60 * 60 * 1000) {
                    AppPreferences.init(this).setString("versionCheck", dateFormat.format(new Date()));
                    TaskManager.getInstance(this).addTask(new VersionCheckAction());
                }
            }

            // install_date and install_version are written once, when install_date is still empty.
            if (AppPreferences.init(this).getStringWithDefault("install_date", "").length() == 0) {
                AppPreferences.init(this).setString("install_date", dateFormat.format(new Date()));
                AppPreferences.init(this).setString("install_version", String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
            }

            // Purchasers get a license refresh at most once per calendar month, and never on the
            // install day itself. licCheck stores "MM-yyyy", so its value changes only when the
            // month rolls over.
            if (ListingHelper.getInstance().isPurchased() && !AppPreferences.init(this).getStringWithDefault("install_date", "").equals(dateFormat.format(new Date()))) {
                @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM-yyyy");

                if (!dateFormat2.format(new Date()).equals(AppPreferences.init(this).getStringWithDefault("licCheck", ""))) {
                    AppPreferences.init(this).setString("licCheck", dateFormat2.format(new Date()));
                    // The month key is written before the BillingManager request, so a failing
                    // request is not retried until the next month.
                    BillingManager.getInstanceWithOptions(this, false, true);
                }
            }
        } catch (Exception ex) {
            // Empty
        }
    }


    /**
     * Routes media buttons and transport controls to MediaSessionCallback with code 1. The session
     * is registered with a fixed playback state before anything plays.
     */
    public final void initMediaSession() {
        mediaSession = new MediaSessionCompat(this, "MainActivityTV", null, null);
        mediaSession.setCallback(new MediaSessionCallback(this, 1), null);

        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        ArrayList customActions = new ArrayList<>();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Fixed state code 2, position 36,000,000 ms (ten hours), speed 1.0 and a fixed action
        // mask, timestamped with elapsedRealtime so the position is anchored to the current
        // uptime.
        PlaybackStateCompat mSessionPlaybackState = new PlaybackStateCompat.Builder().setState(2, 36000000L, 1.0F, elapsedRealtime)
                .setBufferedPosition(0L).setActions(895L).setActiveQueueItemId(-1L).build();

        mediaSession.setPlaybackState(mSessionPlaybackState);

        // The title is set as a text key
        MediaMetadataCompat mMetadata = new MediaMetadataCompat.Builder().putString("android.media.metadata.TITLE", "").build();

        mediaSession.setMetadata(mMetadata);
        // onPause deactivates the session and onResume reactivates it, so media keys reach it only
        // while this screen is in front.
        mediaSession.setActive(true);
    }


    /**
     * Called from onCreate with the launch intent and from onNewIntent. Any intent whose action is
     * not "BUY" is ignored.
     */
    public final void handleBuyIntent(Intent intent) {
        if (intent != null && "BUY".equals(intent.getAction())) {
            DialogFragment mDialogFragment = new PremiumDialog();
            try {
                mDialogFragment.show(getFragmentManager(), "fragment_buy_dialog");
            } catch (Exception ex) {
                // Empty
            }
            // The flag is set even when show throws, for example after the state was saved, so
            // autostart is still suppressed.
            buyDialogShown = true;
        }
    }

    /**
     * Schedules the data update alarm for today at the configured hour, default "22", with the
     * minute set to 0. Seconds and milliseconds keep their current values, so at 14:37:12 the
     * default gives 22:00:12 today. A non-numeric stored hour throws NumberFormatException, which
     * onCreate's outer catch records as a startup crash.
     */
    public final void scheduleUpdateAlarm() {
        Calendar updateTimeTv = Calendar.getInstance();
        updateTimeTv.set(Calendar.HOUR_OF_DAY, Integer.parseInt(AppPreferences.getInstance().getStringWithDefault("update_time_tv", "22")));
        updateTimeTv.set(Calendar.MINUTE, 0);
        // Passes the check_dataupdate switch (default on), the update_interval string (default
        // "0"), the trigger time and a final false to the receiver, which does the actual alarm
        // scheduling.
        AlarmManagerReceiver.scheduleAlarm(this, AppPreferences.getInstance().getBoolean("check_dataupdate", true), AppPreferences.getInstance().getStringWithDefault("update_interval", "0"), updateTimeTv.getTimeInMillis(), false);
    }

    public final void setupRecommendations() {
        // Also called from propertyChange on "HBBTV_UPDATED", so recommendations are rebuilt after
        // each HbbTV update.
        TvRecommendations.updateRecommendations(this);
    }

    /**
     * Maps Build.MODEL, ignoring case, to a fixed offset: "AFTN" gives -200, "AFTA" gives -300,
     * and "AFTS", "AFTT", any other model and a null model all give -125.
     */
    public static int getModelOffset() {
        String model = Build.MODEL;

        if (model != null && model.toUpperCase().equalsIgnoreCase("AFTN")) {
            return -200;
        } else if (model != null && model.toUpperCase().equalsIgnoreCase("AFTA")) {
            return -300;
        } else if (model != null && model.toUpperCase().equalsIgnoreCase("AFTS")) {
            return -125;
        } else if (model != null && model.toUpperCase().equalsIgnoreCase("AFTT")) {
            return -125;
        } else {
            return -125;
        }
    }

    /**
     * The checks run in order and the first hit wins, so a touch device that reports leanback
     * still counts as a TV. Any exception, such as a missing UiModeManager, yields false.
     */
    public static boolean isTelevision(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            //First check: leanback feature
            if (pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
                return true;
            }
            //Second check: touchscreen feature
            if (!pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
                return true;
            }
            //Last check: UI mode
            else {
                UiModeManager uiModeManager = (UiModeManager) context.getSystemService(UI_MODE_SERVICE);
                if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                    return true;
                }

                // A touch device not in TV UI mode still counts when it declares the
                // "com.google.android.tv" system feature.
                if (pm.hasSystemFeature("com.google.android.tv")) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * True only when the ro.product.brand system property equals the literal checked here, in any
     * case, and the model starts with "AF" or "AE"; both conditions must hold.
     */
    public static boolean isAmazonDevice() {
        if ("AMAZON".equalsIgnoreCase(DeviceInfo2.getSystemProperty("ro.product.brand"))) {

            if (Build.MODEL.startsWith("AF") || Build.MODEL.startsWith("AE"))
                return true;
        }

        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            // The provider is initialised before super.onCreate, and preferences right after it,
            // because most of the steps below read AppPreferences.
            TvheadendProvider.initInstance(this);

            super.onCreate(savedInstanceState);
            AppPreferences.init(this);

            // Publishes this instance through a static field of TVVideoActivity, so code there can
            // reach the main screen.
            TVVideoActivity.mainActivity = this;

            AppUtils.getInstance(this);

            // Preferences are initialised before the database, and both before the display helper
            // and the task manager that later queued tasks use.
            AppUtils.getInstance(this).initPrefs();

            AppUtils.getInstance(this).initDatabase();

            DisplayHelper.getInstance().init(this);

            TaskManager.getInstance(this);

            // From here on this activity receives AppUtils events through propertyChange;
            // onDestroy removes it again.
            TaskResultListener.attach(this);

            AppUtils.getInstance(this).addListener(this);

            // Resets the web service call state to -1 on every start.
            WebServiceHandler.callMode = -1;
            WebServiceHandler.callIndex = -1;

            AppUtils.getInstance(this).bindActivity(this);

            // When this is false the layout is not set and the whole block is skipped, but the
            // later steps of onCreate still run. That is why setupComplete is read again below.
            if (checkTvConditions()) {
                setContentView(R.layout.activity_main_tv);

                AppPreferences.init(this);
                AppUtils.wrapContext(this);
                AppUtils.getInstance(this).syncPrefs(this);

                String tformat = AppPreferences.init(this).getStringWithDefault("time_format", "0");
                String lang = AppPreferences.init(this).getStringWithDefault("language_id", "de");
                // Forced on at every start, overriding any stored value.
                AppPreferences.init(this).setBoolean("alwaysHDIcon", true);

                // Cached formats are cleared when a non-default time format is chosen or the
                // language is one of those listed. The defaults "0" and "de" clear nothing.
                if (!"0".equals(tformat) || "en".equals(lang) || "it".equals(lang) || "pt".equals(lang) || "fr".equals(lang) || "pl".equals(lang) || "es".equals(lang) || "nl".equals(lang) || "ru".equals(lang) || "sk".equals(lang)) {
                    AppUtils.getInstance(this).getDbHelper().clearCachedFormats();
                }

                WebifConnection.getInstance().setResources(getResources());

                // Revalidate the premium purchase
                if (!ListingHelper.getInstance().isPurchased() || !ListingHelper.getInstance().isPurchaseCheckedThisWeek()) {
                    if (ListingHelper.getInstance().isPurchased()) {
                        AppUtils.log("Premium not validated");
                        ListingHelper.getInstance().savePurchaseCheckDate();
                        BillingManager.getInstanceWithOptions(this, true, false);
                    } else {
                        BillingManager.getInstanceWithOptions(this, true, false);
                    }
                }

                boolean setupComplete = AppPreferences.init(this).getBoolean("setup_complete", false);
                AppPreferences.init(this).getBoolean("initial_update", false);

                // The timeline parent is held weakly, so the opened TimelineActivity does not keep
                // this activity alive.
                if (AppPreferences.init(this).getBoolean("start_timeline", false)) {
                    AppUtils.getInstance(this).timelineParent = new WeakReference<>(this);
                    Intent i = new Intent(this, TimelineActivity.class);
                    startActivity(i);
                }

                // Fresh install: every migration flag handled in the else branch is stored as
                // already done, so a new user never runs those upgrade steps. The wizard is then
                // launched and this activity finished. finish() does not stop the code below,
                // which still runs in this onCreate.
                if (!setupComplete) {
                    AppPreferences.init(this).setString("max_services", "1000");

                    // Set v6.0 update flag
                    AppPreferences.getInstance().setBoolean("v600", true);
                    AppPreferences.getInstance().setBoolean("v610", true);
                    AppPreferences.getInstance().setBoolean("check_radio_bq", true);

                    AppPreferences.init(getApplicationContext()).setActiveFlag(true);

                    AppPreferences.init(this).setBoolean("db_cleanup_complete", true);

                    AppPreferences.getInstance().setBoolean("locations_fixed", true);
                    AppPreferences.getInstance().setBoolean("use_all_channels_set", true);

                    Intent guidedStepIntent = new Intent(this, GuidedStepWizardActivity.class);
                    // Non-lite builds open the wizard with no history, so it is not kept on the
                    // back stack after it leaves.
                    if (!AppUtils.getInstance(this).isLite())
                        guidedStepIntent.setFlags(guidedStepIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);

                    startActivity(guidedStepIntent);
                    finish();
                } else {
                    // Upgrade path for installs set up before v600: device info is queued first,
                    // then a bouquet update with mode 4, in the TaskManager queue.
                    if (!AppPreferences.getInstance().getBoolean("v600", false)) {
                        AppPreferences.getInstance().setBoolean("v600", true);

                        AppPreferences.init(this).setBoolean("check_radio_bq", true);

                        TaskManager.getInstance(this).addTask(new DeviceInfoTask());
                        TaskManager.getInstance(this).addTask(new BouquetUpdateEvent2("Bouquets Update", 4, false));
                    }

                    // The v610 notice is shown once, and only when AppUtils reports live channels.
                    if (!AppPreferences.getInstance().getBoolean("v610", false)) {
                        AppPreferences.getInstance().setBoolean("v610", true);

                        if (AppUtils.getInstance(this).hasLiveChannels()) {
                            DialogHelper.showWithResIds(this, R.string.livechannels_title, R.string.livechannels_msg, R.string.close, null);
                        }
                    }

                    // A further one-time bouquet update keyed by bq_update_v3, queued in addition
                    // to any queued above.
                    if (!AppPreferences.init(this).getBoolean("bq_update_v3", false)) {
                        AppPreferences.init(this).setBoolean("bq_update_v3", true);
                        TaskManager.getInstance(this).addTask(new BouquetUpdateEvent2("Bouquets Update", 4, false));
                    }
                }

                // The buy intent is handled before both autostart blocks, so buyDialogShown is
                // already set when the second one checks it.
                handleBuyIntent(this.getIntent());

                // The consent key depends on dataPolicyNew. Without consent the wizard opens in
                // data policy mode with the "avoidback" extra, on top of this activity.
                if (setupComplete && !AppPreferences.init(this).getBoolean(AppUtils.getInstance(this).dataPolicyNew ? "data_policy_consent" : "data_policy_checked", false)) {
                    Intent guidedStepIntent2 = new Intent(this, GuidedStepWizardActivity.class);
                    guidedStepIntent2.putExtra("datapolicy", true);
                    guidedStepIntent2.putExtra("avoidback", true);

                    startActivity(guidedStepIntent2);
                }
            }

            // Read again here because the earlier read lives inside the checkTvConditions block,
            // which may have been skipped.
            boolean setupComplete = AppPreferences.init(this).getBoolean("setup_complete", false);

            if (setupComplete) {
                AppPreferences.init(this).getBoolean("firetvstick2new2", false);
            }

            // Rate my app
            if (ListingHelper.getInstance().isPurchased() && !AppPreferences.getInstance().getBoolean("raterequest2", false) && setupComplete) {
                AppPreferences.getInstance().setBoolean("raterequest2", true);
                DialogHelper.showWithResIds(this, R.string.ratereq_title, R.string.ratereq_msg, R.string.ok, null);
            }

            // The alarm is rescheduled only when ListingHelper reports that updates should resume.
            if (ListingHelper.getInstance().checkResumeUpdate(this))
                scheduleUpdateAlarm();

            // v8000 upgrade: drops two keys in every profile and resets recommendations_setup_new3
            // to false, so the recommendations block below runs again in this same onCreate. It
            // then opens the wizard with the changelog extra.
            if (setupComplete && !AppPreferences.init(this).getBoolean("v8000", false)) {
                AppPreferences.init(this).setBoolean("guidedstep_workaround", true);

                AppPreferences.init(this).removeKeyForAllProfiles("settings_buffer");
                AppPreferences.init(this).removeKeyForAllProfiles("opengl_tv");
                AppPreferences.init(this).setBoolean("v8000", true);
                AppPreferences.init(this).setBoolean("recommendations_setup_new3", false);

                Intent guidedStepIntent2 = new Intent(this, GuidedStepWizardActivity.class);
                guidedStepIntent2.putExtra("changelog", true);

                startActivity(guidedStepIntent2);
            } else {
                if (setupComplete && !AppPreferences.init(this).getBoolean("v8000", false)) {
                    AppPreferences.init(this).setBoolean("v8000", true);
                    AppPreferences.init(this).setInt(-1, "opengl_tv");
                }
            }


            // Day-precision key shared by the license recheck and the HbbTV update below, so each
            // runs at most once per calendar day.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

            // Recommendations are set up once on API 26 and later when live channels exist; the
            // flag is written after setupRecommendations returns.
            if (setupComplete && !AppPreferences.init(this).getBoolean("recommendations_setup_new3", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && AppUtils.getInstance(this).hasLiveChannels()) {
                setupRecommendations();
                AppPreferences.init(this).setBoolean("recommendations_setup_new3", true);
            }

            // First autostart path: only autostart_playback counts here, and it ignores
            // buyDialogShown. autostartDone is set first, so the later path skips.
            if (setupComplete && AppPreferences.init(this).getBoolean("autostart_playback", false) && !autostartDone) {
                autostartDone = true;
                autoplayChannel();
            }

            // Cleared on every start.
            AppPreferences.getInstance().setBoolean("check_always_zap", false);

            // LAST_CRASH is filled by the catch block of a previous start; it is read through the
            // application context because that is where the catch writes it.
            final String lastCrash = AppPreferences.init(getApplicationContext()).getStringWithDefault("LAST_CRASH", "");

            if (lastCrash.length() > 0) {
                // The prompt key has hour precision, so at most one prompt or automatic report is
                // made per clock hour. If lastCrashTime already equals the current hour string,
                // the crash is only logged and cleared.
                DateFormat dateFormat2 = new SimpleDateFormat("dd.MM.yyyy HH");

                if (!AppPreferences.init(this).getStringWithDefault("lastCrashTime", "").equals(dateFormat2.format(new Date()))) {
                    AppPreferences.init(this).setString("lastCrashTime", dateFormat2.format(new Date()));

                    if (!AppPreferences.init(this).hasCrashLogSetting()) {
                        // Without a saved preference the user chooses always, yes or no, and the
                        // m_2 callback receives the crash text. With a saved preference and
                        // sendCrashLog on, the text is sent at once through LicenseAction tagged
                        // "C_8000".
                        DialogHelper.showWithOptionalButtons(this, R.string.sendcrash_title, R.string.sendcrash_msg, R.string.always, R.string.yes, R.string.no, new m_2(this, lastCrash, 26));
                    } else if (AppPreferences.init(this).getBoolean("sendCrashLog", false)) {
                        TaskManager.getInstance(this).addTask(new LicenseAction("C_" + DEFAULT_TIMEOUT, AppUtils.getInstance(this).getDeviceId(), ListingHelper.getInstance().isPurchased(), AppPreferences.getInstance().getBoolean("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false), (ListingHelper.getInstance().isPurchased() && ListingHelper.getInstance().hasPurchaseToken()), lastCrash));
                    }
                }

                AppUtils.logInfo("Last crash: " + lastCrash);

                // Cleared whether or not it was reported, so each crash text is handled once.
                AppPreferences.init(getApplicationContext()).setString("LAST_CRASH", "");

                // Debug builds also show the raw crash text, handled by callback code 1.
                if (AppUtils.isDebugBuild())
                    DialogHelper.showWithTexts(this, "Application crash", lastCrash, "OK", null, null, new MainActivityDialogCallback(this, 1));
            }

            // One-time defaults: display mode "-2" and autorefresh "-1". Each has a marker flag so
            // a later user change is not overwritten.
            if (!AppPreferences.init(this).getBoolean("defaultDisplayModeSet", false)) {
                AppPreferences.init(this).setBoolean("defaultDisplayModeSet", true);
                AppPreferences.init(this).setString("defaultDisplayMode", "-2");
            }


            if (!AppPreferences.init(this).getBoolean("settingsAutorefreshSet", false)) {
                AppPreferences.init(this).setBoolean("settingsAutorefreshSet", true);
                AppPreferences.init(this).setString("settings_autorefresh", "-1");
            }

            if (setupComplete) {
                ListingHelper.getInstance();
                // Daily license recheck for installs marked INVALID_VERSION or ONLINE_PURCHASE
                // (the second one is set by the "LICENSED_VERSION" event). The day is stored
                // first, so a failure waits until the next day.
                if ((AppPreferences.getInstance().getBoolean("INVALID_VERSION", false) || AppPreferences.init(this).getBoolean("ONLINE_PURCHASE", false)) && !AppPreferences.init(this).getStringWithDefault("lastLicenseCheck", "").equals(dateFormat.format(new Date()))) {
                    AppPreferences.init(this).setString("lastLicenseCheck", dateFormat.format(new Date()));
                    BillingManager.getInstanceWithOptions(this, true, false);

                    // Arguments: "OC", 5, the tag "D_8000", the device id, the purchase state, a
                    // stored flag, and whether a purchase with a token exists.
                    TaskManager.getInstance(this).addTask(new LicenseAction("OC", 5, "D_" + DEFAULT_TIMEOUT, AppUtils.getInstance(this).getDeviceId(), ListingHelper.getInstance().isPurchased(), AppPreferences.getInstance().getBoolean("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false), ListingHelper.getInstance().isPurchased() && ListingHelper.getInstance().hasPurchaseToken()));
                }
            }

            // Setup media session to receive voice commands
            if (AppPreferences.init(this).getBoolean("use_voice", true)) {
                // When use_voice is off, mediaSession stays null and the lifecycle methods skip
                // it.
                initMediaSession();
            }

            // Turns audio passthrough on once per install; later user changes persist because the
            // marker is set.
            if (!AppPreferences.init(this).getBoolean("audio_passthrough_set2", false)) {
                AppPreferences.init(this).setBoolean("audio_passthrough_set2", true);
                AppPreferences.init(this).setBoolean("audio_passthrough", true);
            }

            // Reset recording directory once on Android 10 and later
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!AppPreferences.init(this).getBoolean("recording_dir_updated", false)) {
                    // Clearing recording_dir_set makes the recording directory count as unchosen
                    // again, once per install on API 29 and later.
                    AppPreferences.init(this).setBoolean("recording_dir_updated", true);
                    AppPreferences.init(this).setBoolean("recording_dir_set", false);
                }
            }

            // When both PIN options are on, a non-cancelable PIN entry dialog opens at start; a
            // failed show is ignored, leaving the app unlocked.
            if (AppPreferences.init(this).getBoolean("check_password_protection", false) && AppPreferences.init(this).getBoolean("check_password_protect_app", false)) {
                PasswordDialog mDialogFragment = new PasswordDialog();
                mDialogFragment.setEnterMode();
                mDialogFragment.setPinPosition(0);
                mDialogFragment.disableCancel();

                try {
                    mDialogFragment.show(getFragmentManager(), "fragment_change_pin_dialog");
                } catch (Exception e) {
                    // Empty
                }
            }

            if (AppPreferences.init(this).getStringWithDefault("locked_until", null) != null) {
                try {
                    // locked_until is parsed with the Database timestamp format. If it lies in the
                    // past, diff is negative and the lock is cleared; if it lies 10 minutes ahead,
                    // diff is 600,000 and the locked dialog with callback code 2 is shown. A parse
                    // error leaves the value in place and shows nothing.
                    long time = Database.getTimeStampFormat().parse(AppPreferences.init(this).getStringWithDefault("locked_until", null)).getTime();
                    long now = System.currentTimeMillis();
                    long diff = time - now;

                    if (diff < 0) {
                        AppPreferences.init(this).setString("locked_until", null);
                    } else {
                        DialogHelper.showWithResIds(this, R.string.password_protection_title, R.string.password_wrong_locked, R.string.ok, new MainActivityDialogCallback(this, 2));
                    }
                } catch (Exception e) {
                    // Empty
                }
            }

            // Second autostart path, which also covers PiP autostart. It is skipped when the first
            // path already ran or the premium dialog is up.
            if (setupComplete && (AppPreferences.init(this).getBoolean("autostart_playback", false) || AppPreferences.init(this).getBoolean("autostart_pip", false)) && !autostartDone && !this.buyDialogShown) {
                autostartDone = true;

                if (AppPreferences.init(this).getBoolean("autostart_pip", false)) {
                    // For PiP autostart this flag in TVVideoActivity is set before playback
                    // begins.
                    TVVideoActivity.pipRecordingChecked = true;
                }

                autoplayChannel();
            }

            // Init for data updates
            if (!AppPreferences.init(this).getBoolean("check_dataupdate_set", false)) {
                // Enables the data update check once; the marker keeps a later opt-out.
                AppPreferences.init(this).setBoolean("check_dataupdate_set", true);
                AppPreferences.init(this).setBoolean("check_dataupdate", true);
            }

            DownloadUrlHandler urlHandler = DownloadUrlHandler.getInstance(this);
            // The URL handler is started on every onCreate, including after the wizard was
            // launched and finish() was called.
            urlHandler.start();

            // HbbTV update
            if (setupComplete && AppPreferences.init(null).getBoolean("hbbtv", true) && !dateFormat.format(new Date()).equals(AppPreferences.init(this).getStringWithDefault("last_hbbtv_update", ""))) {
                AppPreferences.init(this).setString("last_hbbtv_update", dateFormat.format(new Date()));
                TaskManager.getInstance(this).addTask(new HbbtvUpdateAction(false));
            }

            // Timezone check
            if (setupComplete && !AppPreferences.init(null).getBoolean("timezone_checked", false)) {
                // The timezone check is queued once per install; a wrong zone later arrives as
                // "TIMEZONE_WRONG" in propertyChange.
                AppPreferences.init(null).setBoolean("timezone_checked", true);
                TaskManager.getInstance(this).addTask(new TimezoneCheckAction());
            }

            // STRICTMODE
            if (AppUtils.getInstance(this).isStrictModeEnabled() && !AppUtils.getInstance(this).isLite()) {
                // Only logs leaked activities, SQLite objects and closables, and only when enabled
                // and not in lite builds.
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectActivityLeaks().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().build());
            }

            // Wraps the context here if attachBaseContext did not already mark AppUtils as
            // wrapped.
            if (!AppUtils.wrapped)
                AppUtils.wrapContext(this);

            // Get license remotely
            if (setupComplete && !AppPreferences.init(this).getBoolean("lic_check", false)) {
                AppPreferences.init(this).setBoolean("lic_check", true);
                // One-time "LC" license request after setup. The same stored flag is passed for
                // both of the last two booleans.
                TaskManager.getInstance(this).addTask(new LicenseAction("LC", 3, "C_" + DEFAULT_TIMEOUT_COPY, AppUtils.getInstance(this).getDeviceId(), ListingHelper.getInstance().isPurchased(), AppPreferences.getInstance().getBoolean("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false), AppPreferences.getInstance().getBoolean("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false)));
            }

            if (!AppPreferences.init(this).getBoolean("duplicatefix", false)) {
                AppPreferences.init(this).setBoolean("duplicatefix", true);
                // One-time bouquet update with mode 3, queued even before setup is complete.
                TaskManager.getInstance(this).addTask(new BouquetUpdateEvent2("Bouquet update", 3, false));
            }

            if (setupComplete)
                runDailyChecks();

            // Set proper values on Echo Show
            if (!AppPreferences.getInstance().getBoolean("echo_show_set", false) && AppUtils.isEchoShow()) {
                AppPreferences.getInstance().setBoolean("echo_show_set", true);

                AppPreferences.init(null).setString("fontScale", "1.9");
                AppUtils.fontScaleSetting = null;

                AppUtils.getInstance(this).restartApp(this, MainActivityTV.class);
            }

            // Migrates the old use_up_down switch into change_channels = "up" once; when the old
            // switch was off, change_channels is left as it was.
            if (!AppPreferences.getInstance().getBoolean("change_channels_set", false)) {
                AppPreferences.getInstance().setBoolean("change_channels_set", true);

                if (AppPreferences.init(this).getBoolean("use_up_down", false))
                    AppPreferences.init(this).setString("change_channels", "up");
            }

            // On API 34 and later, once setup is done, AppUtils checks the exact alarm permission,
            // which the update alarm depends on.
            if (setupComplete && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                AppUtils.checkExactAlarmPermission(this, false);
        } catch (Exception e) {
            AppUtils.logError("App crashed on startup", e);

            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));

            AppUtils.logError(errors.toString(), e);

            int version = 0;
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (Exception ex) {
                // Empty
            }

            AppPreferences.init(getApplicationContext()).setString("LAST_CRASH", "Crashed on startup in build " + version + " " + errors.toString());
        }
    }

    @Override
    public final void onDestroy() {
        // Releasing and nulling the session means a late onPause or onResume call is a no-op.
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }

        // Reset PIN
        AppPreferences.init(this).setBoolean("pin_success", false);
        AppPreferences.init(this).setStringSet("unlocked_bqs", new HashSet<String>());
        AppPreferences.init(this).setStringSet("unlocked_dirs", new HashSet<String>());

        // Detaches from AppUtils and its listener list, so propertyChange no longer runs against
        // the destroyed activity.
        AppUtils.getInstance(this).onActivityDestroy(this);
        AppUtils.getInstance(this).removeListener(this);

        try {
            if (clockTimer != null) {
                clockTimer.cancel();
                clockTimer = null;
            }
        } catch (Exception e) {
            // Empty
        }

        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // With ask_close_app on, back shows a confirmation dialog handled by callback code 0. The
        // result always comes from super.onKeyDown, for back as well as the guide key.
        if (PlayerActivity.isBackKey(keyCode)) {
            if (AppPreferences.init(this).getBoolean("ask_close_app", false)) {
                DialogHelper.showWithOptionalButtons(this, R.string.close, R.string.ask_close_app_question, R.string.ok, R.string.cancel, null, new MainActivityDialogCallback(this, 0));
            }
        } else if (keyCode == KeyEvent.KEYCODE_GUIDE) {
            // The guide key opens the timeline on top of this activity.
            Intent i = new Intent(this, TimelineActivity.class);
            startActivity(i);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A "BUY" intent delivered to an already running instance opens the premium dialog too.
        // getIntent() is not replaced, so onCreate-time code still sees the original intent.
        handleBuyIntent(intent);
    }

    @Override
    public final void onPause() {
        super.onPause();

        // The session goes inactive while paused; onResume turns it back on.
        if (mediaSession != null)
            mediaSession.setActive(false);

        try {
            if (clockTimer != null) {
                // The per-minute task stops while the screen is hidden; onResume creates a new
                // timer.
                clockTimer.cancel();
                clockTimer = null;
            }
        } catch (Exception e) {
            // Empty
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 0 is reported as a "PERMISSION_WRITE_RESULT" event. An empty
            // grantResults array, as from a cancelled request, counts as denied.
            case 0: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppUtils.getInstance(this).postEvent(true, "PERMISSION_WRITE_RESULT");
                } else {
                    AppUtils.getInstance(this).postEvent(false, "PERMISSION_WRITE_RESULT");
                }
                return;
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Preferences are synced on every resume, so changes made in other screens apply here.
        AppUtils.getInstance(this).syncPrefs(this);

        if (!ListingHelper.getInstance().isPurchased())
            BillingManager.getInstanceWithOptions(this, false, false);

        // Setup media session to receive voice commands
        if (mediaSession != null)
            mediaSession.setActive(true);

        // Posts "NOTIFICATION_STOP", the same event name propertyChange handles by running
        // MainActivityTask 0 on the UI thread.
        AppUtils.getInstance(null).postEvent(null, "NOTIFICATION_STOP");

        // A blocked install outside demo mode gets a billing recheck and a license request tagged
        // "B_8000" on every resume, followed by the invalid-version dialog.
        if (AppPreferences.init(this).getBoolean("BLKD", false) && !AppUtils.getInstance(this).isDemoMode()) {
            BillingManager.getInstanceWithOptions(this, true, false);

            TaskManager.getInstance(this).addTask(new LicenseAction("OC", 5, "B_" + DEFAULT_TIMEOUT, AppUtils.getInstance(this).getDeviceId(), StringUtils.isLicensed(), AppPreferences.getInstance().getBoolean("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false), (StringUtils.isLicensed() && ListingHelper.getInstance().hasPurchaseToken())));

            String str = AppPreferences.init(this).getStringWithDefault("REASON", this.getString(R.string.invalid_version_message));
            // {MAC} must be replaced before the braces are stripped, or the placeholder would be
            // broken. For REASON {"S":"Blocked {MAC}"} the steps give {"S":"Blocked <id>"}, then
            // "Blocked <id>"}, then "Blocked <id>", then Blocked <id>, and trim removes the outer
            // spaces.
            str = str.replace("{MAC}", ListingHelper.getInstance().getMacId(this));
            str = str.replace("{\"S\":", "");
            str = str.replace("}", "");
            str = str.replace("\"", "");

            // Only a "buy now" button is offered; its choice goes to callback code 3.
            DialogHelper.showStyled(this, this.getString(R.string.invalid_version_title), str.trim(), this.getString(R.string.buy_now_option), null, null, false, new MainActivityDialogCallback(this, 3));

        }

        boolean autoRefresh = AppPreferences.getInstance().getBoolean("dashboard_autorefresh", true);
        boolean showClock = AppPreferences.getInstance().getBoolean("show_clock", true);

        // After setup, when the dashboard auto-refresh or the clock is on, a UI task runs after 60
        // s and then every 60 s.
        if ((AppPreferences.init(this).getBoolean("setup_complete", false)) && (autoRefresh || showClock)) {
            try {
                // Any previous timer is cancelled first, so two resumes without a pause do not
                // stack timers.
                if (clockTimer != null)
                    clockTimer.cancel();

                clockTimer = new Timer();
                UiThreadTimerTask uitask;

                // The task receives showClock, so it can refresh without drawing the clock when
                // only auto-refresh is on.
                uitask = new UiThreadTimerTask(this, showClock);

                clockTimer.schedule(uitask, 60000, 60000);
            } catch (Exception e) {
                StringUtils.logException(e, new StringBuilder("Timer exception: "), false, false, false);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and later, resuming in picture-in-picture mode posts "STOP_PIP" and closes
            // this activity.
            if (this.isInPictureInPictureMode()) {
                AppUtils.getInstance(null).postEvent(null, "STOP_PIP");
                finish();
            }
        }
    }

    /**
     * Dispatches by event name. UI work goes through runOnUiThread, while preference writes,
     * finish and the restart calls run on the posting thread.
     */
    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        if ("NOTIFICATION_START".equals(event.getPropertyName())) {
            runOnUiThread(new TaskRunnable(this, event, 10));

        } else if ("REMOVE_PR".equals(event.getPropertyName())) {
            ListingHelper.getInstance();
            // "REMOVE_PR" clears the stored flag that the LicenseAction requests report.
            AppPreferences.getInstance().setBoolean("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false);

        } else if ("NOTIFICATION_STOP".equals(event.getPropertyName())) {
            runOnUiThread(new MainActivityTask(this, 0));

        } else if ("LICENSED_VERSION".equals(event.getPropertyName())) {

            // Acts only when not already licensed. It stores the flag, uses the MAC id as
            // PURCHASE_TOKEN and sets ONLINE_PURCHASE, which enables the daily license recheck in
            // onCreate. It then posts "RESTART_ACTIVITY".
            if (!StringUtils.isLicensed()) {
                ListingHelper.getInstance();
                AppPreferences.getInstance().setBoolean("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", true);
                AppPreferences.getInstance().setString("PURCHASE_TOKEN", ListingHelper.getInstance().getMacId(this));
                AppPreferences.getInstance().setBoolean("ONLINE_PURCHASE", true);
                AppUtils.getEventBus().postEvent(null, "RESTART_ACTIVITY");
            }

        } else if ("FINISH_APP".equals(event.getPropertyName())) {
            finish();

        } else if ("RESTART_APP_TV".equals(event.getPropertyName())) {
            // "RESTART_APP_TV" restarts with this class; "RESTART_APP_LEGACY" uses AppUtils'
            // legacy restart.
            AppUtils.getInstance(this).restartApp(this, MainActivityTV.class);

        } else if ("RESTART_APP_LEGACY".equals(event.getPropertyName())) {
            AppUtils.getInstance(this).restartLegacy(this);

        } else if ("TIMEZONE_WRONG".equals(event.getPropertyName())) {
            // "TIMEZONE_WRONG" and "DECODER_CHANGED" run MainActivityTask with codes 1 and 2 on
            // the UI thread.
            runOnUiThread(new MainActivityTask(this, 1));

        } else if ("DECODER_CHANGED".equals(event.getPropertyName())) {
            runOnUiThread(new MainActivityTask(this, 2));

        } else if ("HBBTV_UPDATED".equals(event.getPropertyName())) {
            setupRecommendations();
        }
    }

    /**
     * Needs BillingManager to already hold productDetails and a billingClient. Each failure is
     * logged, handed to deliverResult and shown through showErrorDialog. Every path that returns
     * normally sets purchase_started to true; only the IllegalArgumentException checks skip that.
     */
    public static void launchPurchase(Activity activity) {

        final BillingManager singleton = BillingManager.getInstanceWithOptions(activity, false, false);

        BillingManager.log("B: Started");

        // Without details or a client, an error dialog appears, the client is dropped and a new
        // connection starts; the purchase is not retried here.
        if (singleton.productDetails == null || singleton.billingClient == null) {
            BillingManager.log("B: ERROR: Details: " + singleton.productDetails + " Client: " + singleton.billingClient);
            singleton.showErrorDialog("1 - Not available - Please try again", "");
            singleton.billingClient = null;
            singleton.connect();
        } else {
            // Marked pending before any launch attempt, including attempts that fail below.
            singleton.pendingPurchase = true;

            // An activity reference from which the billing flow will be launched.
            final Activity billingFlowParamsActivity = singleton.activity;

            // paramsBuilder carries the product details and, when a one-time offer exists, its
            // offer token into the ProductDetailsParams constructor.
            m_2 paramsBuilder = new m_2();
            paramsBuilder.i = singleton.productDetails;

            if (singleton.productDetails.getOneTimePurchaseOfferDetails() != null) {
                paramsBuilder.j = singleton.productDetails.getOneTimePurchaseOfferDetails().offerToken;
            }

            zzm.zzc((ProductDetails) paramsBuilder.i, "ProductDetails is required for constructing ProductDetailsParams.");
            zzm.zzc((String) paramsBuilder.j, "offerToken is required for constructing ProductDetailsParams.");

            // The list holds exactly one entry, so the same-type and same-package checks below
            // compare that entry with itself and pass.
            java.util.List paramsList = Collections.singletonList(new ProductDetailsParams(paramsBuilder));

            // Launch the billing flow

            ArrayList arrayList = new ArrayList(paramsList);
            boolean hasProducts = !arrayList.isEmpty();
            if (!hasProducts) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            ProductDetailsParams firstParams = (ProductDetailsParams) arrayList.get(0);

            for (int i = 0; i < arrayList.size(); i++) {
                ProductDetailsParams params = (ProductDetailsParams) arrayList.get(i);
                if (params == null) {
                    throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                }
                if (i != 0) {
                    ProductDetails details = params.productDetails;
                    // "play_pass_subs" products are exempt from the same-type rule here and from
                    // the same-package rule below.
                    if (!details.productType.equals(firstParams.productDetails.productType) && !details.productType.equals("play_pass_subs")) {
                        throw new IllegalArgumentException("All products should have same ProductType.");
                    }
                }
            }

            String optString = firstParams.productDetails.json.optString("packageName");
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                ProductDetailsParams otherParams = (ProductDetailsParams) it.next();
                if (!firstParams.productDetails.productType.equals("play_pass_subs") && !otherParams.productDetails.productType.equals("play_pass_subs") && !optString.equals(otherParams.productDetails.json.optString("packageName"))) {
                    throw new IllegalArgumentException("All products must have the same package name.");
                }
            }
            BuyParams buyParams = new BuyParams();
            // hasSkuPackage is true when the first product's JSON carries a non-empty packageName.
            boolean noPackageName = arrayList.isEmpty() || ((ProductDetailsParams) arrayList.get(0)).productDetails.json.optString("packageName").isEmpty();
            buyParams.hasSkuPackage = !noPackageName;
            buyParams.obfuscatedAccountId = null;
            buyParams.obfuscatedProfileId = null;
            boolean isEmpty = TextUtils.isEmpty(null);
            boolean isEmpty2 = TextUtils.isEmpty(null);
            // Both inputs are null, so i2 is 0 and the conflict check below never throws.
            int i2 = (isEmpty && isEmpty2) ? 0 : 1;
            boolean isEmpty3 = TextUtils.isEmpty(null);
            if (i2 != 0 && !isEmpty3) {
                throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
            }
            // No subscription replacement: token and external id null, both modes 0.
            SubscriptionParams subscriptionParams = new SubscriptionParams();
            subscriptionParams.oldPurchaseToken = null;
            subscriptionParams.replaceProrationMode = 0;
            subscriptionParams.replacementMode = 0;
            subscriptionParams.originalExternalTransactionId = null;
            buyParams.subscriptionParams = subscriptionParams;
            buyParams.skuDetailsList = new ArrayList();
            buyParams.isOfferPersonalized = false;
            buyParams.productDetailsParamsList = zzu.zzj(arrayList);

            BillingResult response = null;

            // Launch
            if (!singleton.billingClient.isReady()) {
                BillingResult billingResult2 = BillingResults.SERVICE_DISCONNECTED;
                singleton.billingClient.logger.B(DateUtils.buildEvent(2, 2, billingResult2));
                singleton.billingClient.deliverResult(billingResult2);
                response = billingResult2;
            } else {
                ArrayList skuDetailsList = new ArrayList();
                skuDetailsList.addAll((ArrayList) buyParams.skuDetailsList);
                zzu productParamsList = (zzu) buyParams.productDetailsParamsList;
                StringUtils.consume(zzz.zza(skuDetailsList, null));
                ProductDetailsParams productDetailsParams = (ProductDetailsParams) zzz.zza(productParamsList, null);
                ProductDetails productDetails = productDetailsParams.productDetails;
                String productId = productDetails.productId;
                String productType = productDetails.productType;
                // Subscriptions need subscriptionsSupported; otherwise the final else branch
                // reports SUBSCRIPTIONS_NOT_SUPPORTED.
                if (!productType.equals("subs") || singleton.billingClient.subscriptionsSupported) {
                    // With the values set above, every term except hasSkuPackage has its default
                    // value, so hasExtraParams equals hasSkuPackage.
                    boolean hasExtraParams = !(((String) buyParams.obfuscatedAccountId) == null && ((String) buyParams.obfuscatedProfileId) == null && ((SubscriptionParams) buyParams.subscriptionParams).originalExternalTransactionId == null && ((SubscriptionParams) buyParams.subscriptionParams).replaceProrationMode == 0 && ((SubscriptionParams) buyParams.subscriptionParams).replacementMode == 0 && !buyParams.hasSkuPackage && !buyParams.isOfferPersonalized);
                    if (hasExtraParams && !singleton.billingClient.extraParamsSupported) {
                        zzb.zzj("BillingClient", "Current client doesn't support extra params for buy intent.");
                        BillingResult billingResult3 = BillingResults.EXTRA_PARAMS_NOT_SUPPORTED;
                        singleton.billingClient.logger.B(DateUtils.buildEvent(18, 2, billingResult3));
                        singleton.billingClient.deliverResult(billingResult3);
                        response = billingResult3;
                    } else if (skuDetailsList.size() > 1 && !singleton.billingClient.multiItemSupported) {
                        zzb.zzj("BillingClient", "Current client doesn't support multi-item purchases.");
                        BillingResult billingResult4 = BillingResults.MULTI_ITEM_NOT_SUPPORTED;
                        singleton.billingClient.logger.B(DateUtils.buildEvent(19, 2, billingResult4));
                        singleton.billingClient.deliverResult(billingResult4);
                        response = billingResult4;
                    } else if (!productParamsList.isEmpty() && !singleton.billingClient.productDetailsSupported) {
                        zzb.zzj("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                        BillingResult billingResult5 = BillingResults.PRODUCT_DETAILS_NOT_SUPPORTED;
                        singleton.billingClient.logger.B(DateUtils.buildEvent(20, 2, billingResult5));
                        singleton.billingClient.deliverResult(billingResult5);
                        response = billingResult5;
                    } else {
                        Future future = null;
                        // Clients with extra params support get a full Bundle and the
                        // BuyIntentTask; other clients use LegacyBuyIntentTask with fixed argument
                        // 2.
                        if (singleton.billingClient.extraParamsSupported) {
                            boolean pendingEnabled = singleton.billingClient.pendingPurchasesEnabled;
                            boolean alternativeEnabled = singleton.billingClient.alternativeBillingEnabled;
                            Bundle bundle = new Bundle();
                            bundle.putString("playBillingLibraryVersion", singleton.billingClient.libraryVersion);
                            // replacementMode wins over replaceProrationMode; both are 0 here, so
                            // no prorationMode is written.
                            if (((SubscriptionParams) buyParams.subscriptionParams).replacementMode != 0) {
                                bundle.putInt("prorationMode", ((SubscriptionParams) buyParams.subscriptionParams).replacementMode);
                            } else if (((SubscriptionParams) buyParams.subscriptionParams).replaceProrationMode != 0) {
                                bundle.putInt("prorationMode", ((SubscriptionParams) buyParams.subscriptionParams).replaceProrationMode);
                            }
                            if (!TextUtils.isEmpty((String) buyParams.obfuscatedAccountId)) {
                                bundle.putString("accountId", (String) buyParams.obfuscatedAccountId);
                            }
                            if (!TextUtils.isEmpty((String) buyParams.obfuscatedProfileId)) {
                                bundle.putString("obfuscatedProfileId", (String) buyParams.obfuscatedProfileId);
                            }
                            if (buyParams.isOfferPersonalized) {
                                bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
                            }
                            if (!TextUtils.isEmpty(((SubscriptionParams) buyParams.subscriptionParams).oldPurchaseToken)) {
                                bundle.putString("oldSkuPurchaseToken", ((SubscriptionParams) buyParams.subscriptionParams).oldPurchaseToken);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("oldSkuPurchaseId", null);
                            }
                            if (!TextUtils.isEmpty(((SubscriptionParams) buyParams.subscriptionParams).originalExternalTransactionId)) {
                                bundle.putString("originalExternalTransactionId", ((SubscriptionParams) buyParams.subscriptionParams).originalExternalTransactionId);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("paymentsPurchaseParams", null);
                            }
                            if (pendingEnabled) {
                                bundle.putBoolean("enablePendingPurchases", true);
                            }
                            if (alternativeEnabled) {
                                bundle.putBoolean("enableAlternativeBilling", true);
                            }
                            if (!skuDetailsList.isEmpty()) {
                                ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                new ArrayList<>();
                                new ArrayList<>();
                                new ArrayList<>();
                                new ArrayList<>();
                                Iterator it2 = skuDetailsList.iterator();
                                if (it2.hasNext()) {
                                    StringUtils.consume(it2.next());
                                    throw null;
                                }
                                if (!skuDetailsTokens.isEmpty()) {
                                    bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                }
                                if (skuDetailsList.size() > 1) {
                                    ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
                                    ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsList.size() - 1);
                                    for (int i3 = 1; i3 < skuDetailsList.size(); i3++) {
                                        StringUtils.consume(skuDetailsList.get(1));
                                        throw null;
                                    }
                                    bundle.putStringArrayList("additionalSkus", additionalSkus);
                                    bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                }
                            } else {
                                // Lists sized productParamsList.size() - 1 hold the products after
                                // the first. With one product the size is 0 and the loop adds
                                // nothing, so the additionalSkus keys are omitted.
                                ArrayList<String> additionalSkus = new ArrayList<>(productParamsList.size() - 1);
                                ArrayList<String> additionalSkuTypes = new ArrayList<>(productParamsList.size() - 1);
                                ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                ArrayList<String> offerIdTokens = new ArrayList<>();
                                ArrayList<String> serializedDocids = new ArrayList<>();
                                for (int i4 = 0; i4 < productParamsList.size(); i4++) {
                                    ProductDetailsParams productDetailsParams2 = (ProductDetailsParams) productParamsList.get(i4);
                                    ProductDetails productDetails2 = productDetailsParams2.productDetails;
                                    if (!productDetails2.skuDetailsToken.isEmpty()) {
                                        skuDetailsTokens.add(productDetails2.skuDetailsToken);
                                    }
                                    // Each product's offer token is added even when it is null, so
                                    // this branch always writes SKU_OFFER_ID_TOKEN_LIST.
                                    offerIdTokens.add(productDetailsParams2.offerToken);
                                    String serializedDocid = productDetails2.serializedDocid;
                                    if (!TextUtils.isEmpty(serializedDocid)) {
                                        serializedDocids.add(serializedDocid);
                                    }
                                    if (i4 > 0) {
                                        additionalSkus.add(((ProductDetailsParams) productParamsList.get(i4)).productDetails.productId);
                                        additionalSkuTypes.add(((ProductDetailsParams) productParamsList.get(i4)).productDetails.productType);
                                    }
                                }
                                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                if (!skuDetailsTokens.isEmpty()) {
                                    bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                }
                                if (!serializedDocids.isEmpty()) {
                                    bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
                                }
                                if (!additionalSkus.isEmpty()) {
                                    bundle.putStringArrayList("additionalSkus", additionalSkus);
                                    bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                }
                            }
                            // Because that list is always present in this branch, clients without
                            // offer token support get OFFER_TOKEN_NOT_SUPPORTED and no buy intent
                            // is requested.
                            if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !singleton.billingClient.offerTokensSupported) {
                                BillingResult billingResult6 = BillingResults.OFFER_TOKEN_NOT_SUPPORTED;
                                singleton.billingClient.logger.B(DateUtils.buildEvent(21, 2, billingResult6));
                                singleton.billingClient.deliverResult(billingResult6);
                                response = billingResult6;
                            } else {
                                ProductDetails productDetails3 = productDetailsParams.productDetails;
                                boolean hasPackageName;
                                if (!TextUtils.isEmpty(productDetails3.json.optString("packageName"))) {
                                    bundle.putString("skuPackageName", productDetails3.json.optString("packageName"));
                                    hasPackageName = true;
                                } else {
                                    hasPackageName = false;
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    bundle.putString("accountName", null);
                                }
                                // A PROXY_PACKAGE extra on the launching activity's intent is
                                // forwarded with its installed version, or "package not found"
                                // when it is not installed.
                                Intent intent = billingFlowParamsActivity.getIntent();
                                if (intent == null) {
                                    zzb.zzj("BillingClient", "Activity's intent is null.");
                                } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                                    String stringExtra = intent.getStringExtra("PROXY_PACKAGE");
                                    bundle.putString("proxyPackage", stringExtra);
                                    try {
                                        bundle.putString("proxyPackageVersion", singleton.billingClient.context.getPackageManager().getPackageInfo(stringExtra, 0).versionName);
                                    } catch (PackageManager.NameNotFoundException unused) {
                                        bundle.putString("proxyPackageVersion", "package not found");
                                    }
                                }
                                // Picks the highest request version the client supports: 17 with
                                // ProductDetails support and a non-empty list, otherwise 15 with
                                // package name support and a package name, otherwise 9 with
                                // pending purchases, else 6. With one product and ProductDetails
                                // support the result is 17.
                                int apiVersion = singleton.billingClient.productDetailsSupported && !productParamsList.isEmpty() ? 17
                                        : singleton.billingClient.packageNameSupported && hasPackageName ? 15
                                        : singleton.billingClient.pendingPurchasesEnabled ? 9 : 6;
                                // The task runs on the client's executor with a 5000 ms limit and
                                // reports through the client's result handler.
                                future = singleton.billingClient.runAsync(new BuyIntentTask(singleton.billingClient, apiVersion, productId, productType, buyParams, bundle), 5000L, null, singleton.billingClient.getResultHandler());
                            }
                        } else {
                            future = singleton.billingClient.runAsync(new LegacyBuyIntentTask(singleton.billingClient, productId, productType, 2), 5000L, null, singleton.billingClient.getResultHandler());
                        }

                        if (future != null) {
                            try {
                                try {
                                    // The calling thread blocks for up to 5000 ms here waiting for
                                    // the bundle.
                                    Bundle bundle2 = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                    int responseCode = zzb.zzb(bundle2, "BillingClient");
                                    String debugMessage = zzb.zzf(bundle2, "BillingClient");
                                    // A non-zero code becomes a BillingResult that carries the
                                    // bundle's debug message. Zero starts ProxyBillingActivity
                                    // with the BUY_INTENT PendingIntent from the bundle.
                                    if (responseCode != 0) {
                                        zzb.zzj("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                        response = new BillingResult();
                                        response.responseCode = responseCode;
                                        response.debugMessage = debugMessage;
                                        singleton.billingClient.logger.B(DateUtils.buildEvent(3, 2, response));
                                        singleton.billingClient.deliverResult(response);
                                    } else {
                                        Intent intent2 = new Intent(billingFlowParamsActivity, ProxyBillingActivity.class);
                                        intent2.putExtra("BUY_INTENT", (PendingIntent) bundle2.getParcelable("BUY_INTENT"));
                                        billingFlowParamsActivity.startActivity(intent2);

                                        response = BillingResults.OK;
                                    }
                                } catch (TimeoutException | CancellationException timeoutException) {
                                    zzb.zzk("BillingClient", "Time out while launching billing flow. Try to reconnect", timeoutException);
                                    BillingResult billingResult7 = BillingResults.SERVICE_TIMEOUT;
                                    singleton.billingClient.logger.B(DateUtils.buildEvent(4, 2, billingResult7));
                                    singleton.billingClient.deliverResult(billingResult7);
                                    response = billingResult7;
                                }
                            } catch (Exception exception) {
                                zzb.zzk("BillingClient", "Exception while launching billing flow. Try to reconnect", exception);
                                BillingResult billingResult8 = BillingResults.SERVICE_DISCONNECTED;
                                singleton.billingClient.logger.B(DateUtils.buildEvent(5, 2, billingResult8));
                                singleton.billingClient.deliverResult(billingResult8);
                                response = billingResult8;
                            }
                        }
                    }
                } else {
                    zzb.zzj("BillingClient", "Current client doesn't support subscriptions.");
                    BillingResult billingResult10 = BillingResults.SUBSCRIPTIONS_NOT_SUPPORTED;
                    singleton.billingClient.logger.B(DateUtils.buildEvent(9, 2, billingResult10));
                    singleton.billingClient.deliverResult(billingResult10);
                    response = billingResult10;
                }
            }

            // Logs the response code, or an empty string when no result was produced.
            BillingManager.log("B: Result " + ((response != null) ? response.responseCode : ""));

            // Codes 0 and 7 count as a started purchase and return without an error dialog. Any
            // other code shows "0 - <code>" with the debug message before falling through.
            if (response != null && (response.responseCode == 0 || response.responseCode == 7)) {
                AppPreferences.init(activity).setBoolean("purchase_started", true);
                return;
            }

            singleton.showErrorDialog("0 - " + ((response != null) ? response.responseCode : ""), (response != null) ? response.debugMessage : "");
        }

        // Reached by both the unavailable path and the error-dialog path, so purchase_started is
        // set even when no purchase screen opened.
        AppPreferences.init(activity).setBoolean("purchase_started", true);
    }

    /**
     * Plays the configured autoplay_channel when it is found in any bouquet. Otherwise it plays
     * the first selectable service of the first bouquet; with no bouquets, or an empty first
     * bouquet, nothing happens.
     */
    public final void autoplayChannel() {
        List<Bouquet> bqs = AppUtils.getInstance(this).getBouquetList();

        String chservice = AppPreferences.init(this).getStringWithDefault("autoplay_channel", "");

        if (chservice.length() > 0 && !"".equals(chservice)) {
            for (final Bouquet b : bqs) {
                // getServices is called before selectableServices is read, which suggests the list
                // is filled lazily by that call.
                b.getServices();
                for (final Service2 s : b.selectableServices) {
                    if (chservice.equals(s.getServiceRef())) {
                        ProgramEvent e = new ProgramEvent();
                        e.setServiceRef(s.getServiceRef());
                        e.setServiceName(s.name);
                        e.setTitle("");
                        // The first match ends the search even when it is not playable.
                        // ensureChannelPlayable may then have opened the BUY flow and finished
                        // this activity.
                        if (ensureChannelPlayable(e))
                            TVVideoActivity.playWithDecoder(this, e, b.bouquetName, null);
                        return;
                    }
                }
            }
        }

        if (bqs.size() > 0) {
            bqs.get(0).getServices();

            if (bqs.get(0).selectableServices.size() > 0) {
                // The fallback builds a ProgramEvent with an empty title and the first bouquet's
                // name, and goes through the same license gate as the configured channel.
                ProgramEvent e = new ProgramEvent();
                bqs.get(0).getServices();
                Service2 s = bqs.get(0).selectableServices.get(0);
                e.setServiceRef(s.getServiceRef());
                e.setServiceName(s.name);
                e.setTitle("");
                if (ensureChannelPlayable(e))
                    TVVideoActivity.playWithDecoder(this, e, bqs.get(0).bouquetName, null);
            }
        }
    }

}
