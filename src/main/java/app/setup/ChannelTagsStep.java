/*
 * Shows every bouquet of the current profile as a checkbox and, on Next, stores the unchecked ones
 * as the "excluded_bouquets" string set, then asks AppUtils to reload bouquets. onCreateActions
 * gives the checkboxes ids 1 to n and appends each bouquet id to bouquetIds in the same order, so
 * checkbox i+1 belongs to bouquetIds index i. onGuidedActionClicked relies on that mapping and on
 * bouquetCount. After saving, the step either restarts the activity or pushes PiconsStep,
 * depending on startedFromSetup, isRestartPending and the stored profile type.
 */
package app.setup;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dreamepg.tvh.tv.player.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.AppUtils;
import app.connection.AppPreferences;
import app.epg.Bouquet;

public class ChannelTagsStep extends BaseGuidedStepFragment {

    public boolean startedFromSetup;
    public boolean isRestartPending;
    public int bouquetCount;
    /**
     * Raw list of bouquet ids; index i holds the id of the checkbox whose action id is i + 1.
     */
    public final ArrayList bouquetIds = new ArrayList();

    @Override
    public void onCreateActions(List actions, Bundle savedInstanceState) {

        // A null set means nothing has been excluded yet, so every bouquet starts checked.
        Set<String> lastExcludedBouquets = AppPreferences.init(getActivity()).getStringSet("excluded_bouquets", null);

        ArrayList<String> bouquetNames = new ArrayList<String>();

        // The first pass collects the names of the bouquets that are not excluded; the checked
        // state below is then matched by name rather than by id.
        for (Bouquet bouquet : (CopyOnWriteArrayList<Bouquet>) AppUtils.getInstance(getActivity()).getBouquets(AppPreferences.init(getActivity()).getProfileIdIfOther(), true, true, false)) {
            if (lastExcludedBouquets == null || !lastExcludedBouquets.contains(bouquet.bouquetId))
                bouquetNames.add(bouquet.bouquetName);
        }
        // Action ids start at 1, so after the loop idCount equals the number of bouquets listed.
        int idCount = 0;

        for (Bouquet bouquet : (CopyOnWriteArrayList<Bouquet>) AppUtils.getInstance(getActivity()).getBouquets(AppPreferences.init(getActivity()).getProfileIdIfOther(), true, true, false)) {
            idCount += 1;
            actions.add(new GuidedAction.Builder(getContext())
                    .id(idCount)
                    .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                    .checked(bouquetNames.indexOf(bouquet.bouquetName) >= 0)
                    .title(bouquet.bouquetName)
                    .build());
            bouquetIds.add(bouquet.bouquetId);

        }

        // Bounds the loop in onGuidedActionClicked that maps checkboxes back to bouquetIds.
        this.bouquetCount = idCount;
    }

    @Override
    public void setButtonActions(List buttonActions) {
        super.setButtonActions(buttonActions);
    }

    @Override
    public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getContext())
                .id(-7)
                .title(getLocalizedString(R.string.next))
                .build());

        actions.get(actions.size() - 1).setEnabled(true);

        actions.add(new GuidedAction.Builder(getContext())
                .id(-5)
                .title(getLocalizedString(R.string.back))
                .build());
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getLocalizedString(R.string.channeltags_title);
        String instruction = getLocalizedString(R.string.channeltags_msg);

        return new GuidanceStylist.Guidance(title, instruction, null, null);
    }

    @Override
    public void onGuidedActionEditCanceled(GuidedAction action) {
        super.onGuidedActionEditCanceled(action);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == -7) {
            // Channel tag setting
            Set<String> excludedBouquets = new HashSet<String>();

            // Checkbox i + 1 maps to bouquetIds index i. For example, with three bouquets and only
            // the second unchecked, the set holds just bouquetIds.get(1).
            for (int i = 0; i < bouquetCount; i++) {
                if (!findActionById(i + 1).isChecked()) {
                    excludedBouquets.add((String) bouquetIds.get(i));
                }
            }

            AppPreferences.init(getActivity()).setStringSet("excluded_bouquets", excludedBouquets);
            AppUtils.getInstance(getActivity()).reloadBouquets();

            // True when "profile_type" is missing or equals "Other", ignoring case.
            boolean isForSDK = AppPreferences.init(getActivity()).getStringWithDefault("profile_type", "Other").equalsIgnoreCase("Other");

            // Restarts only when started from setup and either no restart is pending or the
            // profile is not "Other". For example, startedFromSetup true, isRestartPending true
            // and profile "Other" goes on to PiconsStep, as does any run not started from setup.
            if (startedFromSetup && (!isRestartPending || !isForSDK)) {
                // Clears the initialized flag and the last refresh time before broadcasting
                // RESTART_ACTIVITY and finishing the activity.
                AppUtils.initialized = false;
                MainFragmentTV.lastRefreshTime = null;
                AppUtils.getInstance(getActivity()).notifyListeners(null, "RESTART_ACTIVITY");
                getActivity().finish();
            } else {
                PiconsStep piconsStep = new PiconsStep();
                piconsStep.startedFromSetup = startedFromSetup;
                // The next step inherits startedFromSetup so that it can keep the same flow.
                GuidedStepSupportFragment.add(getFragmentManager(), piconsStep, R.id.lb_guidedstep_host);
            }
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
