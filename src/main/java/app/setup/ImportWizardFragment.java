/*
 * Presents a wizard step with three choices: import a backup from the downloads folder, open a
 * settings-upload step, or return to the welcome step. Choosing import first asks AppUtils for
 * storage permission. When that call returns true, it posts the "PERMISSION_WRITE_RESULT_IMPORT"
 * event, which propertyChange handles by building a PreferencesBackup and importing it. The
 * fragment registers itself with AppUtils in setButtonActions and unregisters in onDestroy, so it
 * only receives events between those two calls.
 */
package app.setup;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import de.zenrotec.dreamepg.GuidedStepWizardActivity;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import app.AppUtils;
import app.backup.PreferencesBackup;
import app.player.DialogHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.List;

public class ImportWizardFragment extends BaseGuidedStepFragment implements PropertyChangeListener {

	@Override
	public final void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

		// The ids set here (1000, 1100 and -5) are the ones onGuidedActionClicked matches.
		// Changing one without the other leaves that action doing nothing.
		actions.add(new GuidedAction.Builder(getContext()).id(1000L).title(getLocalizedString(R.string.use_import)).description(getLocalizedString(R.string.use_import_msg)).build());

		actions.add(new GuidedAction.Builder(getContext()).id(1100L).title(getLocalizedString(R.string.upload_settings_title)).description(getLocalizedString(R.string.upload_settings_wizard_msg)).build());

		actions.add(new GuidedAction.Builder(getContext()).id(-5L).title(getLocalizedString(R.string.back)).hasNext(false).build());

	}

	@Override
	public final GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
		String title = getLocalizedString(R.string.use_import);
		String description = getLocalizedString(R.string.import_upload_wizard_msg);
		String breadcrumb = "";
		// The breadcrumb is empty and no icon drawable is passed.
		GuidanceStylist.Guidance guidance = new GuidanceStylist.Guidance(title, description, breadcrumb, null);

		return guidance;
	}

	@Override
	public final GuidanceStylist onCreateGuidanceStylist() {
		return new TypedGuidanceStylist(7);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Pairs with addListenerUnique in setButtonActions, so a destroyed fragment is no longer
		// notified of events.
		AppUtils.obtain(this.getActivity()).removeListener(this);
	}

	@Override
	public final void onGuidedActionClicked(GuidedAction action) {
		FragmentManager fragmentManager = getFragmentManager();

		if (action.getId() == 1000) {
			// Passes request code 680 with the activity. The import event is posted right away
			// only when this call returns true; otherwise nothing more happens here.
			if (AppUtils.obtain(this.getActivity()).requestStoragePermission(this.getActivity(), 680))
				AppUtils.obtain(this.getActivity()).postToHandler(true, "PERMISSION_WRITE_RESULT_IMPORT");
		} else 	if (action.getId() == 1100) {
			// The flags are set before the fragment is added, so the step is already configured as
			// an upload inside the wizard flow when it appears.
			SettingsTransferStep nextFragment = new SettingsTransferStep();
			nextFragment.isUpload = true;
			nextFragment.isWizardFlow = true;
			GuidedStepSupportFragment.add(fragmentManager, nextFragment, R.id.lb_guidedstep_host);
		} else if (action.getId() == -5L)
			GuidedStepSupportFragment.add(fragmentManager, new WizardWelcomeFragment(), R.id.lb_guidedstep_host);
	}

	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		if ("PERMISSION_WRITE_RESULT_IMPORT".equals(evt.getPropertyName())) {
			// The export flags are copied from the current AppUtils state before the import runs.
			PreferencesBackup backup = new PreferencesBackup(AppUtils.getBackupFileName());
			backup.exportSettings = true;
			backup.exportBouquets = AppUtils.obtain(this.getActivity()).isDvbModeSecondary() || AppUtils.obtain(this.getActivity()).isRestrictedMode();
			backup.exportLocations = !AppUtils.obtain(this.getActivity()).isDvbModeSecondary() && !AppUtils.obtain(this.getActivity()).isIptvModeSecondary() && !AppUtils.obtain(this.getActivity()).isCancelled();
			backup.exportDefaultServices = AppUtils.obtain(this.getActivity()).isStopped();
			backup.exportDownloads = AppUtils.obtain(this.getActivity()).isStopped();
			// On success a dialog is shown and the wizard moves to the data policy step. On
			// failure the import_notfound dialog shows the download path followed by the backup
			// file name, substituted for %s.
			if (backup.importFromDownloads(this.getActivity())) {
				WeakReference<?> wizardReference = GuidedStepWizardActivity.activityRef;
				DialogHelper.showWizard(getActivity(), R.string.import_success_wizard,
						R.string.import_success_wizard_msg, R.string.ok);
				GuidedStepSupportFragment.add(getFragmentManager(), new DataPolicyStepFragment(), R.id.lb_guidedstep_host);
			} else
				DialogHelper.showStyled(getActivity(), getLocalizedString(R.string.import_notfound_title),
						getLocalizedString(R.string.import_notfound_msg).replace("%s", AppUtils.obtain(getActivity()).getDownloadPath() + AppUtils.getBackupFileName()),
						getLocalizedString(R.string.ok), null, null, true, null);
		}
	}

	@Override
	public final void setButtonActions(final List<GuidedAction> actions)
	{
		super.setButtonActions(actions);
		// Registers for the event that propertyChange handles; onDestroy removes the registration
		// again.
		AppUtils.obtain(this.getActivity()).addListenerUnique(this);
	}

}
