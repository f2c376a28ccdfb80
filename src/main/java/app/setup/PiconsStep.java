/*
 * Shows three picon checkboxes, read from AppPreferences with defaults of true, true and false:
 * show picons, download picons and local receiver picons. Go on writes the checkboxes back and
 * starts a ReachabilityCheckTask behind a progress dialog, while Back pops the fragment back
 * stack. startedFromSetup is set by the caller before the fragment is added, as ChannelTagsStep
 * does.
 */
package app.setup;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.List;

import app.AppUtils;
import app.connection.AppPreferences;

public class PiconsStep extends BaseGuidedStepFragment {

    public boolean startedFromSetup;

    @Override
    public void onCreateActions(List actions, Bundle savedInstanceState) {

        // Actions appear in the order of ids 1, 3, 2; the click handler looks them up by id, so
        // the display order can change freely.
        actions.add(new GuidedAction.Builder(getContext())
                .id(1)
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                .checked(AppPreferences.init(getContext()).getBoolean2("check_usepicons", true))
                .title(getLocalizedString(R.string.show_picons_short))
                .build());

        actions.add(new GuidedAction.Builder(getContext())
                .id(3)
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                .checked(AppPreferences.init(getContext()).getBoolean2("download_picons", true))
                .title(getLocalizedString(R.string.download_picons))
                .build());


        actions.add(new GuidedAction.Builder(getContext())
                .id(2)
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                .checked(AppPreferences.init(getContext()).getBoolean2("use_receiver", false))
                .title(getLocalizedString(R.string.picons_local))
                .build());
    }

    @Override
    public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getContext())
                .id(-7)
                .title(getLocalizedString(R.string.go_on))
                .build());

        actions.add(new GuidedAction.Builder(getContext())
                .id(-5)
                .title(getLocalizedString(R.string.back))
                .build());
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getLocalizedString(R.string.picons);
        String instruction = getLocalizedString(R.string.wizard_picons_msg);

        return new GuidanceStylist.Guidance(title, instruction, null, null);
    }

    @Override
    public void onGuidedActionEditCanceled(GuidedAction action) {
        super.onGuidedActionEditCanceled(action);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == -7) {
            // Each preference is read by action id, not by list position.
            boolean download = findActionById(3).isChecked();
            boolean usePicons = findActionById(1).isChecked();
            boolean picons_local = findActionById(2).isChecked();

            // All three values are persisted before the check task starts, whatever its outcome.
            AppPreferences.init(getActivity()).setBoolean("use_receiver", picons_local);
            AppPreferences.init(getActivity()).setBoolean("download_picons", download);
            AppPreferences.init(getActivity()).setBoolean("check_usepicons", usePicons);

            // The progress dialog is created here and handed to the task, which runs on AppUtils
            // executor 0.
            ProgressDialog progress = AppUtils.getInstance(getContext()).createProgressDialog(R.string.check_picons, R.style.Theme_ZenroTec_Leanback_AlertDialog, getActivity());
            (new ReachabilityCheckTask(this, getActivity(), this, progress)).executeOnExecutor(AppUtils.getInstance(getActivity()).getExecutor(0));
        } else if (action.getId() == -5) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        // After an edit, focus moves on to the next action.
        return GuidedAction.ACTION_ID_NEXT;
    }
}
