/*
 * Hosts one Leanback guided-step screen, chosen from boolean extras on the launching intent. With
 * no matching extra it shows the welcome wizard with profile 0 active. On creation it sets
 * AppUtils.guidedStepActive, registers as a provider property listener (removed in onDestroy), and
 * starts WebService when it is enabled and not running. Back presses and a granted write
 * permission are forwarded to provider listeners as named events. A START_SETUP event runs a
 * TaskRunnable on the UI thread.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import app.AppUtils;
import app.TvheadendProvider;
import app.connection.AppPreferences;
import app.connection.BackgroundTask;
import app.dialog.PiconProgressDialog;
import app.player.PlayerActivity;
import app.setup.ChangelogStepFragment;
import app.setup.DataPolicyStepFragment;
import app.setup.DownloadUrlStep;
import app.setup.LicensesStepFragment;
import app.setup.LogViewStepFragment;
import app.setup.ProfileEditStepFragment;
import app.setup.SettingsTransferStep;
import app.setup.WizardWelcomeFragment;
import app.tasks.TaskRunnable;
import app.webserver.WebServiceHandler;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

/**
 * This activity hosts the Leanback guided step support fragments.
 */
public class GuidedStepWizardActivity extends FragmentActivity implements PropertyChangeListener {

	/**
	 * Static weak reference that lets other code reach the current wizard without keeping it
	 * alive. It is replaced on every onCreate.
	 */
	public static WeakReference activityRef;
	/**
	 * Set from the "avoidback" extra. When true, onKeyDown swallows back keys.
	 */
	public boolean avoidBack = false;

	@Override
	public final void attachBaseContext(Context base) {
		try {
			if (base != null) {
				// The provider is initialised from the raw base before the locale and the 1.4 font
				// scale wrap it.
				TvheadendProvider.initInstance(base);
			}

			base = AppUtils.applyLocale(base);
			base = AppUtils.applyFontScale(base, 1.4f);
			super.attachBaseContext(base);
		} catch (Exception ex) {
			AppUtils.logError("Exception in attachBaseContext", ex);
		}
	}

