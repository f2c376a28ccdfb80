/*
 * Shows the bundled change list in a guided step with one close action, and runs one-time upkeep
 * guarded by preference flags. On the first run it registers with AppUtils, shows a spinner and
 * queues a bouquet update task. When BOUQUET_DATA_AVAILABLE arrives, propertyChange sets
 * restartNeeded and dismisses the spinner. The restart happens in onPause or onDestroyView,
 * whichever runs first, by finishing the activity and starting MainActivityTV. A second flag
 * clears and re-saves the stored locations once.
 */
package app.setup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import app.epg.PathHelper;

import app.AppUtils;
import app.action.BouquetUpdateEvent2;
import app.action.TaskManager;
import app.connection.AppPreferences;
import app.dialog.PiconProgressDialog;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class ChangelogStepFragment
        extends BaseGuidedStepFragment
        implements PropertyChangeListener {

    public PiconProgressDialog progressDialog;

    /**
     * Set only by propertyChange and cleared by restartActivity before it restarts, so onPause
     * followed by onDestroyView restarts only once.
     */
    public boolean restartNeeded = false;

    public final void restartActivity() {
        restartNeeded = false;
        try {
            Intent mStartActivity = new Intent(getActivity(), MainActivityTV.class);
            // The current activity is finished before MainActivityTV is launched. Any exception is
            // only logged.
            getActivity().finish();
            startActivity(mStartActivity);
        } catch (Exception e) {
            AppUtils.log("Exception restartActivity", false, false, false);
        }
    }

    @Override
    public final void onCreateActions(final List<GuidedAction> actions, final Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getContext()).id(-7).title(getLocalizedString(R.string.close)).hasNext(false).build());

    }

    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(final Bundle savedInstanceState) {
        final String title = getLocalizedString(R.string.changelog_full_title);
        return new GuidanceStylist.Guidance(title, null, null, null);
    }

    @Override
    public final GuidanceStylist onCreateGuidanceStylist() {
        // Type 0 makes TypedGuidanceStylist use the layout that holds the webviewpolicy view
        // filled in onViewCreated.
        return new TypedGuidanceStylist(0);
    }

    @Override
    public final void onDestroyView() {
        // Unregisters before a possible restart, so no more bouquet events reach this fragment.
        AppUtils.getInstance(getActivity()).removeListener(this);
        if (restartNeeded) {
            restartActivity();
        }


        super.onDestroyView();
    }

    @Override
    public final void onGuidedActionClicked(final GuidedAction action) {
        getFragmentManager();

        if (action.getId() == -7) {
            getActivity().finish();
        }
    }

    @Override
    public final void onPause() {
        // Checking here means a pending restart runs as soon as the screen leaves the foreground,
        // not only when its view is destroyed.
        if (restartNeeded) {
            restartActivity();
        }
        super.onPause();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        WebView webviewPolicy = view.findViewById(R.id.webviewpolicy);

        try {
            // Loads the raw changes resource as HTML with no base URL. A read or load failure
            // leaves the page empty and is only logged.
            String data = AppUtils.getInstance(getActivity()).readRawResource(getActivity(), R.raw.changes);
            webviewPolicy.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        } catch (Exception e) {
            AppUtils.log("Exception loading changelog: " + e.getMessage(), false, false, false);
        }

        // Reload the bouquets once; the activity restarts when the data is available
        boolean useAllChannelsSet = AppPreferences.getInstance().getBoolean2("use_all_channels_set", false);
        // The flag is set before the work is queued, so this branch is skipped on later visits
        // even if the update fails.
        if (!useAllChannelsSet) {
            AppPreferences.getInstance().setBoolean("use_all_channels_set", true);
            AppUtils.getInstance(getActivity()).addListener(this);

            progressDialog = new PiconProgressDialog(getActivity(), AppUtils.getInstance(getActivity()).getAlertDialogTheme());
            progressDialog.setTitle(getLocalizedString(R.string.please_wait));
            progressDialog.setMessage(getLocalizedString(R.string.optimizing_database));
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            try {
                // A failure to show the dialog is ignored; the update task is queued anyway.
                progressDialog.show();
            } catch (Exception e) {
            }
            TaskManager.getInstance(getActivity()).addTask(new BouquetUpdateEvent2("Bouquets Update", 3, false));
        }

        boolean locationsFixed = AppPreferences.getInstance().getBoolean2("locations_fixed", false);
        // One-time pass: clears all stored locations and saves those from a fresh path helper
        // under the profile id from getProfileIdIfOther.
        if (!locationsFixed) {
            AppPreferences.getInstance().setBoolean("locations_fixed", true);
            PathHelper ph = AppUtils.getInstance(getActivity()).getPathHelper(null, false, false, false);
            AppUtils.getInstance(getActivity()).database.clearLocations();
            AppUtils.getInstance(getActivity()).database.saveLocations(ph, AppPreferences.init(getActivity()).getProfileIdIfOther());
        }
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        // Other event names are ignored. The restart is not done here; it waits for onPause or
        // onDestroyView.
        if ("BOUQUET_DATA_AVAILABLE".equals(event.getPropertyName())) {
            restartNeeded = true;
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }

        }


    }


}
