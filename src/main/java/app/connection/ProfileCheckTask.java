/*
 * Runs a receiver connection check off the main thread and, depending on its flags, either probes
 * one named profile, probes only the active profile, or searches several profiles and makes the
 * first one that answers the active profile. doInBackground stores the outcome in found,
 * profileChanged and result, and it may clear AppPreferences.active when a profile answers.
 * onPostExecute then reads those fields on the main thread. After a failure with showError set, it
 * maps the last WebifConnection message to a detail text for an error dialog. After a success, it
 * updates BaseActivity.currentQuery and may replay offline timers, reschedule a missed
 * auto-update, and queue receiver-switch and timer-update tasks. PROFILE_SEARCHING and
 * PROFILE_SEARCHING_DONE events bracket the whole check.
 */
package app.connection;

import static app.connection.AppPreferences.init;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import app.AppUtils;
import app.StringUtils;
import app.WebifConnection;
import app.action.OfflineTimerTask;
import app.action.ReceiverSwitchTask;
import app.action.TaskManager;
import app.action.TimerUpdateTask;
import app.format.Database;
import app.timer.edit.TimerData;

import de.zenrotec.dreamepg.AlarmManagerReceiver;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Asynchronous check whether a reachable receiver profile is available, switching the active profile if needed
 */
public final class ProfileCheckTask extends AsyncTask {

	/**
	 * When true and profileName is null, doInBackground searches across profiles instead of
	 * probing only the active one. onPostExecute marks the app offline on failure only when this
	 * is set.
	 */
	public final boolean findWorking;
	/**
	 * Display name of the single profile to probe. When it is non-null it takes precedence over
	 * the search, and a name that matches no profile leaves found false without any probe.
	 */
	public final String profileName;
	/**
	 * Listener whose context is used for all dialog and preference work in onPostExecute, and
	 * whose multipleCall is compared with the active profile id after the check.
	 */
	public final ProfileChangeListener state;
	/**
	 * On failure, true shows the connection-error dialog; false instead switches currentQuery to
	 * the offline title.
	 */
	public final boolean showError;
	public final Context context;
    /**
     * Overwritten by each probe and so decided by the last one: true unless the standby state is
     * -1 or 2.
     */
    public boolean found = false;
    /**
     * Set only by the search stages when they adopt a different profile, or re-adopt one while the
     * offline flag was set. Confirming the active profile or probing a named profile leaves it
     * false.
     */
    public boolean profileChanged = false;
    /**
     * Raw standby state from the last probe, or -1 if no probe ran. A value of 1 also triggers a
     * reachability check at the end of doInBackground.
     */
    public int result = -1;