	public final void startDataUpdate() {
		try {
			PiconProgressDialog progressDialog = new PiconProgressDialog(this, R.style.Theme_ZenroTec_Leanback_AlertDialog);
			progressDialog.setTitle(this.getString(R.string.please_wait));
			progressDialog.setMessage(this.getString(R.string.starting_dataupdate));
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();

			final Activity mySelf = this;
			// The task receives this activity in three argument positions, plus the dialog and a
			// mode of 0.
			BackgroundTask task = new BackgroundTask(mySelf, this, this, progressDialog, 0);
			task.executeOnExecutor(AppUtils.getProvider(this).getExecutor(0));
		} catch (Exception ex) {
		}
		// Outside the try, so the flag is cleared even if the dialog or the task failed to start.
		AppUtils.guidedStepActive = false;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		// Initialised again here, so the provider exists even when attachBaseContext got a null
		// base.
		TvheadendProvider.initInstance(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.guided_step_activity);

		activityRef = new WeakReference<Activity>(this);

		AppPreferences.init(this);

		AppUtils.getProvider(this).applyLocale(this);
		AppUtils.guidedStepActive = true;

		AppUtils.getProvider(this).addListener(this);

		// These preference flags are written on every creation of the wizard.
		AppPreferences.init(this).setBoolean("v8000", true);
		AppPreferences.init(this).setBoolean("v8000", true);
		AppPreferences.init(this).setBoolean("duplicatefix", true);
		AppUtils.getProvider(this).readTheme(this);

		// A missing intent or a missing extra both count as false.
		if (getIntent() != null && getIntent().getBooleanExtra("avoidback", false)) {
			avoidBack = true;
		} else {
			avoidBack = false;
		}

		// The extras are checked in a fixed order and the first true one wins. For example, an
		// intent with both "changelog" and "log" shows the changelog.
		if (getIntent() != null && getIntent().getBooleanExtra("profilemode", false)) {
			AppUtils.guidedStepActive = true;
			int profileId = getIntent().getIntExtra("profileid", 0);

			ProfileEditStepFragment profileEditStepFragment = new ProfileEditStepFragment();
			// In both branches the active profile becomes "profileid", defaulting to 0. A new
			// profile sets newProfile and profileSaved true, and an edit sets both false.
			if (getIntent().getBooleanExtra("new", false)) {
				AppUtils.logMessage("Creating new profile id " + profileId, false, false, false);
				AppPreferences.init(this).setActiveProfileId(profileId);
				profileEditStepFragment.newProfile = true;
				profileEditStepFragment.profileSaved = true;
			} else {
				AppUtils.logMessage("Editing profile id " + profileId, false, false, false);
				AppPreferences.init(this).setActiveProfileId(profileId);
				profileEditStepFragment.newProfile = false;
				profileEditStepFragment.profileSaved = false;
			}

			// The host container comes from the layout set above, so setContentView must run
			// before any addAsRoot.
			GuidedStepSupportFragment.addAsRoot(this, profileEditStepFragment, R.id.lb_guidedstep_host);
		} else if (getIntent() != null && getIntent().getBooleanExtra("changelog", false)) {
			GuidedStepSupportFragment.addAsRoot(this, new ChangelogStepFragment(), R.id.lb_guidedstep_host);
		} else if (getIntent() != null && getIntent().getBooleanExtra("licenses", false)) {
			LicensesStepFragment licensesStepFragment = new LicensesStepFragment();
			licensesStepFragment.licenseHtml = getIntent().getStringExtra("licensetext");
			GuidedStepSupportFragment.addAsRoot(this, licensesStepFragment, R.id.lb_guidedstep_host);
		} else if (getIntent() != null && getIntent().getBooleanExtra("datapolicy", false)) {
			DataPolicyStepFragment dataPolicyStepFragment = new DataPolicyStepFragment();
			dataPolicyStepFragment.finishAfterAccept = true;
			GuidedStepSupportFragment.addAsRoot(this, dataPolicyStepFragment, R.id.lb_guidedstep_host);
		} else if (getIntent() != null && getIntent().getBooleanExtra("directdownload", false)) {
			DownloadUrlStep downloadUrlStep = new DownloadUrlStep();
			GuidedStepSupportFragment.addAsRoot(this, downloadUrlStep, R.id.lb_guidedstep_host);
		} else if (getIntent() != null && getIntent().getBooleanExtra("downloadsettings", false)) {
			SettingsTransferStep settingsTransferStep = new SettingsTransferStep();
			settingsTransferStep.isUpload = false;
			GuidedStepSupportFragment.addAsRoot(this, settingsTransferStep, R.id.lb_guidedstep_host);
		} else if (getIntent() != null && getIntent().getBooleanExtra("uploadsettings", false)) {
			SettingsTransferStep settingsTransferStep = new SettingsTransferStep();
			settingsTransferStep.isUpload = true;
			GuidedStepSupportFragment.addAsRoot(this, settingsTransferStep, R.id.lb_guidedstep_host);
		} else if (getIntent() != null && getIntent().getBooleanExtra("log", false)) {
				GuidedStepSupportFragment.addAsRoot(this, new LogViewStepFragment(), R.id.lb_guidedstep_host);
		} else {
			// The default path resets the active profile to 0 before the welcome wizard.
			AppPreferences.init(this).setActiveProfileId(0);
			GuidedStepSupportFragment.addAsRoot(this, new WizardWelcomeFragment(), R.id.lb_guidedstep_host);
		}

		// "webservice_enabled" defaults to true, so the service starts unless it was explicitly
		// disabled or is already running.
		if (!StartReceiver.isServiceRunning(this, WebService.class.getName()) && AppPreferences.init(this).getBoolean2("webservice_enabled", true)) {
			// From Android 8.0, the service is started as a foreground service, which must then
			// call startForeground promptly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				AppUtils.logMessage("Starting foreground service", false, false, false);
				startForegroundService(new Intent(this, WebService.class));
			} else {
				startService(new Intent(this, WebService.class));
			}
		}
	}

	@Override
	public final void onDestroy() {
		// Pairs with addListener in onCreate, so the provider stops holding this destroyed
		// activity.
		AppUtils.getProvider(this).removeListener(this);
		// Both WebServiceHandler fields are reset to -1 when the wizard closes.
		WebServiceHandler.callMode = -1;
		WebServiceHandler.callIndex = -1;
		super.onDestroy();
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// With avoidBack set, back keys are consumed before any listener hears them.
		if (avoidBack && PlayerActivity.isBackKey(keyCode)) {
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Listeners are notified with a null value, and default handling still runs
			// afterwards.
			AppUtils.getProvider(this).notifyListeners2(null, "BACK_CLICKED");
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 680) {
			// Only a grant of the first permission is reported. A denial sends nothing.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				AppUtils.getProvider(this).notifyListeners2(true, "PERMISSION_WRITE_RESULT_IMPORT");
			}
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// One-time: the first resume after setup completes sets "guidedstep_workaround" and closes
		// the wizard, and later resumes do nothing.
		if (AppPreferences.init(this).getBoolean2("setup_complete", false) &&
				!AppPreferences.init(this).getBoolean2("guidedstep_workaround", false)) {
			AppUtils.logMessage("GuidedStep onResume workaround", false, false, false);
			AppPreferences.init(this).setBoolean("guidedstep_workaround", true);
			finish();
		}
	}

	@Override
	public final void propertyChange(final PropertyChangeEvent event) {
		if ("START_SETUP".equals(event.getPropertyName())) {
			// Events may arrive off the main thread, so the task is posted to the UI thread.
			runOnUiThread(new TaskRunnable(this, 5));
		}
	}
}
