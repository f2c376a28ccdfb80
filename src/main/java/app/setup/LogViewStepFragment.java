/*
 * Shows where the log can be downloaded and starts a background task on this fragment's view. The
 * download line joins the device IP from AppUtils with the web server port. The task receives this
 * fragment twice plus the view, and runs on the executor at DEFAULT_INDEX.
 */
package app.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import de.zenrotec.dreamepg.tvh.tv.player.R;

import app.AppUtils;
import app.connection.BackgroundTask;

import java.util.List;

public class LogViewStepFragment
        extends BaseGuidedStepFragment {

    /**
     * Index passed to AppUtils.getExecutor to pick the executor for the background task.
     */
    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void onCreateActions(final List<GuidedAction> actions, final Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getContext()).id(-7).title(getLocalizedString(R.string.close)).hasNext(false).build());

    }

    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(final Bundle savedInstanceState) {
        final String title = getLocalizedString(R.string.log_entries);
        return new GuidanceStylist.Guidance(title, null, null, null);
    }

    @Override
    public final GuidanceStylist onCreateGuidanceStylist() {
        return new TypedGuidanceStylist(2);
    }

    @Override
    public final void onGuidedActionClicked(final GuidedAction action) {
        getFragmentManager();

        if (action.getId() == -7) {
            getActivity().finish();
        }
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView logTextView = view.findViewById(R.id.logurl);

        final String ipAddress = AppUtils.getIpAddress();
        // The text is built as the fixed prefix, then the IP, a colon, the port and /log.
        logTextView.setText("Download: http://" + ipAddress + ":" + AppUtils.getInstance(getActivity()).getWebServerPort(getActivity()) + "/log");

        // Started only after the URL text is set. It gets the view built from the type 2 debug-log
        // layout.
        new BackgroundTask(this, this, view).executeOnExecutor(
                AppUtils.getInstance(getActivity()).getExecutor(DEFAULT_INDEX));

    }


}