    /**
     * The first listener only receives the pre-check active profile id in multipleCall; the third
     * listener is the one kept as state.
     */
    public ProfileCheckTask(
            ProfileChangeListener profileChangeListener,
            Context context,
            ProfileChangeListener listener,
            boolean showError,
            boolean findWorking,
            String profileName) {
        this.context = context;
        this.showError = showError;
        this.findWorking = findWorking;
        this.state = listener;
        this.profileName = profileName;
        // Snapshot taken before any probe can move the active profile, so onPostExecute can detect
        // a switch involving an Other-type profile.
        profileChangeListener.multipleCall = init(context).activeProfileId;
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        String[] strArr = (String[]) objects;
        AppUtils.log("Checkconnection: Started, profile: " + this.profileName + " Find working: " + this.findWorking, false, false, false);
        AppUtils.getInstance(this.context).sendEvent(null, "PROFILE_SEARCHING");
        // The search tries a preferred profile first, then the current active profile, then
        // non-Other profiles, then Other profiles if autoswitch is on. Example: active id 3, not
        // Other, offline flag clear. Profile 0 is probed first. If that fails, profile 3 is
        // probed. If that fails too, every remaining non-Other profile is probed except 0 and 3.
        if (this.findWorking && this.profileName == null) {
            //check connection providing auto-switch feature if no details are available
            int activeProfileId = AppPreferences.getInstance().activeProfileId;
            ArrayList arrayList = new ArrayList();
            if (init(this.context).getBoolean2("check_preferdefaultprofile", true)) {
                boolean z = init(this.context).getString2(activeProfileId, "profile_type").equals("Other");
                // This stage runs when the offline flag is set, or when the active profile is not
                // Other and its id is not 0. A non-Other active profile is redirected to profile
                // 0, while an Other profile stays as it is.
                if (AppPreferences.getInstance().active || !(z || AppPreferences.getInstance().activeProfileId == 0)) {
                    activeProfileId = AppPreferences.getInstance().activeProfileId;
                    if (!init(this.context).getString2(activeProfileId, "profile_type").equals("Other")) {
                        activeProfileId = 0;
                    }
                    result = WebifConnection.getInstance().getStandbyState(activeProfileId);
                    // Only -1 and 2 count as failure; any other state, such as 0 or 1, counts as
                    // found.
                    boolean z2 = (result == -1 || result == 2) ? false : true;
                    this.found = z2;
                    // Tried ids are collected so that later stages skip them.
                    arrayList.add(Integer.valueOf(activeProfileId));
                    AppUtils.getInstance(this.context).sendEvent(AppPreferences.getInstance().getActiveProfileName(), "PROFILE_CHANGED");
                }
                // Falls back to profile 0 when the first probe failed and 0 was not tried yet.
                // This is skipped for an Other active profile unless the offline flag is set.
                if (!this.found && !arrayList.contains(0) && (!z || AppPreferences.getInstance().active)) {
                    activeProfileId = 0;
                    result = WebifConnection.getInstance().getStandbyState(0);
                    boolean z2 = (result == -1 || this.result == 2) ? false : true;
                    this.found = z2;
                }
                if (found) {
                    // Adopts the found id only if it differs from the active id or the offline
                    // flag is set, and never in restricted mode.
                    if (!AppUtils.isRestrictedMode() && (AppPreferences.getInstance().activeProfileId != activeProfileId || AppPreferences.getInstance().active)) {
                        this.profileChanged = true;
                        AppPreferences.init(this.context).setActiveProfileId(activeProfileId);
                        AppPreferences.init(this.context).active = false;
                        AppUtils.log("CheckConnectionTask: Changed to: " + activeProfileId, false, false, false);
                        AppUtils.getInstance(this.context).sendEvent(AppPreferences.getInstance().getActiveProfileName(), "PROFILE_CHANGED");
                    }
                }
                arrayList.add(Integer.valueOf(activeProfileId));
            }
            // An empty list happens only when check_preferdefaultprofile is off. Otherwise the
            // active profile is probed here only if its id is not 0, because profile 0 was handled
            // above.
            if (!this.found && (arrayList.size() == 0 || AppPreferences.getInstance().activeProfileId != 0)) {
                activeProfileId = AppPreferences.getInstance().activeProfileId;
                result = WebifConnection.getInstance().getStandbyState(activeProfileId);
                boolean z2 = (result == -1 || this.result == 2) ? false : true;
                this.found = z2;
                arrayList.add(Integer.valueOf(activeProfileId));
                if (found && !AppUtils.isRestrictedMode()) {
                    // Keeps the same id but clears the offline flag; profileChanged stays false
                    // because the profile did not change.
                    AppPreferences.init(this.context).setActiveProfileId(activeProfileId);
                    AppPreferences.init(this.context).active = false;
                    AppUtils.log("CheckConnectionTask: Active connection is fine: " + AppPreferences.getInstance().activeProfileId, false, false, false);
                    AppUtils.getInstance(this.context).sendEvent(AppPreferences.getInstance().getActiveProfileName(), "PROFILE_CHANGED");
                }
            }
            if (!this.found) {
                // Profile keys are strings parsed to ints. This pass probes untried non-Other
                // profiles in key order and stops at the first one that answers and can be
                // adopted.
                for (Object next : AppPreferences.getInstance().getProfileKeys()) {
                    if (!arrayList.contains(Integer.valueOf((String) next)) && !init(this.context).getString2(Integer.parseInt((String) next), "profile_type").equals("Other")) {
                        result = WebifConnection.getInstance().getStandbyState(Integer.parseInt((String) next));
                        boolean z3 = (result == -1 || result == 2) ? false : true;
                        this.found = z3;
                        if (z3 && !AppUtils.isRestrictedMode()) {
                            AppUtils.log("CheckConnectionTask: Changed to: " + next, false, false, false);
                            this.profileChanged = true;
                            AppPreferences.init(this.context).setActiveProfileId(Integer.parseInt((String) next));
                            AppPreferences.init(this.context).active = false;
                            AppUtils.getInstance(this.context).sendEvent(AppPreferences.getInstance().getActiveProfileName(), "PROFILE_CHANGED");
                            break;
                        }
                    }
                }
                // The !found test also stops this pass after a success in the previous loop,
                // because that loop's break leaves only itself.
                for (Object next2 : AppPreferences.getInstance().getProfileKeys()) {
                    if (!this.found && !arrayList.contains(Integer.valueOf((String) next2)) && init(this.context).getString2(Integer.parseInt((String) next2), "profile_type").equals("Other") && init(this.context).getBoolean2("autoswitch", false)) {
                        result = WebifConnection.getInstance().getStandbyState(Integer.parseInt((String) next2));
                        boolean z4 = (result == -1 || result == 2) ? false : true;
                        this.found = z4;
                        if (z4 && !AppUtils.isRestrictedMode()) {
                            AppUtils.log("CheckConnectionTask: Changed to: " + next2, false, false, false);
                            this.profileChanged = true;
                            AppPreferences.init(this.context).setActiveProfileId(Integer.parseInt((String) next2));
                            AppPreferences.init(this.context).active = false;
                            AppUtils.getInstance(this.context).sendEvent(AppPreferences.getInstance().getActiveProfileName(), "PROFILE_CHANGED");
                            break;
                        }
                    }
                }
            }
        } else if (this.profileName != null) {

            for (Object next3 : AppPreferences.getInstance().getProfileKeys()) {
                // Matches by display name. The break ends the loop after the first match whether
                // or not the probe succeeded, so later profiles with the same name are never
                // probed.
                if (AppPreferences.getInstance().getProfileNameById(Integer.parseInt((String) next3)).equals(this.profileName)) {
                    result = WebifConnection.getInstance().getStandbyState(Integer.parseInt((String) next3));
                    boolean z5 = (result == -1 || result == 2) ? false : true;
                    this.found = z5;
                    // In restricted mode the named profile is still probed but never made active.
                    if (z5 && !AppUtils.isRestrictedMode()) {
                        AppPreferences.init(this.context).setActiveProfileId(Integer.parseInt((String) next3));
                        AppPreferences.init(this.context).active = false;
                        AppUtils.getInstance(this.context).sendEvent(AppPreferences.getInstance().getActiveProfileName(), "PROFILE_CHANGED");
                    }
                    break;
                }
            }
        } else {
            // Plain check: it never switches profiles and only clears the offline flag when the
            // active profile answers.
            this.result = WebifConnection.getInstance().getStandbyState(AppPreferences.getInstance().activeProfileId);
            boolean z6 = (result == -1 || result == 2) ? false : true;
            this.found = z6;
            if (this.found) {
                AppPreferences.init(this.context).active = false;
            }
        }
        // State 1 already counts as found; it additionally asks WebifConnection to recheck
        // reachability.
        if (result == 1) {
            WebifConnection.getInstance().checkReachability();
        }
        return null;
    }

