package app.setup;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import app.AppUtils;
import app.player.DialogHelper;
import app.webserver.WebServiceHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class SettingsTransferStep extends BaseGuidedStepFragment implements PropertyChangeListener {

    public boolean isUpload;
    public boolean isWizardFlow;

    /**
     * The step has no list actions, only the single button.
     */
    @Override
    public void onCreateActions(List actions, Bundle savedInstanceState) {
    }

    @Override
    public void setButtonActions(List buttonActions) {
        super.setButtonActions(buttonActions);
        // Registered here and removed in onDestroy.
        AppUtils.getInstance(getActivity()).addListener(this);
    }

    @Override
    public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getContext())
                .id(-5)
                .title(isWizardFlow ? getLocalizedString(R.string.back) : getLocalizedString(R.string.close))
                .build());
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = isUpload ? getLocalizedString(R.string.upload_settings_title) : getLocalizedString(R.string.download_settings_title);
        String instruction = isUpload ? getLocalizedString(R.string.upload_settings_msg) : getLocalizedString(R.string.download_settings_msg);
        String ip = AppUtils.getIpAddress();
        instruction = instruction + "\nhttp://" + ip + ":" + AppUtils.getInstance(getActivity()).getWebServerPort(getActivity());

        // Sets callMode to 1 and callIndex to 0 for upload or 1 for download, as a side effect of
        // building the guidance.
        WebServiceHandler.callMode = 1;
        WebServiceHandler.callIndex = isUpload ? 0 : 1;

        return new GuidanceStylist.Guidance(title, instruction, null, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.getInstance(getActivity()).removeListener(this);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == -5) {
            if (isWizardFlow) {
                // In the wizard, the button adds a new ImportWizardFragment instead of popping the
                // back stack.
                GuidedStepSupportFragment.add(getFragmentManager(), new ImportWizardFragment(), R.id.lb_guidedstep_host);
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("SETTINGS_IMPORTED".equals(evt.getPropertyName())) {
            if (isWizardFlow) {
                // Outside the wizard flow the event is ignored.
                DialogHelper.showWizard(getActivity(), R.string.import_success_wizard, R.string.import_success_wizard_msg, R.string.ok);
                GuidedStepSupportFragment.add(getFragmentManager(), new DataPolicyStepFragment(), R.id.lb_guidedstep_host);
            }
        }
    }
}
