/*
 * Shows the bundled data policy in a WebView with accept and decline actions. Accepting stores
 * consent under one of two preference keys, chosen by AppUtils.dataPolicyNew. It then closes the
 * activity or pushes ConnectionSetupFragment onto the guided-step host, depending on
 * finishAfterAccept. Declining only shows an explaining dialog and leaves the step open.
 */
package app.setup;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import app.AppUtils;
import app.connection.AppPreferences;
import app.player.DialogHelper;

import java.util.List;

public class DataPolicyStepFragment
        extends BaseGuidedStepFragment {

    /**
     * When true, accepting ends the activity instead of going on to connection setup; as an unset
     * boolean field it starts false.
     */
    public boolean finishAfterAccept;

    @Override
    public final void onCreateActions(final List<GuidedAction> actions, final Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getContext()).id(-7).title(getLocalizedString(R.string.accept)).description(getLocalizedString(R.string.accept_datapolicy)).hasNext(true).build());
        actions.add(new GuidedAction.Builder(getContext()).id(1000).title(getLocalizedString(R.string.decline)).build());
    }

    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(final Bundle savedInstanceState) {
        final String title = getLocalizedString(R.string.datapolicy);
        return new GuidanceStylist.Guidance(title, null, null, null);
    }

    @Override
    public final GuidanceStylist onCreateGuidanceStylist() {
        return new TypedGuidanceStylist(1);
    }

    @Override
    public final void onGuidedActionClicked(final GuidedAction action) {
        final FragmentManager fm = getFragmentManager();

        if (action.getId() == -7) {
            AppUtils.getInstance(getActivity());
            // Example: with dataPolicyNew true, data_policy_consent is set to true; otherwise
            // data_policy_checked is.
            AppPreferences.init(getActivity()).setBoolean(AppUtils.dataPolicyNew ? "data_policy_consent" : "data_policy_checked", true);
            if (finishAfterAccept) {
                getActivity().finish();
            } else {
                GuidedStepSupportFragment.add(fm, new ConnectionSetupFragment(), R.id.lb_guidedstep_host);
            }
        } else if (action.getId() == 1000) {
            // The user stays on this step after the dialog, so accepting remains the only way
            // forward.
            DialogHelper.showWizard(getActivity(), R.string.need_datapolicy_title, R.string.need_datapolicy_msg, R.string.ok);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a view there is no WebView to fill, so the method stops after the superclass
        // call.
        if (view == null) return;

        WebView webviewPolicy = view.findViewById(R.id.webviewpolicy);

        try {
            // Load errors are swallowed, leaving the policy area blank.
            String data = AppUtils.getInstance(getActivity()).readRawResource(getActivity(), R.raw.datapolicy);
            webviewPolicy.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        } catch (Exception e) {

        }

    }

}