	@Override
	public final void onPostExecute(Object o) {
		if (!this.isCancelled()) {
			boolean find = this.found;
            // The local named found holds profileChanged, while find holds the probe outcome.
            boolean found = this.profileChanged;
			int result = this.result;
			Context context = this.state.context;
			AppUtils.log("Profile check finished, powerstate: " + result + " Result: " + find + " Activated: " + init(context).getActiveProfileName(), false, false, false);
			AppUtils.getInstance(context).sendEvent(null, "POWERSTATE_AVAILABLE");
			// Captured before the failure branch below can set the offline flag. The follow-up
			// block later in this method runs only if the flag was clear here and the probe
			// succeeded.
			boolean active = init(context).active;
			// Only a failed search marks the app offline and announces the offline title as the
			// profile name.
			if (!find && this.findWorking) {
				init(context).active = true;
				AppUtils.getInstance(context).sendEvent(context.getString(R.string.offline), "PROFILE_CHANGED");
			}
			if (showError && !find) {
				// The last message is matched by upper-case substring and the first match wins.
				// Example: a message containing "401/" yields a credentials text, chosen by
				// whether internal authentication is enabled. A FileNotFoundException message is
				// treated the same way.
				String msg = null;
				if (WebifConnection.getInstance().getLastMessage() != null) {
					if (WebifConnection.getInstance().getLastMessage().toUpperCase().contains("403/")) {
						msg = context.getString(R.string.server_forbidden);
					} else if (WebifConnection.getInstance().getLastMessage().toUpperCase().contains("401/")) {
						if (init(context).getBoolean2("check_useauthentication_internal", false)) {
							msg = context.getString(R.string.check_user_password);
						} else {
							msg = context.getString(R.string.check_user_password_needlogin);
						}
					} else if (WebifConnection.getInstance().getLastMessage().toUpperCase().contains("412/")) {
						msg = context.getString(R.string.check_user_password_token);
					} else if (WebifConnection.getInstance().getLastMessage().toUpperCase().contains("SSLHANDSHAKE")) {
						msg = context.getString(R.string.server_msg_ssl);
					} else if (WebifConnection.getInstance().getLastMessage().toUpperCase().contains("UNKNOWNHOSTEXCEPTION")) {
						msg = context.getString(R.string.server_unknownhost_msg);
					} else if (WebifConnection.getInstance().getLastMessage().toUpperCase().contains("EHOSTUNREACH") || WebifConnection.getInstance().getLastMessage().toUpperCase().contains("NULLPOINTEREXCEPTION")) {
						msg = context.getString(R.string.server_unreachable_msg);
					} else if (WebifConnection.getInstance().getLastMessage().toUpperCase().contains("EOFEXCEPTION") || WebifConnection.getInstance().getLastMessage().toUpperCase().contains("ECONNREFUSED")) {
						msg = context.getString(R.string.server_msg_https);
					} else if (WebifConnection.getInstance().getLastMessage().toUpperCase().contains("FILENOTFOUNDEXCEPTION")) {
						if (init(context).getBoolean2("check_useauthentication_internal", false)) {
							msg = context.getString(R.string.check_user_password);
						} else {
							msg = context.getString(R.string.check_user_password_needlogin);
						}
					} else if (WebifConnection.getInstance().getLastMessage().toUpperCase().contains("SOCKETTIMEOUTEXCEPTION")) {
						msg = context.getString(R.string.server_unreachable_port_msg);
					} else if (WebifConnection.getInstance().getLastMessage().equalsIgnoreCase("UNKNOWN")) {
						msg = context.getString(R.string.server_unreachable_msg);
					} else {
						msg = AppUtils.formatMessage(context, context.getString(R.string.please_check_data) + " " + WebifConnection.getInstance().getLastMessage());
					}
				} else {
					msg = AppUtils.formatMessage(context, context.getString(R.string.please_check_data) + " " + WebifConnection.getInstance().getLastMessage());
				}

				// A host containing an underscore overrides whatever text was chosen above.
				if (init(context).getStringWithDefault("edittext_host_internal", "").contains("_")) {
					msg = context.getString(R.string.underscore_not_allowed);
				}
				// The dialog body always shows the generic error message. The mapped text reaches
				// the user only through the Details button, handled by ConnectionErrorDialog,
				// while Next goes to DialogClickHandler with code 0.
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, AppUtils.getInstance(context).getDialogTheme());
				alertBuilder.setTitle(R.string.connection_error);
				alertBuilder.setMessage(R.string.connection_error_msg);
				alertBuilder.setPositiveButton(R.string.next, new DialogClickHandler(this.state, 0));
				String string = msg;
				alertBuilder.setNegativeButton(R.string.details, new ConnectionErrorDialog(this.state, string, find));
				// Any exception raised while showing the dialog is ignored, so the rest of
				// onPostExecute still runs.
				try {
					alertBuilder.create().show();
				} catch (Exception ignored) {
				}
			}
			// currentQuery caches the profile name last shown; after a success, a mismatch
			// triggers refreshProfile and a PROFILE_CHANGED event.
			if (find && !BaseActivity.currentQuery.equals(init(context).getActiveProfileName())) {
				AppUtils.getInstance(context).refreshProfile();
				AppUtils.getInstance(context).sendEvent(null, "PROFILE_CHANGED");
			}
			if (find) {
				BaseActivity.currentQuery = init(context).getActiveProfileName();
			}
			if (!find || !found) {
				// A silent failure switches currentQuery to the offline title; with showError set,
				// the cached name is kept.
				if (!showError && !find && !BaseActivity.currentQuery.equals(context.getString(R.string.offline_title))) {
					BaseActivity.currentQuery = context.getString(R.string.offline_title);
				}
			} else if (!BaseActivity.currentQuery.equals(init(context).getActiveProfileName())) {
				BaseActivity.currentQuery = init(context).getActiveProfileName();
			}
			// Follow-up work runs only after a successful check that started while the app was not
			// marked offline.
			if (!active && find) {
				AppUtils.log("onConnectionCheckTaskCompleted: Result " + find + " Active profile: " + AppPreferences.getInstance().activeProfileId, false, false, false);
				// Pending offline timers are replayed once. The flag is cleared first, then each
				// enabled, unfinished timer with state -100 for the current profile is queued as
				// an OfflineTimerTask in start order.
				if (init(context).getBoolean2("offline_timer_available", false)) {
					init(context).setBoolean("offline_timer_available", false);
					Database database = AppUtils.getInstance(context).database;
					// Open offline timers that have not ended yet, restricted to the current profile
					String selection = StringUtils.concat("disabled = 0  AND end > \"", Database.getTimeStampFormat().format(new Date()), "\" AND state = -100");
					Context dbContext = database.context;
					// Profile id 0 matches rows with a NULL pid, while other profiles match their
					// numeric id; for example, profile 3 appends " AND pid = 3".
					String query = init(dbContext).getProfileId() == 0 ? StringUtils.concatPair(selection, " AND pid IS NULL")
							: StringUtils.builderOf(selection, " AND pid = ").append(init(dbContext).getProfileId()).toString();
					ArrayList timers = Database.parseTimers(database.database.query("timer", null, query, null, null, null, "start"));
					if (timers.size() > 0) {
						ArrayList arrayList = new ArrayList();
						for (Object tDObject : timers) {
							TimerData timerData = (TimerData) tDObject;
							TaskManager.getInstance(context).addTask(new OfflineTimerTask(timerData));
							if (!arrayList.contains(timerData.getNameOrEmpty())) {
								arrayList.add(timerData.getNameOrEmpty());
							}
						}
					}
				}
				// A missed auto-update is resumed. The failure flag is cleared as soon as it is
				// read, so one recorded failure causes at most one retry.
				if (init(context).getBoolean2("check_resumeupdate", true)) {
					boolean updateFailed = init(context).getBoolean2("lastUpdateFailed", false);
					init(context).setBoolean("lastUpdateFailed", false);
					String lastUpdated = init(context).getStringWithDefault("last_autoupdate", null);
					String nextUpdate = init(context).getStringWithDefault("next_autoupdate", null);
					AppUtils.log("Last update: " + lastUpdated + " Next update: " + nextUpdate, false, false, false);
					if (!updateFailed && nextUpdate != null && nextUpdate.length() > 0 && lastUpdated != null && lastUpdated.length() > 0) {
						try {
							Date nextUpdateDate = Database.getTimeStampFormat().parse(nextUpdate);
							Date lastUpdateDate = Database.getTimeStampFormat().parse(lastUpdated);
							Date currentDate = new Date();
							// A scheduled update that fell between the last update and now counts
							// as skipped. Example: last 10:00, next 12:00, now 13:00 triggers a
							// retry; with next at 14:00 it does not.
							if (lastUpdateDate.before(nextUpdateDate) && nextUpdateDate.before(currentDate)) {
								AppUtils.log("Skipped update. Retrying.", false, false, false);
								updateFailed = true;
							}
						} catch (ParseException ignored) {
						}
					}
					if (updateFailed) {
						AppUtils.log("Last update failed. Trying again", false, false, false);
						Calendar calendar = Calendar.getInstance();
						// The retry alarm is set one minute from now, and resumedUpdate is
						// recorded before the alarm is set up.
						calendar.add(Calendar.MINUTE, 1);
						init(context).setBoolean("resumedUpdate", true);
						AlarmManagerReceiver.setupAlarm(
								this.state.context,
								init(context).getBoolean2("check_dataupdate", false),
								init(context).getStringWithDefault("update_interval", "0"),
								calendar.getTimeInMillis(),
								false,
								124);
					}
				}
				// z tests the profile that was active before the check, and equals tests the
				// profile_type setting read without a profile id.
				boolean z = init(context).getString2(this.state.multipleCall, "profile_type").equals("Other");
				boolean equals = init(context).getStringWithDefault("profile_type", "").equals("Other");
				// A change of active profile where either side is Other queues a
				// ReceiverSwitchTask, except in restricted mode.
				if (this.state.multipleCall != init(context).activeProfileId && (z || equals)) {
					AppUtils.log("Other receiver switch happened", false, false, false);
					if (!AppUtils.isRestrictedMode()) {
						TaskManager.getInstance(context).addTask(new ReceiverSwitchTask());
					}
				}
				if (init(context).getBoolean2("check_timer_autoupdate", true) && !AppUtils.isRestrictedMode() && !AppUtils.getInstance(context).reducedMode) {
					// The timer refresh runs 5000 ms later. Its third argument is true only when
					// neither Other test matched.
					TaskManager.getInstance(context).addTaskDelayed(new TimerUpdateTask(7, true, !z && !equals), 5000);
				} else if (AppUtils.getInstance(context).reducedMode || AppUtils.isRestrictedMode()) {
					// In reduced or restricted mode, the alternative refresh is queued only while
					// the app is not busy and updates are not suppressed.
					if (!AppUtils.getInstance(context).isBusy() && !AppUtils.getInstance(context).updateSuppressed) {
						TaskManager.getInstance(context).addTaskDelayed(new TimerUpdateTask(5, false, false), 5000);
					}
				}
			}
			if (active && !find) {
				int defaultCode = BaseBroadcastReceiver.DEFAULT_CODE;
			}
			// Clears the shared running flag and announces completion; both happen only on the
			// non-cancelled path.
			ProfileChangeListener.profileCheckRunning = false;
			AppUtils.getInstance(context).sendEvent(null, "PROFILE_SEARCHING_DONE");
			return;
		}
		AppUtils.log("Profile check skipped", false, false, false);
	}

}
